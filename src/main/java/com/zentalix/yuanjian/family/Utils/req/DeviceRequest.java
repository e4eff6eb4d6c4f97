/*
 * Holds a node, a channel and a name, plus a serial number, a grant and a device type; only node,
 * channel and name have setters here.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * A device channel and its name, for renaming it or adding a device.
 */
public class DeviceRequest extends BaseRequest {
    private long nodeId;
    private int chnId;
    private String deviceName;
    /**
     * serrialNum, grant and deviceType are read through getters only.
     */
    private String serrialNum;
    private int grant;
    /**
     * deviceType and grant are plain ints with no range check.
     */
    private int deviceType;

    public int getChnId() {
        return chnId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getGrant() {
        return grant;
    }

    public long getNodeId() {
        return nodeId;
    }

    public String getSerrialNum() {
        return serrialNum;
    }

    public void setChnId(int chnId) {
        this.chnId = chnId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }
}
