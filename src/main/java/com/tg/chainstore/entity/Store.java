/*
 * Holds one saved favourite store through plain accessors: organizeId is its organization node id,
 * parentId its parent's id, with name and phone stored as given.
 */
package com.tg.chainstore.entity;

/**
 * A favourite store as kept in the local favorite table.
 */
public class Store {
    private int organizeId;
    private int parentId;
    private String name;
    private String phone;
    /**
     * Kept as text; ordering by it follows time order only if its format sorts that way.
     */
    private String time;

    public String getName() {
        return name;
    }

    public int getOrganizeId() {
        return organizeId;
    }

    public int getParentId() {
        return parentId;
    }

    public String getPhone() {
        return phone;
    }

    public String getTime() {
        return time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrganizeId(int organizeId) {
        this.organizeId = organizeId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
