/*
 * Generic three-way listener for SDK request outcomes, typed by the result object.
 */
package com.talvetra.gamesdk.http;

/**
 * Result of an SDK request. Exactly one of the three methods is called for a request.
 * doSucess gets the result object and any extra strings the request hands back (a token, a
 * login code, notice switches); doFailure gets the cause, which may be null, and an MDKError code.
 */
public interface HttpCallBack<T> {

	/**
	 * extra may be empty when a request hands back no strings.
	 */
	void doSucess(T resultObj, String... extra);

	void doFailure(Exception e, int errorCode);

	void doCancel();
}
