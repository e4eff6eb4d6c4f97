/*
 * Carries one account's profile, quotas and a list selection flag, filled through setters and
 * partly read back through getters. It implements Serializable, so a user travels with a
 * serialized VisitEvent through its handlers list, together with every non-transient field.
 * getAccount and getAccName read the same field, so code using either sees the same name.
 */
package com.tg.chainstore.entity;

import java.io.Serializable;

/**
 * An account as the web API describes it. isCheck is the selection state in people lists.
 */
public class UserInfo implements Serializable {
    /**
     * A long, unlike the int ids of the organization and camera classes.
     */
    private long id;
    private String accName;
    /**
     * Set-only in this class; as a non-transient field it is part of the serialized form.
     */
    private String accPwd;
    private String accPhone;
    private String accEmail;
    private String accNickName;
    private String accIcon;
    private String accLastlogin;
    private String accExpiredate;
    /**
     * From here through maxCamNum the fields are set-only; nothing in this class compares current
     * counts against the maximums.
     */
    private int accStatus;
    private int accAllowloginnum;
    private int accLevel;
    private int accAge;
    private int accSex;
    private int childAccNum;
    private int maxAccNum;
    private int maxDeviceNum;
    private int currDeviceNum;
    private int maxCamNum;
    /**
     * Public and not transient, so a selection made in one list survives serialization; a new
     * instance starts unselected.
     */
    public boolean isCheck;

    public int getAccAge() {
        return accAge;
    }

    public String getAccEmail() {
        return accEmail;
    }

    public String getAccIcon() {
        return accIcon;
    }

    public String getAccName() {
        return accName;
    }

    public String getAccNickName() {
        return accNickName;
    }

    /**
     * The login account name; the chosen store and the messages are kept under it.
     */
    public String getAccount() {
        // Same field as getAccName, so storing per-account data under either key gives the same
        // result.
        return accName;
    }

    public String getAccPhone() {
        return accPhone;
    }

    public int getAccSex() {
        return accSex;
    }

    public long getId() {
        return id;
    }

    public void setAccAge(int accAge) {
        this.accAge = accAge;
    }

    public void setAccAllowloginnum(int accAllowloginnum) {
        this.accAllowloginnum = accAllowloginnum;
    }

    public void setAccEmail(String accEmail) {
        this.accEmail = accEmail;
    }

    public void setAccExpiredate(String accExpiredate) {
        this.accExpiredate = accExpiredate;
    }

    public void setAccIcon(String accIcon) {
        this.accIcon = accIcon;
    }

    public void setAccLastlogin(String accLastlogin) {
        this.accLastlogin = accLastlogin;
    }

    public void setAccLevel(int accLevel) {
        this.accLevel = accLevel;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public void setAccNickName(String accNickName) {
        this.accNickName = accNickName;
    }

    public void setAccPhone(String accPhone) {
        this.accPhone = accPhone;
    }

    public void setAccPwd(String accPwd) {
        this.accPwd = accPwd;
    }

    public void setAccSex(int accSex) {
        this.accSex = accSex;
    }

    public void setAccStatus(int accStatus) {
        this.accStatus = accStatus;
    }

    public void setChildAccNum(int childAccNum) {
        this.childAccNum = childAccNum;
    }

    public void setCurrDeviceNum(int currDeviceNum) {
        this.currDeviceNum = currDeviceNum;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMaxAccNum(int maxAccNum) {
        this.maxAccNum = maxAccNum;
    }

    public void setMaxCamNum(int maxCamNum) {
        this.maxCamNum = maxCamNum;
    }

    public void setMaxDeviceNum(int maxDeviceNum) {
        this.maxDeviceNum = maxDeviceNum;
    }
}
