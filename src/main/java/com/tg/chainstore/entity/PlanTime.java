package com.tg.chainstore.entity;

import java.io.Serializable;

/**
 * One time slot of a visit plan; time is "HH:mm", or empty while unset, when describe is shown.
 */
public class PlanTime implements Serializable {
    /**
     * Slot id, 0 on a new instance until the field is assigned.
     */
    public int id;
    public String time;
    public String describe;
}
