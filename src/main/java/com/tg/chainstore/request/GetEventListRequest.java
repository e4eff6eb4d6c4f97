/*
 * Plain public fields for paging and filters; it does not extend BaseRequest and keeps accountId
 * as a String.
 */
package com.tg.chainstore.request;

public class GetEventListRequest {
	public String accountId;
	public String handlerId;
	public String beginTime;
	public String endTime;
	public int pageNum;
	public int pageSize;
}
