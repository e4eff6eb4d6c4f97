/*
 * Names the camera by ipcNid and chanleId and carries a context int plus three SDK callbacks for
 * decoding, YUV frames and notifications, each with a getter and a setter.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.TGClientSDK;

/**
 * Parameters for starting a camera's live stream; the callbacks receive its frames and
 * notifications.
 */
public class RealStreamRequest extends BaseRequest {
    private long ipcNid;
    private int chanleId;
    /**
     * Any callback left unset stays null; this class does not check for it.
     */
    private TGClientSDK.DecCallBack decCallback;
    private TGClientSDK.YuvCallBack yucCallback;
    private TGClientSDK.TGNotify nofityCB;
    /**
     * context is an int stored and returned unchanged; it is not an Android Context.
     */
    private int context;

    public int getChanleId() {
        return chanleId;
    }

    public int getContext() {
        return context;
    }

    public TGClientSDK.DecCallBack getDecCallback() {
        return decCallback;
    }

    public long getIpcNid() {
        return ipcNid;
    }

    public TGClientSDK.TGNotify getNofityCB() {
        return nofityCB;
    }

    public TGClientSDK.YuvCallBack getYucCallback() {
        return yucCallback;
    }

    public void setChanleId(int chanleId) {
        this.chanleId = chanleId;
    }

    public void setContext(int context) {
        this.context = context;
    }

    public void setDecCallback(TGClientSDK.DecCallBack decCallback) {
        this.decCallback = decCallback;
    }

    public void setIpcNid(long ipcNid) {
        this.ipcNid = ipcNid;
    }

    public void setNofityCB(TGClientSDK.TGNotify nofityCB) {
        this.nofityCB = nofityCB;
    }

    public void setYucCallback(TGClientSDK.YuvCallBack yucCallback) {
        this.yucCallback = yucCallback;
    }
}
