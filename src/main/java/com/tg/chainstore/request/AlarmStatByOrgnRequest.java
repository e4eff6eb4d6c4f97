/*
 * Extends BaseRequest with one int orgnIds and four strings, each reached through a getter and
 * setter. The strings start as "", so an unset field reads as empty rather than null, and orgnIds
 * starts at 0.
 */
package com.tg.chainstore.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class AlarmStatByOrgnRequest extends BaseRequest {

	/**
	 * An int, so it holds a single id despite the plural name; PassengerFlowRequest keeps orgnIds
	 * as a String.
	 */
	private int orgnIds;
	private String alarmTypes = "";
	private String begintime = "";
	private String endtime = "";
	private String clientId = "";

	public int getOrgnIds() {
		return orgnIds;
	}

	public void setOrgnIds(int orgnIds) {
		this.orgnIds = orgnIds;
	}

	public String getAlarmTypes() {
		return alarmTypes;
	}

	public void setAlarmTypes(String alarmTypes) {
		this.alarmTypes = alarmTypes;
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
