/*
 * Holds one trade row as plain fields filled through setters; productId has no getter, and nothing
 * here validates or converts the values.
 */
package com.talvetra.gamesdk.bean;

import java.io.Serializable;

/**
 * One row of the player's trade history. tradeCount is the total number of trades, the same on
 * every row of a page. Serializable because it travels as an intent extra to the detail screen.
 */
public class MDKTradeRecordInfo implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable across compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private int tradeCount;
	private String productName;
	private String productId;
	/**
	 * Stored as a double; no currency unit is applied here.
	 */
	private double totalFee;
	/**
	 * Kept as the server's text; no mapping to fixed states is done here.
	 */
	private String tradeState;
	private String userTradeNo;
	/**
	 * Kept as text and never parsed into a date here.
	 */
	private String tradeTime;

	public int getTradeCount() {
		return tradeCount;
	}

	public void setTradeCount(int tradeCount) {
		this.tradeCount = tradeCount;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public double getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(double totalFee) {
		this.totalFee = totalFee;
	}

	public String getTradeState() {
		return tradeState;
	}

	public void setTradeState(String tradeState) {
		this.tradeState = tradeState;
	}

	public String getUserTradeNo() {
		return userTradeNo;
	}

	public void setUserTradeNo(String userTradeNo) {
		this.userTradeNo = userTradeNo;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}
}
