package com.zentalix.yuanjian.family.Utils.req;

/**
 * How many logins the account allows at once.
 */
public class SetOnlineNumRequest extends BaseRequest {
    /**
     * The count is stored as given. Zero or a negative count is not refused here.
     */
    private int onlineNum;

    public int getOnlineNum() {
        return onlineNum;
    }

    public void setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
    }
}
