/*
 * Holds the parameters of a request for a device's video list: a long device id, a cid, start and
 * end times kept as strings, and an int type. It only stores and returns these values and checks
 * none of them.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class SendVideoListRequest extends BaseRequest {
    private long deviceId;
    private int cid;
    private String startTime;
    private String endTime;
    private int type;

    public int getCid() {
        return cid;
    }

    /**
     * The accessor is spelled getDeviceid, not getDeviceId, although it returns the deviceId
     * field.
     */
    public long getDeviceid() {
        return deviceId;
    }

    public String getEndtime() {
        return endTime;
    }

    public String getStarttime() {
        return startTime;
    }

    public int getType() {
        return type;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setDeviceid(long deviceid) {
        this.deviceId = deviceid;
    }

    public void setEndtime(String endtime) {
        this.endTime = endtime;
    }

    public void setStarttime(String starttime) {
        this.startTime = starttime;
    }

    public void setType(int type) {
        this.type = type;
    }
}
