/*
 * Records one recently opened camera for an account. nid and cid have the same types as
 * DeviceInfo.getNid and getCid, the two halves of a "nid_cid" node id, and parentId is the
 * containing node.
 */
package com.tg.chainstore.entity;

/**
 * A recently viewed camera of an account.
 */
public class RecentInfo {
    private int id;
    private long nid;
    private int cid;
    private String name;
    private int parentId;
    private String account;
    /**
     * Kept as text, so any ordering by recency depends on its string format.
     */
    private String time;

    public String getAccount() {
        return account;
    }

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }

    public long getNid() {
        return nid;
    }

    public int getParentId() {
        return parentId;
    }

    public String getTime() {
        return time;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNid(long nid) {
        this.nid = nid;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
