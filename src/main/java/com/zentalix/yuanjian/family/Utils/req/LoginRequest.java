/*
 * Holds the server address and port, user name and password, a node ID, a login type and the SDK
 * message callback, each with a getter and a setter; the class does no validation.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.TGClientSDK;

/**
 * Login parameters: the platform server, the account and the callback that receives every
 * later SDK reply.
 */
public class LoginRequest extends BaseRequest {
    private String serverIP;
    /**
     * serverPort is a signed Java short, so ports above 32767 must be passed as their wrapped
     * negative value: 40000 becomes -25536.
     */
    private short serverPort;
    private String user;
    private String pwd;
    private long nodeID;
    private TGClientSDK.MsgCallBack callback;
    /**
     * loginType is an int code with no range check.
     */
    private int loginType;

    public TGClientSDK.MsgCallBack getCallback() {
        return callback;
    }

    public int getLoginType() {
        return loginType;
    }

    public long getNodeID() {
        return nodeID;
    }

    public String getPwd() {
        return pwd;
    }

    public String getServerIP() {
        return serverIP;
    }

    public short getServerPort() {
        return serverPort;
    }

    public String getUser() {
        return user;
    }

    public void setCallback(TGClientSDK.MsgCallBack callback) {
        this.callback = callback;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setNodeID(long nodeID) {
        this.nodeID = nodeID;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public void setServerPort(short serverPort) {
        this.serverPort = serverPort;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
