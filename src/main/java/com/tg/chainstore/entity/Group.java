package com.tg.chainstore.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of users.
 */
public class Group {
    public String groupName;
    /**
     * Starts as an empty list, so users can be added without a null check.
     */
    public List<UserInfo> userList = new ArrayList<UserInfo>();
}
