/*
 * Holds the camera, a begin and end time and two integer type codes, each with a plain getter and
 * setter, alongside the inherited dialog and callback.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * Query for a camera's recordings between two times.
 */
public class CloudStorageRequest extends BaseRequest {
    /**
     * The device is named by the long ipcId together with the int cameraId.
     */
    private long ipcId;
    private int cameraId;
    /**
     * Times are kept as strings exactly as set; no format or ordering is checked here.
     */
    private String beginTime;
    private String endTime;
    /**
     * recordType and type are separate codes with no range checks.
     */
    private int recordType;
    private int type;

    public String getBeginTime() {
        return beginTime;
    }

    public int getCameraId() {
        return cameraId;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getIpcId() {
        return ipcId;
    }

    public int getRecordType() {
        return recordType;
    }

    public int getType() {
        return type;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setIpcId(long ipcId) {
        this.ipcId = ipcId;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setType(int type) {
        this.type = type;
    }
}
