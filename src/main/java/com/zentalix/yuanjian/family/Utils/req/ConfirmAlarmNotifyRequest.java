package com.zentalix.yuanjian.family.Utils.req;

/**
 * An alarm to mark as dealt with.
 */
public class ConfirmAlarmNotifyRequest extends BaseRequest {
    /**
     * msgId identifies the alarm message. Its default is 0.
     */
    private int msgId;

    public int getMsgId() {
        return msgId;
    }
}
