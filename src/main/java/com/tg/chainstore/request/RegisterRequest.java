/*
 * Public fields for account details and a validation code; type is an int starting at 0, and every
 * unset string stays null.
 */
package com.tg.chainstore.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class RegisterRequest extends BaseRequest {
	public String accPhone;
	public String accPwd;
	public String accEmail;
	public String nickName;
	public String accName;
	public String accAddr;
	public String accDesc;
	public int type;
	public String clientId;
	public String validateCode;
}
