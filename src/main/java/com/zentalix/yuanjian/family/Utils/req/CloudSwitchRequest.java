package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.TGClientSDK;

/**
 * Turns cloud storage of a camera on or off.
 */
public class CloudSwitchRequest extends BaseRequest {
    private long ipcId;
    private int chnId;
    private TGClientSDK.CloudSwitcher switcher;

    public int getChnId() {
        return chnId;
    }

    public long getIpcId() {
        return ipcId;
    }

    public TGClientSDK.CloudSwitcher getSwitcher() {
        return switcher;
    }
}
