/*
 * Each constant stores its window in seconds, computed as days × 24 × 60 × 60; for example, DAY_3
 * is 259200.
 */
package com.talvetra.gamesdk.util;

/**
 * How recently a nearby player must have been active; value is the window in seconds, sent as
 * "active_time" (the protocol counts time in seconds, e.g. "loc_timesec", "reg_time").
 */
public enum MDKTimeType {
	DAY_1(24 * 60 * 60),//一天内
	DAY_3(3 * 24 * 60 * 60);//三天内

	MDKTimeType(int seconds) {
		this.seconds = seconds;
	}

	private int seconds;

	public int value() {
		return seconds;
	}
}
