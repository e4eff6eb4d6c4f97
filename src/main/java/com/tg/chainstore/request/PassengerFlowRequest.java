/*
 * Carries orgnIds as a string, an int density, begin and end times and clientId. The strings have
 * no initialiser, so unset ones are null; density starts at 0.
 */
package com.tg.chainstore.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class PassengerFlowRequest extends BaseRequest {
	private String orgnIds;
	/**
	 * The setter takes any int, including 0 or negatives, without checking.
	 */
	private int density;
	/**
	 * begintime and endtime are free-form strings; no format is checked in this class.
	 */
	private String begintime;
	private String endtime;
	private String clientId;

	public String getOrgnIds() {
		return orgnIds;
	}

	public void setOrgnIds(String orgnIds) {
		this.orgnIds = orgnIds;
	}

	public int getDensity() {
		return density;
	}

	public void setDensity(int density) {
		this.density = density;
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
