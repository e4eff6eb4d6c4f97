package com.tg.chainstore.entity;

/**
 * The login reply: result code and message, plus the logged-in user.
 */
public class Result extends com.tg.chainstore.adapter.Result {
    /**
     * Null until the login reply fills it in.
     */
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
