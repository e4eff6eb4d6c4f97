/*
 * Extends BaseRequest with a long accountId, one int orgnIds and four string filters behind
 * getters and setters. Every string starts as "", so an unset filter reads as empty and never
 * null; the numbers start at 0.
 */
package com.tg.chainstore.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class EventStatRequest extends BaseRequest {

	private long accountId;
	private int orgnIds;
	private String begintime = "";
	private String endtime = "";
	private String clientId = "";
	/**
	 * Holds all type ids in one string, in the same way CreateEventRequest keeps typeIds.
	 */
	private String typeIds = "";

	public String getTypeIds() {
		return typeIds;
	}

	public void setTypeIds(String typeIds) {
		this.typeIds = typeIds;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public int getOrgnIds() {
		return orgnIds;
	}

	public void setOrgnIds(int orgnIds) {
		this.orgnIds = orgnIds;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

}
