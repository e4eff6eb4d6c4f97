/*
 * Carries a cid and a configuration payload held as a JSON string; the string is stored as given,
 * without any parsing or checking.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class SetIPCDeviceConfigRequest extends BaseRequest {
    private int cid;
    private String strJson;

    public int getCid() {
        return cid;
    }

    public String getStrJson() {
        return strJson;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setStrJson(String strJson) {
        this.strJson = strJson;
    }
}
