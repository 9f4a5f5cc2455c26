/*
 * Enum with one constant, whose flag is fixed through the constructor.
 */
package com.talvetra.gamesdk.util;

/**
 * Which friends a friend-list request asks for; getFlag is the "type" sent to /2/relation/friend.
 */
public enum MDKAuthType {
	All(0);//全部好友

	MDKAuthType(int flag) {
		this.flag = flag;
	}

	private int flag;

	public int getFlag() {
		return flag;
	}
}
