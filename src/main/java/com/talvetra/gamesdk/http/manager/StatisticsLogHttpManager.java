/*
 * Sends statistics events and payment logs to the server. Each uploadStatisLog overload builds an
 * optional eventinfo JSON string, wraps it in a StatisticsLogTask and starts it through
 * executeTaskPool. The task's executeTask then calls postStatisLog, which chooses between an
 * unauthenticated post carrying a ticket and user agent and a token post carrying the user id,
 * depending on isLogin. uploadWechatFrienPayLog instead starts a plain thread that calls
 * postPayLog.
 */
package com.talvetra.gamesdk.http.manager;

import android.content.Context;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsLogHttpManager extends BaseAPI {

    public StatisticsLogHttpManager() {
    }

    /**
     * 发送日志
     *
     * @param context 上下文
     * @param isLogin 是否已登录
     * @param eventId 统计数据中上报事件ID
     * @param typeId  统计数据中上报类型ID
     */
    public void uploadStatisLog(Context context, boolean isLogin, String eventId, String typeId) {
        // No event info is passed, so postStatisLog omits the eventinfo field.
        new StatisticsLogTask(context, isLogin, eventId, typeId, null).executeTaskPool();
    }

    /**
     * 发送日志
     *
     * @param context        上下文
     * @param isLogin        是否已登录
     * @param eventId        统计数据中上报事件ID
     * @param typeId         统计数据中上报类型ID
     * @param eventInfoValue 事件详情中 charge_channel 的值
     */
    public void uploadStatisLog(Context context, boolean isLogin, String eventId, String typeId, String eventInfoValue) {
        // Example: value "x" yields {"charge_channel":"x"}.
        new StatisticsLogTask(context, isLogin, eventId, typeId, buildSingleInfoJson("charge_channel", eventInfoValue)).executeTaskPool();
    }

    /**
     * 发送日志
     *
     * @param context        上下文
     * @param isLogin        是否已登录
     * @param eventId        统计数据中上报事件ID
     * @param typeId         统计数据中上报类型ID
     * @param eventInfoName  需要添加的字段名
     * @param eventInfoValue 需要添加的字段的值
     */
    public void uploadStatisLog(Context context, boolean isLogin, String eventId, String typeId, String eventInfoName, String eventInfoValue) {

        // With a null value the JSON object stays empty and gives "{}". That string is not empty,
        // so it is still sent as eventinfo.
        new StatisticsLogTask(context, isLogin, eventId, typeId, buildSingleInfoJson(eventInfoName, eventInfoValue)).executeTaskPool();
    }


    /**
     * Carries the arguments captured at construction to postStatisLog when the task executes.
     */
    private class StatisticsLogTask<T> extends BaseTask {


        private boolean isLogin;
        private String eventId;
        private String typeId;
        private String eventInfo;

        public StatisticsLogTask(Context context,
                                 boolean isLogin,
                                 String eventId,
                                 String typeId,
                                 String eventInfo) {
            super(context);
            this.isLogin = isLogin;
            this.typeId = typeId;
            this.eventId = eventId;
            this.eventInfo = eventInfo;
        }
        @Override
        protected void onPreTask() {
            super.onPreTask();
        }

        @Override
        protected Void executeTask(Object[] params) throws Exception {
            return runLog(params);
        }

        protected Void runLog(Object... params) throws Exception {
            postStatisLog(isLogin, eventId, typeId, eventInfo);
            return null;
        }

        @Override
        protected void onTaskSuccess(Object result) {
            // runLog always returns null, so the Void cast cannot fail, and the base success
            // handling runs through notifySuccess.
            notifySuccess((Void) result);
        }

        /**
         * Empty override: a failed log upload is not passed on to the base class's error handling.
         */
        @Override
        protected void onTaskError(Exception e) {

        }


        protected void notifySuccess(Void result) {
            super.onTaskSuccess(result);
        }


        @Override
        protected void onTaskFinish() {
            super.onTaskFinish();
        }
    }

    private void postStatisLog(boolean isLogin, String eventId, String typeId, String eventInfo) throws MDKException {
        Map<String, String> data = new HashMap<String, String>();
        String appId = MDKMomo.defaultMDKMomo().getAppid();

        data.put("appid", appId);
        data.put("typeid", typeId);
        data.put("eventid", eventId);

        // eventinfo is sent only when the built string is non-empty.
        if (!StringUtils.isEmpty(eventInfo)) {
            data.put("eventinfo", eventInfo);
        }

        // When logged out, the post goes to GAME_LOG_API_URL with ticket and user agent and the
        // response is discarded. When logged in, it goes to GAMEAPIURL with a token and the user
        // id, and the response is logged.
        if (!isLogin) {
            data.put("ticket", StringUtils.getStricket());
            data.put("ua", SDKKit.defaultkit().getUserAgentStr());
            doPost(GAME_LOG_API_URL + "/2/functionlog/log", data);
        } else {
            data.put("userid", MDKMomo.defaultMDKMomo().getCurrentUserId());
            String result = doPostWithToken(GAMEAPIURL + "/2/functionlog/log", data);
            MoMoLog.i("upLoadStatisLog === " + result);
        }
    }


    public void uploadStatisLog(Context context,
                                boolean isLogin,
                                String eventId,
                                String typeId,
                                List<String> eventInfoName,
                                List<String> eventInfoValue) {
        // buildInfoJson runs twice, once for this log line and once for the task, and both runs
        // produce the same string.
        MoMoLog.i("确认支付日志 === " + buildInfoJson(eventInfoName, eventInfoValue));
        new StatisticsLogTask(context, isLogin, eventId, typeId, buildInfoJson(eventInfoName, eventInfoValue)).executeTaskPool();
    }


    private String buildSingleInfoJson(String valueName, String value) {
        JSONObject infoObj = new JSONObject();
        try {
            infoObj.put(valueName, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infoObj.toString();
    }

    private String buildInfoJson(List<String> nameArr, List<String> valueArr) {
        JSONObject infoObj = new JSONObject();
        // Null lists or lists of unequal size give "{}". That is non-empty, so postStatisLog still
        // sends it.
        if (nameArr == null || valueArr == null) {
            return infoObj.toString();
        }
        if (nameArr.size() != valueArr.size()) {
            return infoObj.toString();
        }
        try {
            // Example: names [a, b] and values [1, 2] give {"a":"1","b":"2"}. A repeated name
            // keeps its later value because put replaces it.
            for (int i = 0; i < nameArr.size(); i++) {
                infoObj.put(nameArr.get(i), valueArr.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infoObj.toString();
    }

    public void uploadWechatFrienPayLog(final String url, final String type, final String productid,
                                        final String payChannel, final double fee, final String appTradeNo) {
        // Runs on its own thread rather than the task pool. Exceptions are printed and go no
        // further.
        new Thread() {
            @Override
            public void run() {
                try {
                    // url is a path relative to GAMEAPIURL, joined with a single slash.
                    postPayLog(GAMEAPIURL + "/" + url, type, productid, payChannel, fee, appTradeNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void postPayLog(String url, String type, String productid,
                            String payChannel, double fee, String apptradeno) throws MDKException {
        Map<String, String> data = new HashMap<String, String>();
        MDKMomo.defaultMDKMomo().getAppid();
        data.put("type", type);
        data.put("productid", productid);
        data.put("pay_channel", payChannel);
        // to_appid and to_os are always sent as empty strings.
        data.put("to_appid", "");
        data.put("to_os", "");
        data.put("app_trade_no", apptradeno);
        // Concatenation uses Double.toString, so 6 becomes "6.0" and 0.01 becomes "0.01".
        data.put("fee", fee + "");
        data.put("ua", SDKKit.defaultkit().getUserAgentStr());

        doPostWithToken(url, data);
    }
}
