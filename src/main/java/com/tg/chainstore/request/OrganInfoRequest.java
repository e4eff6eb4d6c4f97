/*
 * Extends BaseRequest with an int isParentsLimit, two paging ints and nine string fields, each
 * behind a getter and setter. All nine strings start as "", so a request built without setting
 * them carries empty values, not nulls. The setters store whatever they are given, with no checks.
 */
package com.tg.chainstore.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class OrganInfoRequest extends BaseRequest {
	/**
	 * An int, not a boolean, starting at 0; the setter accepts any value.
	 */
	private int isParentsLimit;
	private String orgnName = "";
	/**
	 * A String here, while the other request classes hold organisation ids as numbers.
	 */
	private String orgnParentId = "";
	private String orgnParentName = "";
	private String orgnType = "";
	private String orderAccId = "";
	private String bindAccId = "";
	private String orgnDesc = "";
	/**
	 * Starts as "", so ordering is left empty unless a caller sets it.
	 */
	private String orderBy = "";
	/**
	 * pageNum and pageSize both start at 0 and are not range-checked, so a request sent without
	 * setting them carries 0 for each.
	 */
	private int pageNum;
	private int pageSize;
	private String clientId = "";

	public int getIsParentsLimit() {
		return isParentsLimit;
	}

	public void setIsParentsLimit(int isParentsLimit) {
		this.isParentsLimit = isParentsLimit;
	}

	public String getOrgnName() {
		return orgnName;
	}

	public void setOrgnName(String orgnName) {
		this.orgnName = orgnName;
	}

	public String getOrgnParentId() {
		return orgnParentId;
	}

	public void setOrgnParentId(String orgnParentId) {
		this.orgnParentId = orgnParentId;
	}

	public String getOrgnParentName() {
		return orgnParentName;
	}

	public void setOrgnParentName(String orgnParentName) {
		this.orgnParentName = orgnParentName;
	}

	public String getOrgnType() {
		return orgnType;
	}

	public void setOrgnType(String orgnType) {
		this.orgnType = orgnType;
	}

	public String getOrderAccId() {
		return orderAccId;
	}

	public void setOrderAccId(String orderAccId) {
		this.orderAccId = orderAccId;
	}

	public String getBindAccId() {
		return bindAccId;
	}

	public void setBindAccId(String bindAccId) {
		this.bindAccId = bindAccId;
	}

	public String getOrgnDesc() {
		return orgnDesc;
	}

	public void setOrgnDesc(String orgnDesc) {
		this.orgnDesc = orgnDesc;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
