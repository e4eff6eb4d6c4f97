package com.tg.chainstore.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A store visit event. content is the event text, handlers the accounts to deal with it, status 1
 * means dealt with; eventType is the list it was loaded from.
 */
public class VisitEvent implements Serializable {
    public int id;
    public int accountId;
    public String content;
    /**
     * Starts empty, so an event with no handlers has an empty list, not null.
     */
    public List<UserInfo> handlers = new ArrayList<UserInfo>();
    public String fileId;
    public int orgnId;
    public String orgnName;
    public String fileUrl;
    public String remark;
    public int status;
    public List<EventType> typeList = new ArrayList<EventType>();
    public String createTime;
    /**
     * The list the event was loaded from, kept apart from typeList.
     */
    public int eventType;
}
