package com.zentalix.yuanjian.family.Utils.req;

/**
 * A device channel to delete.
 */
public class DelDeviceRequest extends BaseRequest {
    private long nodeId;
    private int chnId;

    public int getChnId() {
        return chnId;
    }

    public long getNodeId() {
        return nodeId;
    }
}
