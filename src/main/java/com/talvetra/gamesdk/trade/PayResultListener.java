/*
 * Outcome callbacks each payment method implements, with a message on failure.
 */
package com.talvetra.gamesdk.trade;

interface PayResultListener {

	void onPaySuccess();

	void onPayFailed(String error_msg);



}
