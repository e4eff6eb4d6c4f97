package com.tg.chainstore.entity;

/**
 * One slice of the event statistics: the type's name, its count and its share as text.
 */
public class AlarmStat {
    /**
     * alarmType is set but never read here; only name, count and percent text have getters.
     */
    private int alarmType;
    private String alarmContext;
    private int alarmCount;
    /**
     * Kept as the text received, not computed from the counts.
     */
    private String percent;

    public String getAlarmContext() {
        return alarmContext;
    }

    public int getAlarmCount() {
        return alarmCount;
    }

    public String getPercent() {
        return percent;
    }

    public void setAlarmContext(String alarmContext) {
        this.alarmContext = alarmContext;
    }

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
