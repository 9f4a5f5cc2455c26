/*
 * Defines action strings under one shared com.talvetra.com prefix; a sender and a receiver match
 * only when both use the same constant, so the values must stay distinct.
 */
package com.talvetra.gamesdk.contant;

public class MDKConstant {
    public static final String ACTION_TOKEN = "com.talvetra.com.TOKEN";
    public static final String ACTION_BIND_SUCCESS = "com.talvetra.com.bind.SUCCESS";
    public static final String ACTION_BIND_FAIL = "com.talvetra.com.bind.FAIL";
    public static final String ACTION_LOGOUT = "com.talvetra.com.LOGOUT";
	public static final String ACTION_UPDATE_DONT = "com.talvetra.com.DONTUPDATE";
    public static final String ACTION_UPDATE_FINISH = "com.talvetra.com.HTTPFINISH";
}
