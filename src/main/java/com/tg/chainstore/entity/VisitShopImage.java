package com.tg.chainstore.entity;

import java.io.Serializable;

/**
 * A picture taken for a store visit, with the camera and the time span it shows.
 */
public class VisitShopImage implements Serializable {
    public int id;
    public int service_id;
    public int size;
    public String device_name;
    public int deviceId;
    public String deviceNodeId;
    /**
     * Start and end of the span the picture shows, kept as text.
     */
    public String begintime;
    public String endtime;
    public int recordType;
    public String fileName;
    public String fileUrl;
    public String orgnName;
    public int orgnId;
}
