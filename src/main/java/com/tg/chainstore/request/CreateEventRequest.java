/*
 * Public fields on BaseRequest; typeIds and handlerIds are single strings, and unset strings stay
 * null.
 */
package com.tg.chainstore.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class CreateEventRequest extends BaseRequest {
	
	public long accountId;
	
	public String remark;
	
	public String typeIds;
	
	public String handlerIds;
	
	public int fileId;
	
	public int orgnId;
}
