package com.tg.chainstore.entity;

import com.tg.chainstore.json.devicelist.DeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A store visit (inspection) plan: its stores, cameras and daily times; status 1 means open.
 */
public class VisitPlan implements Serializable {
    public int id;
    public String name;
    public int status;
    public String imgUrl;
    public List<OrganizeInfo2> orgnList = new ArrayList<OrganizeInfo2>();
    /**
     * Each DeviceInfo is also an OrganizeInfo2, so cameras carry the organization fields too.
     */
    public List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
    /**
     * Starts empty, so a plan without times has an empty list, not null.
     */
    public List<PlanTime> times = new ArrayList<PlanTime>();
}
