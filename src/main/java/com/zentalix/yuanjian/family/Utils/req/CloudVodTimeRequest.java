/*
 * Bundles the device, a start and end time, a window handle, a context value and three SDK
 * callbacks for decoded frames, YUV frames and notifications, exposed through getters only.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.TGClientSDK;

/**
 * Parameters for playing cloud recordings of a device between two times.
 */
public class CloudVodTimeRequest extends BaseRequest {
    private long ipcId;
    private String startTime;
    private String endTime;
    /**
     * hwnd and context are plain ints passed along as stored.
     */
    private int hwnd;
    /**
     * Each callback field is null unless assigned; the class adds no checks.
     */
    private TGClientSDK.DecCallBack decCB;
    private TGClientSDK.YuvCallBack yuvCB;
    private TGClientSDK.TGNotify nofityCB;
    private int context;

    public int getContext() {
        return context;
    }

    public TGClientSDK.DecCallBack getDecCB() {
        return decCB;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getHwnd() {
        return hwnd;
    }

    public long getIpcId() {
        return ipcId;
    }

    public TGClientSDK.TGNotify getNofityCB() {
        return nofityCB;
    }

    public String getStartTime() {
        return startTime;
    }

    public TGClientSDK.YuvCallBack getYuvCB() {
        return yuvCB;
    }
}
