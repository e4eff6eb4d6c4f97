package com.zentalix.yuanjian.family.Utils.req;

import com.tg.chainstore.utils.LoadingDialog;
import com.zentalix.yuanjian.family.Utils.RequestCallback;

/**
 * Base of every request: the dialog shown while it runs and the callback that gets its result.
 * Both may be null.
 */
public class BaseRequest {
    private LoadingDialog loadingDialog;
    private RequestCallback requestCallback;

    /**
     * Returns null until setLoadingDialog is called; the same holds for the callback.
     */
    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    public RequestCallback getRequestCallback() {
        return requestCallback;
    }

    /**
     * A later call replaces the earlier dialog.
     */
    public void setLoadingDialog(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    public void setRequestCallback(RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }
}
