package com.zentalix.yuanjian.family.Utils.req;

/**
 * Where to record the playing stream to, and the play type of that stream; also used to stop it.
 */
public class StartRecordRequest extends BaseRequest {
    /**
     * fullFileName is the path as given. The class neither checks nor creates its folder, and it
     * does not refuse null.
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
