/*
 * HTTP failure as an MDKException with fixed code 40200 that keeps the status, so status 404 reads
 * "40200 <message>(404)".
 */
package com.talvetra.gamesdk.exception;

public class MDKHttpStatusException extends MDKException {

	private int statusCode;

	public MDKHttpStatusException(int statusCode) {
		super(40200, "网络请求失败，请稍后再试");
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String getMessage() {
		return super.getMessage() + "(" + statusCode + ")";
	}
}
