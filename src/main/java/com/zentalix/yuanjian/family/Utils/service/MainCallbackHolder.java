/*
 * Caches the held callback cast to MainCallback, or null when it is some other kind of callback.
 */
package com.zentalix.yuanjian.family.Utils.service;

public final class MainCallbackHolder extends CallbackHolder{

    private MainCallback mainCallback;


    public final MainCallback getMainCallback() {
        if (mainCallback == null){
            mainCallback = (callback != null && callback instanceof MainCallback) ? ((MainCallback) callback):null;
        }
        return mainCallback;
    }

    @Override
    public final void setCallback(BaseCallback callback) {
        super.setCallback(callback);
        // Resetting the cache makes getMainCallback recheck the newly set callback.
        mainCallback = null;
    }
}
