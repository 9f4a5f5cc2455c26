/*
 * Two background calls: getWhiteListAddress asks the game API, with the user's token, for a
 * white_url matching the getPhoneIMSI value and operator "cm", then hands it to a callback.
 * requestWhiteListServer sends an empty POST to a given URL and ignores the result. Both tasks are
 * inner classes, so they use this object's BaseAPI request methods and GAMEAPIURL.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.Callback;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CMWhiteListHttpManager extends BaseAPI {


    public void getWhiteListAddress(Context context, Callback<String> callBack) {
        new WhiteListAddressTask(context, callBack).executeTaskPool();
    }

    public void requestWhiteListServer(Context context, String url) {
        new WhiteListRequestTask(context, url).executeTaskPool();
    }

    class WhiteListAddressTask extends BaseTask<Object, Void, String> {
        private Callback<String> callback;

        public WhiteListAddressTask(Context context, Callback<String> callBack) {
            super(context);
            this.callback = callBack;
        }

        @Override
        protected String executeTask(Object... params) throws Exception {
            return fetchWhiteListUrl(params);
        }

        @Override
        protected void onTaskSuccess(String result) {
            // The callback runs only on success, on the UI thread; when the request fails, the
            // default onTaskError shows a toast and the callback is never called.
            deliverResult(result);
        }

        protected String fetchWhiteListUrl(Object... params) throws Exception {
            Map<String, String> map = new HashMap<String, String>();
            map.put("sim", SDKKit.defaultkit().getPhoneIMSI());
            map.put("operator", "cm");
            return doPostWithToken(GAMEAPIURL + "/2/trade/product/getWhiteListUrl", map);
        }

        protected void deliverResult(String result) {
            MoMoLog.json(result);
            String white_url = parseWhiteListUrl(result);
            if (callback != null) {
                callback.callback(white_url);
            }
        }

        private String parseWhiteListUrl(String result) {
            String white_url = null;
            if (!StringUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A body without a data object makes getJSONObject throw, so the callback gets
                    // null; a data object without white_url gives an empty string from optString.
                    JSONObject data = json.getJSONObject("data");
                    white_url = data.optString("white_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return white_url;
        }

    }

    class WhiteListRequestTask extends BaseTask<Object, Void, Void> {

        private String url = null;

        public WhiteListRequestTask(Context context, String url) {
            super(context);
            this.url = url;
        }

        @Override
        protected Void executeTask(Object... params) throws Exception {
            return postRequest(params); //执行失败不影响功能的走向
        }

        @Override
        protected void onTaskSuccess(Void result) {
            logSuccess(result);
        }

        protected Void postRequest(Object... params) {
            // A null or empty url skips the request. The two-argument doPost keeps the
            // token-expiry cleanup, and because its MDKException is dropped here, server and
            // network errors still end in onTaskSuccess.
            if (!StringUtils.isEmpty(url)) {
				try {
					doPost(url, new HashMap<String, String>());
				} catch (MDKException e) {
				}
            }
            return null;
        }

        protected void logSuccess(Void result) {
            MoMoLog.i("请求移动白名单服务器成功!");
        }
    }

}
