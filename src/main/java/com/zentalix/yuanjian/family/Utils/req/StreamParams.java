/*
 * Describes one stream to play: a long nid, a cid, a display name, start and end times as strings,
 * a status, a play type, a record type and a file id. Unlike the request classes, it extends
 * nothing. The PLAY_STATUS constants name the values that the status field is meant to hold, but
 * setStatus accepts any int.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class StreamParams {
    private long nid;
    private int cid;
    private String name;
    private String startTime;
    private String endTime;
    private int status;
    private int playType;
    private int recordType;
    private int fileId;

    /**
     * Zero means success, the other named cases use 1 to 5, and -1 covers anything else, so a
     * status can be tested against PLAY_STATUS_SUCCESS before playing.
     */
    public static final int PLAY_STATUS_SUCCESS = 0;
    public static final int PLAY_STATUS_NONENET = 1;
    public static final int PLAY_STATUS_OFFLINE = 2;
    public static final int PLAY_STATUS_CLOSED = 3;
    public static final int PLAY_STATUS_NONETIME = 4;
    public static final int PLAY_STATUS_NO_HISTORY_TIME = 5;
    public static final int PLAY_STATUS_OTHER = -1;

    public int getCid() {
        return cid;
    }

    public String getEndtime() {
        return endTime;
    }

    public int getFileId() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    public long getNid() {
        return nid;
    }

    public int getPlayType() {
        return playType;
    }

    public int getRecordType() {
        return recordType;
    }

    public String getStarttime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setEndtime(String endtime) {
        this.endTime = endtime;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNid(long nid) {
        this.nid = nid;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setStarttime(String starttime) {
        this.startTime = starttime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
