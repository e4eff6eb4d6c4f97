/*
 * Carries an account id, a name and three strings; unset strings stay null.
 */
package com.tg.chainstore.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class AddVisitPlanRequest extends BaseRequest  {
	public long accountId;
	public String name;
	public String times;
	public String deviceIds;
	public String orgnIds;
}
