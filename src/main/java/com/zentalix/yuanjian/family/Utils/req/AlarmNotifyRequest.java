/*
 * Carries a paging window and a time range, read through getters, on top of the dialog and
 * callback inherited from BaseRequest.
 */
package com.zentalix.yuanjian.family.Utils.req;

/**
 * Query for one page of alarms between two times.
 */
public class AlarmNotifyRequest extends BaseRequest {
    /**
     * Offset of the first alarm, paired with limit to choose one page.
     */
    private int startIndex;
    private int limit;
    private String startTime;
    private String endTime;

    public String getEndTime() {
        return endTime;
    }

    public int getLimit() {
        return limit;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public String getStartTime() {
        return startTime;
    }
}
