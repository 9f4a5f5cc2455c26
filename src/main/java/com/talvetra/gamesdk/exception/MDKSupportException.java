/*
 * Every instance carries MDKError.CLIENT_VERSION and the same fixed Chinese message; the
 * constructor takes no arguments.
 */
package com.talvetra.gamesdk.exception;

import com.talvetra.gamesdk.util.MDKError;

/**
 * The Momo client is missing or too old for the call (MDKError.CLIENT_VERSION, 40212).
 */
public class MDKSupportException extends MDKException {

	public MDKSupportException() {
		super(MDKError.CLIENT_VERSION, "陌陌客户端版本过低或未安装");
	}
}
