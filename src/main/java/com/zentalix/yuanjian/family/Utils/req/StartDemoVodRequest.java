/*
 * Gathers what starting the demo stream needs: the server address and port, the camera id and
 * channel, a window handle, the TGClientSDK decode, YUV and notify callbacks, and an int context.
 * All of them are exposed read-only.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.TGClientSDK;

/**
 * Parameters for playing the demo stream of a server.
 */
public class StartDemoVodRequest extends BaseRequest {
    private String pIp;
    /**
     * Stored as a signed short, so a port above 32767 reads back negative unless it is widened
     * with 0xFFFF.
     */
    private short nPort;
    private long llIpcId;
    private short nChannel;
    private int hWnd;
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

    public int gethWnd() {
        return hWnd;
    }

    public long getLlIpcId() {
        return llIpcId;
    }

    public short getnChannel() {
        return nChannel;
    }

    public TGClientSDK.TGNotify getNofityCB() {
        return nofityCB;
    }

    public short getnPort() {
        return nPort;
    }

    public String getpIp() {
        return pIp;
    }

    public TGClientSDK.YuvCallBack getYuvCB() {
        return yuvCB;
    }
}
