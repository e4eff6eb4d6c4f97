/*
 * Carries one organization tree node, filled through setters, with only its id, name, type,
 * contact phone and favourite flag readable back. It implements Serializable, so a node, or a
 * DeviceInfo built on it, is written by Java serialization as a whole, every field included. A
 * VisitPlan's store list is serialized along with the plan this way. The flag is a plain boolean
 * changed only through setFavChecked.
 */
package com.tg.chainstore.entity;

import java.io.Serializable;

/**
 * A node of the organization tree (area, store; cameras extend it). favChecked is the favourite
 * state shown in lists.
 */
public class OrganizeInfo2 implements Serializable {
    /**
     * Node id; DeviceInfo inherits it next to its own deviceId, so a camera carries two ids.
     */
    private int id;
    private String orgnName;
    /**
     * Parent node's id as an int; the tree is only implied by matching this value against other
     * nodes' ids, and no getter reads it back here.
     */
    private int orgnParent;
    private int orgnType;
    private int accountId;
    private String orgnDesc;
    private String orgnParentName;
    private String orderAccName;
    private String bindAccountId;
    private String contactPerson;
    private String contactPhone;
    private String servicePhone;
    private String policePhone;
    private String governmentPhone;
    /**
     * Kept as one string; nothing here splits or validates it.
     */
    private String orgnLalo;
    private int orgnLevel;
    private int manageAuth;
    /**
     * Starts false on a new instance and is not transient, so a serialized node keeps whatever
     * value was set.
     */
    private boolean favChecked;

    public String getContactPhone() {
        return contactPhone;
    }

    public int getId() {
        return id;
    }

    public String getOrgnName() {
        return orgnName;
    }

    /**
     * Returns the raw code; nothing in this class maps its values to area or store.
     */
    public int getOrgnType() {
        return orgnType;
    }

    public boolean isFavChecked() {
        return favChecked;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setBindAccountId(String bindAccountId) {
        this.bindAccountId = bindAccountId;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setFavChecked(boolean favChecked) {
        this.favChecked = favChecked;
    }

    public void setGovernmentPhone(String governmentPhone) {
        this.governmentPhone = governmentPhone;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setManageAuth(int manageAuth) {
        this.manageAuth = manageAuth;
    }

    public void setOrderAccName(String orderAccName) {
        this.orderAccName = orderAccName;
    }

    public void setOrgnDesc(String orgnDesc) {
        this.orgnDesc = orgnDesc;
    }

    public void setOrgnLalo(String orgnLalo) {
        this.orgnLalo = orgnLalo;
    }

    public void setOrgnLevel(int orgnLevel) {
        this.orgnLevel = orgnLevel;
    }

    public void setOrgnName(String orgnName) {
        this.orgnName = orgnName;
    }

    public void setOrgnParent(int orgnParent) {
        this.orgnParent = orgnParent;
    }

    public void setOrgnParentName(String orgnParentName) {
        this.orgnParentName = orgnParentName;
    }

    public void setOrgnType(int orgnType) {
        this.orgnType = orgnType;
    }

    public void setPolicePhone(String policePhone) {
        this.policePhone = policePhone;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }
}
