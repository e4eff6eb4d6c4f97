/*
 * Names a camera by nodeId and chnId and holds an integer command code, all read through getters.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * A pan/tilt/zoom command for a camera.
 */
public class PTZControlRequest extends BaseRequest {
    private long nodeId;
    private int chnId;
    private int cmd;

    public int getChnId() {
        return chnId;
    }

    public int getCmd() {
        return cmd;
    }

    public long getNodeId() {
        return nodeId;
    }
}
