/*
 * Three strings behind getters and setters on BaseRequest. Unlike the request classes that start
 * their strings as "", these have no initialiser and read null until set.
 */
package com.tg.chainstore.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class PassengerFlowPeekRequest extends BaseRequest {

	private String orgnIds;
	private String days;
	private String clientId;

	public String getOrgnIds() {
		return orgnIds;
	}

	public void setOrgnIds(String orgnIds) {
		this.orgnIds = orgnIds;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

}
