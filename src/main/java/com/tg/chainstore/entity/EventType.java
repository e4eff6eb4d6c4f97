package com.tg.chainstore.entity;

import java.io.Serializable;

/**
 * An event type: its id and name.
 */
public class EventType implements Serializable {
    public int id;
    public String typeName;

    /**
     * Leaves id at 0 and typeName null until the fields are assigned.
     */
    public EventType() {
    }

    public EventType(int id, String typeName) {
        this.id = id;
        this.typeName = typeName;
    }
}
