/*
 * Names a camera by nodeId and cid, with a time range and an integer type, all read through
 * getters.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * Query for a camera's snapshot files between two times.
 */
public class GetAllPictureRequest extends BaseRequest {
    private long nodeId;
    private int cid;
    private String startTime;
    /**
     * Start and end times are strings with no ordering check.
     */
    private String endTime;
    private int type;

    public int getCid() {
        return cid;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getNodeId() {
        return nodeId;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getType() {
        return type;
    }
}
