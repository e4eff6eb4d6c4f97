/*
 * Holds a result string and a message string, both null until set.
 */
package com.tg.chainstore.adapter;

public class Result {
	private String result;
	private String message;
	
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
}
