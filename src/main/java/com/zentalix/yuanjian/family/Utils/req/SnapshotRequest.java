package com.zentalix.yuanjian.family.Utils.req;

/**
 * Where to save a snapshot of the playing stream, and the play type of that stream.
 */
public class SnapshotRequest extends BaseRequest {
    /**
     * fullFileName is the target path as given. The class neither checks nor creates its folder.
     */
    private String fullFileName;
    private int playType;

    public String getFullFileName() {
        return fullFileName;
    }

    public int getPlayType() {
        return playType;
    }

    public void setFullFileName(String fullFileName) {
        this.fullFileName = fullFileName;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }
}
