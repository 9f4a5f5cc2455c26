/*
 * Holds the result of a finished payment: a code, the returned Intent, a bind flag and the trade
 * number, which reportPaySuccess sends as trade_no. The constructor sets only these four, so
 * simType and phone stay null.
 */
package com.talvetra.gamesdk.trade;

import android.content.Intent;

import java.io.Serializable;

/**
 * 支付成功信息
 */

class PaySuccessInfo implements Serializable {
	private int successCode;
	private Intent successData;
	private boolean bindAccount;
	private String tradeNumber;
	private String simType;
	private String phone;

	public PaySuccessInfo(int successCode, Intent data, boolean bindAccount,
			String number) {
		this.successCode = successCode;
		this.successData = data;
		this.bindAccount = bindAccount;
		this.tradeNumber = number;
	}

	public int getSuccessCode() {
		return successCode;
	}

	public Intent getSuccessData() {
		return successData;
	}

	public boolean isBindAccount() {
		return bindAccount;
	}

	public String getTradeNumber() {
		return tradeNumber;
	}

	public String getSimType() {
		return simType;
	}

	public String getPhone() {
		return phone;
	}

}
