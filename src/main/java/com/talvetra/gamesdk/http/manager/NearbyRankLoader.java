/*
 * Loads the nearby player rank list by passing the nearby path, with the type, fresh-location flag
 * and count, to RankHttpManager's area-rank request.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKRankList;

/**
 * 同城排行榜：与地区排行榜一样带上当前位置（有的话）请求并解析，路径为 /2/rank/nearby。
 */
class NearbyRankLoader
{
	public MDKRankList load(int type, boolean needFreshLoc, int count, Context activity) throws MDKException
	{
		return new RankHttpManager().fetchAreaRankList("/2/rank/nearby", type, needFreshLoc, count, activity);
	}
}
