/*
 * Keeps one BaseCallback and forwards error codes to its onError, silently dropping them when no
 * callback is set.
 */
package com.zentalix.yuanjian.family.Utils.service;

public abstract class CallbackHolder {
    protected BaseCallback callback;

    protected final void reportError(int errcode){
        if (callback != null) {
            callback.onError(errcode);
        }
    }

    public void setCallback(BaseCallback callback) {
        this.callback = callback;
    }
}
