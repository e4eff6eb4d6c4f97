/*
 * Bundles what starting playback of one recorded file needs: a login handle, an IPC id, a file id,
 * a window handle, a context value and three TGClientSDK callbacks for YUV frames, decoder output
 * and notifications. It only holds these values, so any callback left unset stays null and any
 * unset number stays zero.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.TGClientSDK;

public class StartVodFileRequest extends BaseRequest {
    private int loginHandle;
    private long ipcId;
    private int fileId;
    private int hwnd;
    private TGClientSDK.YuvCallBack yuvCB;//视频数据回调
    private TGClientSDK.DecCallBack decCB;
    /**
     * The field and its accessors are spelled nofityCB, so getNofityCB and setNofityCB are the
     * names callers must use.
     */
    private TGClientSDK.TGNotify nofityCB;
    /**
     * A plain int carried next to the callbacks; this class gives it no meaning.
     */
    private int context;

    public int getContext() {
        return context;
    }

    public TGClientSDK.DecCallBack getDecCB() {
        return decCB;
    }

    public int getFileId() {
        return fileId;
    }

    public int getHwnd() {
        return hwnd;
    }

    public long getIpcId() {
        return ipcId;
    }

    public int getLoginHandle() {
        return loginHandle;
    }

    public TGClientSDK.TGNotify getNofityCB() {
        return nofityCB;
    }

    public TGClientSDK.YuvCallBack getYuvCB() {
        return yuvCB;
    }

    public void setContext(int context) {
        this.context = context;
    }

    public void setDecCB(TGClientSDK.DecCallBack decCB) {
        this.decCB = decCB;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setHwnd(int hwnd) {
        this.hwnd = hwnd;
    }

    public void setIpcId(long ipcId) {
        this.ipcId = ipcId;
    }

    public void setLoginHandle(int loginHandle) {
        this.loginHandle = loginHandle;
    }

    public void setNofityCB(TGClientSDK.TGNotify nofityCB) {
        this.nofityCB = nofityCB;
    }

    public void setYuvCB(TGClientSDK.YuvCallBack yuvCB) {
        this.yuvCB = yuvCB;
    }
}
