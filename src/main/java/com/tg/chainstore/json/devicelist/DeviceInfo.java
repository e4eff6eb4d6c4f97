/*
 * Adds a camera's device fields to an organization node, so cameras can share lists and the
 * Serializable VisitPlan with stores. nid and cid are not stored but parsed out of nodeId on every
 * call.
 */
package com.tg.chainstore.json.devicelist;

import com.tg.chainstore.entity.OrganizeInfo2;

import java.io.Serializable;

/**
 * A camera in the camera list reply. nodeId is "nid_cid": the platform node id of the device and
 * the channel of the camera on it.
 */
public class DeviceInfo extends OrganizeInfo2 implements Serializable {
    private int deviceId;
    private String deviceName;
    private String nodeId;
    private String online;
    private String deviceStatus;
    private int deviceType;
    private int orgnId;

    /**
     * Parses the text after the first underscore: "12345_3" gives 3; with no underscore indexOf is
     * -1, so the whole string is parsed, and a null or non-numeric nodeId throws.
     */
    public int getCid() {
        return Integer.parseInt(nodeId.substring(nodeId.indexOf('_') + 1));
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public int getDeviceType() {
        return deviceType;
    }

    /**
     * Parses the text before the first underscore: "12345_3" gives 12345; with no underscore
     * substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    public long getNid() {
        return Long.parseLong(nodeId.substring(0, nodeId.indexOf('_')));
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getOnline() {
        return online;
    }

    public int getOrgnId() {
        return orgnId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setOnline(String online) {
        this.online = online;
    }
}
