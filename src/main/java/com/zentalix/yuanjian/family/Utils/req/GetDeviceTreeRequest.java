package com.zentalix.yuanjian.family.Utils.req;

/**
 * Query for one page of the device tree below a node.
 */
public class GetDeviceTreeRequest extends BaseRequest {
    private int currNodeid;
    /**
     * startIndex and limit pick the page below currNodeid. Neither is checked for sign.
     */
    private int startIndex;
    private int limit;

    public int getCurrNodeid() {
        return currNodeid;
    }

    public int getLimit() {
        return limit;
    }

    public int getStartIndex() {
        return startIndex;
    }
}
