/*
 * Sends the player's extension data and fetches other users' extension strings, keyed by user id.
 * Both calls go through the token-authenticated POST in BaseAPI and throw MDKException on failure.
 */
package com.talvetra.gamesdk.http.manager;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.talvetra.gamesdk.util.MDKError;

/**
 * 为游戏拓展信息提交 提供简单的处理类
 *
 */
public class GameHttpManager extends BaseAPI {

	/**
	 * 更新个人的拓展信息
	 * @param extInfo   json
	 * @throws MDKException
	 */
	public void updatePersonalGameEx(String extInfo) throws MDKException {
		  updateExInfo(extInfo);
	}

	//更新个人拓展信息
	private void updateExInfo(String ext) throws MDKException {
		Map<String, String> map = new HashMap<String, String>();
		//拼装参数
		map.put("extinfo", ext);
		doPostWithToken(GAMEAPIURL + "/2/ext/update", map);
	}

	/**
	 * 获取其他用户的拓展信息
	 * @param userids
	 * @return
     */
	public Map<String,String> getGameExList(String[] userids) throws MDKException{
		return fetchGameExList(userids);
	}

	/**
	 * 获取其他用户的拓展信息
	 * @param userids
	 * @return
	 */
	private Map<String, String> fetchGameExList(String[] userids) throws MDKException {
		Map<String, String> map = new HashMap<String, String>();
		//拼装参数 并且转换成字符串
		map.put("userids", StringUtils.join(userids, ","));
		String resultString = doPostWithToken(GAMEAPIURL + "/2/ext/lists", map);
		Map<String, String> extInfos = new HashMap<String, String>();
		try {
			JSONObject dataJson = new JSONObject(resultString).getJSONObject("data");
			JSONArray list = dataJson.getJSONArray("list");
			// getString throws when an item lacks "userid" or "ext", so one bad item fails the
			// whole call with CLIENT_JSONFORMAT instead of being skipped.
			for (int index = 0; index < list.length(); index++) {
				JSONObject item = list.getJSONObject(index);
				String momoid = item.getString("userid");
				String info = item.getString("ext");
				// If a userid appears twice, the later entry replaces the earlier one.
				extInfos.put(momoid, info);
			}

			return extInfos;
		} catch (JSONException e) {
			throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
		}
	}
}
