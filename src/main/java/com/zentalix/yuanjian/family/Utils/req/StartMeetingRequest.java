/*
 * Holds the username, channel, fromuserid and mode for starting a talk, readable through getters
 * only and checked nowhere here.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * Starts a talk with a user.
 */
public class StartMeetingRequest extends BaseRequest {
    private String username;
    private int channel;
    private long fromuserid;
    private int mode;

    public int getChannel() {
        return channel;
    }

    public long getFromuserid() {
        return fromuserid;
    }

    public int getMode() {
        return mode;
    }

    public String getUsername() {
        return username;
    }
}
