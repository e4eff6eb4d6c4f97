package com.zentalix.yuanjian.family.Utils.service;

/**
 * A callback registered with MsgService; it receives the error codes of the SDK replies.
 */
public interface BaseCallback {
    /**
     * Called with the error code of an SDK reply, as the int the SDK sent.
     */
    void onError(int errCode);
}
