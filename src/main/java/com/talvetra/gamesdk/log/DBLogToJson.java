/*
 * Turns a list of DBLog entries into JSON objects appended to an array the caller supplies. The
 * public method only delegates to the private worker, which changes that array in place and logs
 * its contents.
 */
package com.talvetra.gamesdk.log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBLogToJson{

	public static void dbLogToJson(JSONArray jsonArray, List<DBLog> list) throws JSONException{
		appendLogsToJson(jsonArray, list);
	}

	/**
	 * 把dbLog信息写入到json里面
	 * @param jsonArray    root的json数组
	 * @param list         dblog列表
	 * @throws JSONException
	 */
	private static void appendLogsToJson(JSONArray jsonArray, List<DBLog> list) throws JSONException {
		// A null or empty list leaves the array untouched and logs nothing.
		if (list != null && list.size() > 0) {
			// 遍历当中的dblog实体类，把数据放入到jsonobj里
			for (DBLog dbLog : list) {
				JSONObject json = new JSONObject();
				json.put("", dbLog.getId());
				json.put("type", dbLog.getType());
				json.put("source", dbLog.getSource());
				json.put("errorCode", dbLog.getErrorCode());
				json.put("errorMsg", dbLog.getErrorMsg());
				json.put("createTime", dbLog.getCreateTime());
				json.put("isUpload", dbLog.getIsUpdate());
				jsonArray.put(json);
			}
			// Logs the whole array, including any entries it held before this call.
			MoMoLog.i("DBLogToJson",jsonArray.toString());
		}
	}
}
