/*
 * Adds one popularity number to MDKUser, set through a setter with no getter.
 */
package com.talvetra.gamesdk.bean;

/**
 * A user from the nearby-users search (JsonParser.json2UserPop), with a popularity level.
 */
public class MDKUserPop extends MDKUser {

	private int popularLevel;

	public void setPopularLevel(int popularLevel) {
		this.popularLevel = popularLevel;
	}
}
