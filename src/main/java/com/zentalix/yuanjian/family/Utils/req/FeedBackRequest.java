/*
 * Four string fields, each with a getter and a setter, carry one feedback entry.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * A feedback message with its time, the app version and its type.
 */
public class FeedBackRequest extends BaseRequest {
    /**
     * time and softversion are free-form strings; nothing here parses or checks them.
     */
    private String time;
    private String softversion;
    /**
     * backtype is a string code, not an int, so callers pass the type text as is.
     */
    private String backtype;
    private String content;

    public String getBacktype() {
        return backtype;
    }

    public String getContent() {
        return content;
    }

    public String getSoftversion() {
        return softversion;
    }

    public String getTime() {
        return time;
    }

    public void setBacktype(String backtype) {
        this.backtype = backtype;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSoftversion(String softversion) {
        this.softversion = softversion;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
