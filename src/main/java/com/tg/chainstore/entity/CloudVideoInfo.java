package com.tg.chainstore.entity;

/**
 * One recording from the cloud storage list reply; id is the file id used to play it.
 */
public class CloudVideoInfo {
    private int id;
    /**
     * size and type are set but have no getters; only id and the times can be read back.
     */
    private int size;
    private int type;
    /**
     * Times are kept as the strings received, without parsing.
     */
    private String startTime;
    private String endTime;

    public String getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setType(int type) {
        this.type = type;
    }
}
