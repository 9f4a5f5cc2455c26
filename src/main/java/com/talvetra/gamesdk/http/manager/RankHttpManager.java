/*
 * Fetches leaderboards and score lookups from the game server. Each public method hands off to a
 * fetcher that builds a string parameter map, posts it with doPostWithToken to a path under
 * GAMEAPIURL, and parses the response's "data" into an MDKRankList, an MDKRankUnionList or maps of
 * scores. Player rows become MDKUser objects through JsonParser.json2User, and union rows become
 * MDKUnion objects through JsonParser.json2Union. Every JSONException raised while parsing is
 * wrapped in an MDKException with CLIENT_JSONFORMAT. The nearby player list is the one case built
 * outside this class, by NearbyRankLoader.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;

import com.talvetra.gamesdk.bean.MDKLocation;
import com.talvetra.gamesdk.bean.MDKUnion;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKRankList;
import com.talvetra.gamesdk.util.MDKRankUnionList;
import com.talvetra.gamesdk.util.MDKUnionRankTypeType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.talvetra.gamesdk.util.MDKError;

public class RankHttpManager extends BaseAPI
{
	/**
	 * 获取同城排行榜
	 * 
	 * @param count 需要获取的数量
	 */
	public MDKRankList getNearbyRankList(int type, boolean needFreshLoc, int count, Context activity) throws MDKException
	{
		return fetchNearbyRankList(type, needFreshLoc, count, activity);
	}

	private MDKRankList fetchNearbyRankList(int type, boolean needFreshLoc, int count, Context activity) throws MDKException
	{
        // A new NearbyRankLoader is built for each call, and type, needFreshLoc and count are
        // passed on unchecked.
        return new NearbyRankLoader().load(type,needFreshLoc,count,activity);
	}

	/**
	 * 获取地区排行榜
	 * 
	 * @param count 需要获取的数量
	 */
	public MDKRankList getAreaRankList(int type, boolean needFreshLoc,  int count, Context activity) throws MDKException
	{
		// fetchAreaRankList takes the path as a parameter and is package-private, so the same
		// location-aware request and parsing can be pointed at another path from within the
		// package.
		return fetchAreaRankList("/2/rank/area", type, needFreshLoc, count, activity);
	}

	MDKRankList fetchAreaRankList(String path, int type, boolean needFreshLoc, int count, Context activity) throws MDKException
	{
		MDKLocation location;
        // When needFreshLoc is true, a new fix is requested through Locate(); when it is false,
        // getLastLocation() is reused. The null check below covers a missing location from either
        // call.
        if (true == needFreshLoc){
            location = LocationManager.defaultLocationManager(activity).Locate();
        }else{
            location = LocationManager.defaultLocationManager(activity).getLastLocation();
        }

		// Numbers are sent as decimal strings: for example, type 2 and count 50 become "2" and
		// "50".
		Map<String, String> param = new HashMap<String, String>();
		param.put("score_type", "" + type);
		param.put("count", "" + count);
		// Without a location, none of the loctype, lat, lng or acc keys are sent, and the request
		// carries only score_type and count.
		if (location != null) {
			// loctype is "1" when the fix reports itself corrected and "0" otherwise.
			if (location.isCorrected()) {
				param.put("loctype", "1");
			} else {
				param.put("loctype", "0");
			}
			param.put("lat", "" + location.getLatitude());
			param.put("lng", "" + location.getLongitude());
			param.put("acc", "" + location.getAccuracy());
		}

		MoMoLog.i(param);

		// The post sits outside the try, so anything it throws propagates as is; only parsing
		// errors below are converted to CLIENT_JSONFORMAT.
		String json = doPostWithToken(GAMEAPIURL + path, param);

		try {
			MDKRankList mdkRankList = new MDKRankList();
			JSONObject result = new JSONObject(json);
			JSONObject data = result.getJSONObject("data");
			// getJSONObject and getJSONArray throw JSONException when "data" or "list" is missing,
			// which fails the whole call. An empty list gives an empty ranking that still carries
			// the summary fields.
			JSONArray players = data.getJSONArray("list");
			for (int i = 0; i < players.length(); i++) {
				JSONObject player = players.getJSONObject(i);
				MDKUser user = new MDKUser();
				JsonParser.json2User(player, user);
				mdkRankList.add(user);
			}
			// The summary fields use opt reads, so absent keys do not fail: total, rank and areaid
			// become 0, score becomes NaN from optDouble, and area_name becomes an empty string.
			mdkRankList.setTotalCount(data.optInt("total"));
			mdkRankList.setMyRank(data.optInt("rank"));
			// optDouble returns a double, and the cast narrows it to float. A value such as 1234.5
			// survives exactly, but long fractions lose digits.
			mdkRankList.setScore((float) data.optDouble("score"));
			mdkRankList.setAreaName(data.optString("area_name"));
			mdkRankList.setAreaId(data.optInt("areaid"));
			MoMoLog.i(mdkRankList.getAreaName() + "    名字城市=====" + mdkRankList.getAreaId());
			return mdkRankList;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	/**
	 * 获取好友排行榜
	 * 
	 * @param count 需要获取的数量
	 */
	public MDKRankList getFriendRankList(int type, int count) throws MDKException
	{
		return fetchFriendRankList(type, count);
	}

	/**
	 * Uses the same request and parsing as the area list, but without location parameters or area
	 * fields, and posts to the friend endpoint.
	 */
	private MDKRankList fetchFriendRankList(int type, int count) throws MDKException
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("score_type", "" + type);
		param.put("count", "" + count);

		String json = doPostWithToken(GAMEAPIURL + "/2/rank/friend", param);

		try {
			MDKRankList mdkRankList = new MDKRankList();
			JSONObject result = new JSONObject(json);
			JSONObject data = result.getJSONObject("data");
			JSONArray players = data.getJSONArray("list");
			for (int i = 0; i < players.length(); i++) {
				JSONObject player = players.getJSONObject(i);
				MDKUser user = new MDKUser();
				JsonParser.json2User(player, user);
				mdkRankList.add(user);
			}
			mdkRankList.setTotalCount(data.optInt("total"));
			mdkRankList.setMyRank(data.optInt("rank"));
			mdkRankList.setScore((float) data.optDouble("score"));

			return mdkRankList;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	/**
	 * 获取综合排行榜
	 * 
	 * @param count 需要获取的数量
	 */
	public MDKRankList getWorldRankList(int type, int count) throws MDKException
	{
		return fetchWorldRankList(type, count);
	}

	/**
	 * Has the same shape as fetchFriendRankList and differs only in the endpoint path.
	 */
	private MDKRankList fetchWorldRankList(int type, int count) throws MDKException
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("score_type", "" + type);
		param.put("count", "" + count);

		String json = doPostWithToken(GAMEAPIURL + "/2/rank/total", param);

		try {
			MDKRankList mdkRankList = new MDKRankList();
			JSONObject result = new JSONObject(json);
			JSONObject data = result.getJSONObject("data");
			JSONArray players = data.getJSONArray("list");
			for (int i = 0; i < players.length(); i++) {
				JSONObject player = players.getJSONObject(i);
				MDKUser user = new MDKUser();
				JsonParser.json2User(player, user);
				mdkRankList.add(user);
			}
			mdkRankList.setTotalCount(data.optInt("total"));
			mdkRankList.setMyRank(data.optInt("rank"));
			mdkRankList.setScore((float) data.optDouble("score"));

			return mdkRankList;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	/**
	 * 获取联盟排行榜
	 * 
	 * @param count 需要获取的数量
	 */
	public MDKRankUnionList getRankUnionList(int type, int count, MDKUnionRankTypeType unionRankTypeType) throws MDKException
	{
		// Each enum constant selects one union endpoint. Any other value, including null, returns
		// null rather than throwing, so callers must check the result.
		if (unionRankTypeType == MDKUnionRankTypeType.MDKUnionRankTypeArea) {
			return fetchAreaUnionRankList(type, count);
		} else if (unionRankTypeType == MDKUnionRankTypeType.MDKUnionRankTypeNearby) {
			return fetchNearbyUnionRankList(type, count);
		} else if (unionRankTypeType == MDKUnionRankTypeType.MDKUnionRankTypeTotal) {
			return fetchTotalUnionRankList(type, count);
		}
		return null;
	}

	/**
	 * Union rows are parsed with json2Union. This area variant is the only union fetch that also
	 * copies area_name and areaid into the result.
	 */
	private MDKRankUnionList fetchAreaUnionRankList(int type, int count) throws MDKException
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("score_type", "" + type);
		param.put("count", "" + count);

		String json = doPostWithToken(GAMEAPIURL + "/2/rank/uarea", param);

		try {
			MDKRankUnionList mdkRankList = new MDKRankUnionList();
			JSONObject result = new JSONObject(json);
			JSONObject data = result.getJSONObject("data");
			JSONArray unions = data.getJSONArray("list");
			for (int i = 0; i < unions.length(); i++) {
				JSONObject union = unions.getJSONObject(i);
				MDKUnion mdkUnion = new MDKUnion();
				JsonParser.json2Union(union, mdkUnion);
				mdkRankList.add(mdkUnion);
			}
			mdkRankList.setTotalCount(data.optInt("total"));
			mdkRankList.setAreaName(data.optString("area_name"));
			mdkRankList.setAreaId(data.optInt("areaid"));
			return mdkRankList;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	/**
	 * Same as the area union fetch, but it posts to the total endpoint and reads only total from
	 * the summary.
	 */
	private MDKRankUnionList fetchTotalUnionRankList(int type, int count) throws MDKException
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("score_type", "" + type);
		param.put("count", "" + count);

		String json = doPostWithToken(GAMEAPIURL + "/2/rank/utotal", param);

		try {
			MDKRankUnionList mdkRankList = new MDKRankUnionList();
			JSONObject result = new JSONObject(json);
			JSONObject data = result.getJSONObject("data");
			JSONArray unions = data.getJSONArray("list");
			for (int i = 0; i < unions.length(); i++) {
				JSONObject union = unions.getJSONObject(i);
				MDKUnion mdkUnion = new MDKUnion();
				JsonParser.json2Union(union, mdkUnion);
				mdkRankList.add(mdkUnion);
			}
			mdkRankList.setTotalCount(data.optInt("total"));
			return mdkRankList;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	/**
	 * Like the total union fetch, this sends only score_type and count and reads only total.
	 */
	private MDKRankUnionList fetchNearbyUnionRankList(int type, int count) throws MDKException
	{
		Map<String, String> param = new HashMap<String, String>();
		param.put("score_type", "" + type);
		param.put("count", "" + count);

		String json = doPostWithToken(GAMEAPIURL + "/2/rank/unearby", param);

		try {
			MDKRankUnionList mdkRankList = new MDKRankUnionList();
			JSONObject result = new JSONObject(json);
			JSONObject data = result.getJSONObject("data");
			JSONArray unions = data.getJSONArray("list");
			for (int i = 0; i < unions.length(); i++) {
				JSONObject union = unions.getJSONObject(i);
				MDKUnion mdkUnion = new MDKUnion();
				JsonParser.json2Union(union, mdkUnion);
				mdkRankList.add(mdkUnion);
			}
			mdkRankList.setTotalCount(data.optInt("total"));
			return mdkRankList;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	/**
	 * 获取个人分数
	 * 
	 * @param userId 用户id
	 * @param params 分数类型，以逗号连接后提交
	 */
	public Map<String, String> getScoreListWithUserID(String userId, String[] params) throws MDKException
	{
		return fetchScoreMapByUserID(userId, params);
	}

	private Map<String, String> fetchScoreMapByUserID(String userId, String[] score_types) throws MDKException
	{
		Map<String, String> param = new HashMap<String, String>();
		// The comparator is natural String order, so keys come back sorted: server keys "win" and
		// "exp" iterate as "exp", then "win".
		Map<String, String> values = new TreeMap<String, String>(new Comparator<String>()
		{
			@Override
			public int compare(String obj1, String obj2)
			{
				return obj1.compareTo(obj2);
			}
		});

		// The score types are comma-joined, e.g. {"a","b","c"} gives "a,b,c". A null or empty
		// array sends "".
		String scoreTypeString = "";
		if (score_types != null && score_types.length > 0) {
			for (int i = 0; i < score_types.length; i++) {
				if (i != score_types.length - 1) {
					scoreTypeString += (score_types[i] + ",");
				} else {
					scoreTypeString += score_types[i];
				}
			}
		}
		param.put("score_type", scoreTypeString);
		param.put("userid", userId);

		String json = doPostWithToken(GAMEAPIURL + "/2/rank/score", param);

		try {
			JSONObject result = new JSONObject(json);
			JSONObject data = result.getJSONObject("data");
			// When no score types were given, the request is still posted but the response body is
			// not read, and an empty map is returned.
			if (score_types != null && score_types.length > 0) {
				Iterator<?> it = data.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					String value = data.getString(key);
					values.put(key, value);
				}
			}
			return values;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}

	/**
	 * 获取多个用户的分数
	 * 
	 * @param users 用户id
	 * @param scoreTypes 分数类型，以逗号连接后提交
	 */
	public List<Map<String, String>> getScoreListWithUserIDs(String[] users, String[] scoreTypes) throws MDKException
	{
		return fetchScoreMapsByUserIDs(users, scoreTypes);
	}

	/**
	 * Builds one request for many users and returns one sorted map per element of the response's
	 * data array, in the server's order.
	 */
	private List<Map<String, String>> fetchScoreMapsByUserIDs(String[] users, String[] scoreTypes) throws MDKException
	{
		List<Map<String, String>> values = new ArrayList<Map<String, String>>();
		Map<String, String> param = new HashMap<String, String>();

		String scoreTypeString = "";
		if (scoreTypes != null && scoreTypes.length > 0) {
			for (int i = 0; i < scoreTypes.length; i++) {
				if (i != scoreTypes.length - 1) {
					scoreTypeString += (scoreTypes[i] + ",");
				} else {
					scoreTypeString += scoreTypes[i];
				}
			}
		}
		param.put("score_type", scoreTypeString);

		// User ids are comma-joined the same way: {"10","20"} becomes "10,20", and a null or empty
		// array sends an empty string.
		String userids = "";
		if (users != null && users.length > 0) {
			for (int i = 0; i < users.length; i++) {
				if (i != users.length - 1) {
					userids += (users[i] + ",");
				} else {
					userids += users[i];
				}
			}
		}
		param.put("userids", userids);

		String json = doPostWithToken(GAMEAPIURL + "/2/rank/scores", param);

		try {
			JSONObject result = new JSONObject(json);
			// Here "data" is an array, not an object. A missing key throws JSONException, and an
			// empty array returns the empty list.
			JSONArray data = result.getJSONArray("data");
			if (data == null || data.length() <= 0) {
				return values;
			}
			for (int i = 0; i < data.length(); i++) {
				JSONObject scoresJson = data.optJSONObject(i);
				// Each element gets its own TreeMap with natural key order, so the maps are
				// independent and sorted like the single-user lookup.
				Map<String, String> map = new TreeMap<String, String>(new Comparator<String>()
				{
					@Override
					public int compare(String obj1, String obj2)
					{
						return obj1.compareTo(obj2);
					}
				});
				Iterator<?> it = scoresJson.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					String value = scoresJson.getString(key);
					map.put(key, value);
				}
				values.add(map);
			}
			return values;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}

	}

}
