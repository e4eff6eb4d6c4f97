/*
 * Names a camera by nodeId and cid, plus an integer type code, with getters and setters.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * Query for the heat map picture of a camera.
 */
public class GetHeatPictureUrlRequest extends BaseRequest {
    private long nodeId;
    private int cid;
    /**
     * type has no range check and is 0 until setType is called.
     */
    private int type;

    public int getCid() {
        return cid;
    }

    public long getNodeId() {
        return nodeId;
    }

    public int getType() {
        return type;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
