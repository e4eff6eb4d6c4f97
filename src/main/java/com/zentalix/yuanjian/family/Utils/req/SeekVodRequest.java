package com.zentalix.yuanjian.family.Utils.req;

/**
 * Where to move the playing recording to: a time, or a percent of the file.
 */
public class SeekVodRequest extends BaseRequest {
    private String seekTime;
    /**
     * filePercent has no range check, so a value outside 0 to 100 is stored as given. seekTime is
     * an unparsed string.
     */
    private int filePercent;
    private int filePos;
    private int fileTime;

    public int getFilePercent() {
        return filePercent;
    }

    public int getFilePos() {
        return filePos;
    }

    public int getFileTime() {
        return fileTime;
    }

    public String getSeekTime() {
        return seekTime;
    }

    public void setFilePercent(int filePercent) {
        this.filePercent = filePercent;
    }

    public void setSeekTime(String seekTime) {
        this.seekTime = seekTime;
    }
}
