package com.tg.chainstore.entity;

/**
 * A pushed message kept per account; msgObject is what the message refers to (a VisitEvent, or
 * null) and is stored serialized.
 */
public class MessageEntity {
    public int msgId;
    public String account;
    public String title;
    public String content;
    public String time;
    /**
     * Read flag kept as an int, 0 on a new entity.
     */
    public int isRead;
    public Object msgObject;
}
