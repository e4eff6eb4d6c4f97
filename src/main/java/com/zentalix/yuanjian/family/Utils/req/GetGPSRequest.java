/*
 * Names a device by nid and cid with a string time range, read through getters.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * Query for a device's GPS track between two times.
 */
public class GetGPSRequest extends BaseRequest {
    private long nid;
    private int cid;
    /**
     * Times are stored as given; nothing here checks that start precedes end.
     */
    private String startTime;
    private String endTime;

    public int getCid() {
        return cid;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getNid() {
        return nid;
    }

    public String getStartTime() {
        return startTime;
    }
}
