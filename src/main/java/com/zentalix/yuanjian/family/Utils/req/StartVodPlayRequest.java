/*
 * Collects the parameters for starting playback of recorded video: login handle, IPC id, start and
 * end times as strings, record type, file id, channel id, a context value, and the same three
 * TGClientSDK callback types as the file playback request. Values are stored and returned as set;
 * unset object fields stay null and unset numbers stay zero.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.TGClientSDK;

public class StartVodPlayRequest extends BaseRequest {
    private int loginHandle;
    /**
     * This field is read and written through getLlIpcId and setLlIpcId rather than through
     * accessors named after it.
     */
    private long ipcId;
    private String startTime;
    private String endTime;
    /**
     * Both a record type and a file id are held here; this class does not decide which of them the
     * player uses.
     */
    private int recordType;
    private int fileId;
    private int chnID;
    private TGClientSDK.DecCallBack decCB;
    private TGClientSDK.YuvCallBack yuvCB;//视频数据回调
    /**
     * Spelled nofityCB, which matches the getNofityCB and setNofityCB accessors.
     */
    private TGClientSDK.TGNotify nofityCB;
    /**
     * Passed through as a plain int; no other field depends on it.
     */
    private int context;

    public int getChnID() {
        return chnID;
    }

    public int getContext() {
        return context;
    }

    public TGClientSDK.DecCallBack getDecCB() {
        return decCB;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getFileId() {
        return fileId;
    }

    public long getLlIpcId() {
        return ipcId;
    }

    public int getLoginHandle() {
        return loginHandle;
    }

    public TGClientSDK.TGNotify getNofityCB() {
        return nofityCB;
    }

    public int getRecordType() {
        return recordType;
    }

    public String getStartTime() {
        return startTime;
    }

    public TGClientSDK.YuvCallBack getYuvCB() {
        return yuvCB;
    }

    public void setChnID(int chnID) {
        this.chnID = chnID;
    }

    public void setContext(int context) {
        this.context = context;
    }

    public void setDecCB(TGClientSDK.DecCallBack decCB) {
        this.decCB = decCB;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setLlIpcId(long llIpcId) {
        this.ipcId = llIpcId;
    }

    public void setLoginHandle(int loginHandle) {
        this.loginHandle = loginHandle;
    }

    public void setNofityCB(TGClientSDK.TGNotify nofityCB) {
        this.nofityCB = nofityCB;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setYuvCB(TGClientSDK.YuvCallBack yuvCB) {
        this.yuvCB = yuvCB;
    }
}
