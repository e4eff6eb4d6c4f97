package com.zentalix.yuanjian.family.Utils.req;

/**
 * Switches a camera of a meeting room on or off.
 */
public class SwitchCameraRequest extends BaseRequest {
    /**
     * nTurnOff is an int flag, not a boolean. ipcId and cid address the camera.
     */
    private int nTurnOff;
    private long ipcId;
    private int cid;

    public int getCid() {
        return cid;
    }

    public long getIpcId() {
        return ipcId;
    }

    public int getnTurnOff() {
        return nTurnOff;
    }
}
