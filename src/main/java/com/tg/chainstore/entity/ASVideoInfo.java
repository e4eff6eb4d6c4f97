/*
 * Holds one device-side recording's file name, size, type and start and end times as plain fields
 * filled through setters; the times and type can be read back.
 */
package com.tg.chainstore.entity;

/**
 * One recording from the device-side (AS) video list reply.
 */
public class ASVideoInfo {
    private String fileName;
    private int fileSize;
    private int recordType;
    /**
     * Times are kept as strings exactly as set, with no parsing or checks.
     */
    private String startTime;
    private String endTime;

    public String getEndTime() {
        return endTime;
    }

    public int getRecordType() {
        return recordType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
