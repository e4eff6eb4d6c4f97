/*
 * Holds the username, channel and userid of the talk to end, exposed through getters only.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * Ends a talk.
 */
public class StopMeetingRequest extends BaseRequest {
    private String username;
    private int channel;
    private long userid;

    public int getChannel() {
        return channel;
    }

    public long getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }
}
