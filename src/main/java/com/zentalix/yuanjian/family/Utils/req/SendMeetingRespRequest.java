/*
 * Holds the user name and id, a channel, a status code and a context int, all read through
 * getters.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * Answers a talk request.
 */
public class SendMeetingRespRequest extends BaseRequest {
    private String username;
    private int channel;
    private long userid;
    /**
     * status is a plain int code with no range check.
     */
    private int status;
    private int context;

    public int getChannel() {
        return channel;
    }

    public int getContext() {
        return context;
    }

    public int getStatus() {
        return status;
    }

    public long getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }
}
