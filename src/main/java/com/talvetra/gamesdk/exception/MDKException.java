/*
 * Checked SDK exception that carries a numeric error code and a message; getMessage joins them as
 * "code message", and the superclass message is not used. Constructors without a code default to
 * 40201 with a retry prompt, and a given cause is kept both as the superclass cause and in
 * throwable.
 */
package com.talvetra.gamesdk.exception;

public class MDKException extends Exception {

	private int errorCode;

	private String errorMessage;

	private Throwable throwable;

	public MDKException(int ecode, String emsg) {
		this.errorCode = ecode;
		this.errorMessage = emsg;
	}

	public MDKException(int ecode, String emsg, Throwable throwable) {
		super(throwable);
		this.throwable = throwable;
		this.errorCode = ecode;
		this.errorMessage = emsg;
	}

	public MDKException() {
		this.errorCode = 40201;
		this.errorMessage = "请求失败，请重试";
	}

	public MDKException(Throwable throwable) {
		super(throwable);
		this.throwable = throwable;
		this.errorCode = 40201;
		this.errorMessage = "请求失败，请重试";
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String getMessage() {
		return errorCode + " " + errorMessage;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
