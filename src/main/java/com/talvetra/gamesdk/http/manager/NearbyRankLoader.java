package com.talvetra.gamesdk.http.manager;

import android.content.Context;

import com.talvetra.gamesdk.bean.MDKLocation;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKRankList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同城排行榜：带上当前位置（有的话）请求 /2/rank/nearby。
 */
class NearbyRankLoader extends BaseAPI
{
	public MDKRankList load(int type, boolean needFreshLoc, int count, Context activity) throws MDKException
	{
		MDKLocation location;
		if (needFreshLoc) {
			location = LocationManager.defaultLocationManager(activity).Locate();
		} else {
			location = LocationManager.defaultLocationManager(activity).getLastLocation();
		}

		Map<String, String> param = new HashMap<String, String>();
		param.put("score_type", "" + type);
		param.put("count", "" + count);
		if (location != null) {
			param.put("loctype", location.isCorrected() ? "1" : "0");
			param.put("lat", "" + location.getLatitude());
			param.put("lng", "" + location.getLongitude());
			param.put("acc", "" + location.getAccuracy());
		}

		String json = doPostWithToken(GAMEAPIURL + "/2/rank/nearby", param);

		try {
			MDKRankList mdkRankList = new MDKRankList();
			JSONObject data = new JSONObject(json).getJSONObject("data");
			JSONArray players = data.getJSONArray("list");
			for (int i = 0; i < players.length(); i++) {
				MDKUser user = new MDKUser();
				JsonParser.json2User(players.getJSONObject(i), user);
				mdkRankList.add(user);
			}
			mdkRankList.setTotalCount(data.optInt("total"));
			mdkRankList.setMyRank(data.optInt("rank"));
			mdkRankList.setScore((float) data.optDouble("score"));
			return mdkRankList;
		} catch (JSONException e) {
			throw new MDKException(40104, "JSON数据解析失败", e);
		}
	}
}
