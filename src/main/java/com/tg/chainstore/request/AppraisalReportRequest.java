/*
 * Holds accountId, tempId and orgnId plus a begin and end time, each behind a getter and setter on
 * BaseRequest. The numbers start at 0 and the two times start as "" rather than null.
 */
package com.tg.chainstore.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class AppraisalReportRequest extends BaseRequest {
	/**
	 * A long, while tempId and orgnId are ints.
	 */
	private long accountId;
	private int tempId;
	private int orgnId;
	private String beginTime = "";
	private String endTime = "";

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public int getTempId() {
		return tempId;
	}

	public void setTempId(int tempId) {
		this.tempId = tempId;
	}

	public int getOrgnId() {
		return orgnId;
	}

	public void setOrgnId(int orgnId) {
		this.orgnId = orgnId;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
