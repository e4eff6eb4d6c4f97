package com.tg.chainstore.entity;

/**
 * One entry in an event's comment list; type 1 is shown on the right side.
 */
public class CommentEntity {
    /**
     * Compared with 1 to decide which side the entry is shown on.
     */
    public int type;
    public String userName;
    public String userHead;
    /**
     * The comment text, shown with the user's name and head.
     */
    public String content;
}
