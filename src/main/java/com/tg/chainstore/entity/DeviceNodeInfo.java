package com.tg.chainstore.entity;

/**
 * One level of the organize browser's path: the node's id (parent of the listed items), its name
 * and what the level lists (organizes or cameras).
 */
public class DeviceNodeInfo {
    /**
     * Id of this node, passed as the parent id when loading the items listed at this level.
     */
    private int parent;
    private String name;
    private int subType;

    public String getName() {
        return name;
    }

    public int getParent() {
        return parent;
    }

    public int getSubType() {
        return subType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    /**
     * Decides whether the level lists organizes or cameras.
     */
    public void setSubType(int subType) {
        this.subType = subType;
    }
}
