/*
 * The constants carry no path; the request path is chosen by the code that receives the constant.
 */
package com.talvetra.gamesdk.util;

/**
 * Which union rank list RankHttpManager.getRankUnionList fetches: /2/rank/uarea, /2/rank/unearby
 * or /2/rank/utotal.
 */
public enum MDKUnionRankTypeType {
	MDKUnionRankTypeArea,//同城
	MDKUnionRankTypeNearby,//附近
	MDKUnionRankTypeTotal//总榜
}
