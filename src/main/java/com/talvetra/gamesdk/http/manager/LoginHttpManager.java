/*
 * Runs the SDK's account-related server calls: device-based login verification, uid login, account
 * bind, guest-token fetch, game notice switches, ad data refresh, dropzone info and the debug
 * domain lookup. Each public method except debugDomain builds a BaseTask subclass and calls
 * executeTaskPool. That task's executeTask step calls a private method of this class, which posts
 * a parameter map to GAMEAPIURL and parses the JSON "data" object. The results go into the task's
 * own fields (an MDKPersional, a result map or a returned string), which its onTaskSuccess then
 * hands to the HttpCallBack. Missing required JSON keys become MDKException with
 * CLIENT_JSONFORMAT. Both login paths set MDKMomo's isLogin flag and start a Lua script download.
 */
package com.talvetra.gamesdk.http.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.utils.AdUtils;
import com.talvetra.gamesdk.utils.DeviceIdUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.utils.TaskErrorLogUtils;
import com.talvetra.gamesdk.widget.AnnouncementWebWindowManeger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.talvetra.gamesdk.util.MDKError;

/**
 * 登录流程操作类
 * 
 */
public class LoginHttpManager extends BaseAPI {
    /**
     * Callback of the most recent login or loginWithMMbase call on this instance; a later call
     * replaces it.
     */
    private HttpCallBack<MDKPersional> loginCallBack = null;
    
    /**
     * 登录
     * @param context 
     * @param logintype 登录类型
     * @param mdkmomologinCallBack 登录回调
     */
    public void login(Context context, String logintype, HttpCallBack<MDKPersional> mdkmomologinCallBack){
        loginCallBack = mdkmomologinCallBack;
        // The task keeps its own reference to the callback, so a later login call cannot redirect
        // this task's result.
        new LoginTask(context, logintype, mdkmomologinCallBack).executeTaskPool();
    }
    
   
    
    /**
     * 调用verify接口，验证登录
     * 
     * @param persional 用户信息
     * @param logintype 登录类型
     * @param mapresult 返回结果
     * @throws MDKException 
     */
    private void verifyLogin(MDKPersional persional, String logintype, Map<String, String> mapresult) throws MDKException {
        // Checked before any request is built, so an unauthorized SDK never reaches the network.
        // CLIENT_AUTH_UNKNOWN is not one of the three codes LoginTask.onTaskError clears auth for,
        // so stored auth survives this failure.
        if (!MDKAuthentication.defaultAuthentication().isAuthorized()) {
            throw new MDKException(MDKError.CLIENT_AUTH_UNKNOWN, "权限验证失败");
        }
        MoMoLog.i("login...");
        // The device is identified twice: uid comes from getDeviceIdSP and kid from
        // getDeviceIdFile, and both are sent together.
        DeviceIdUtils deviceIdUtils = new DeviceIdUtils(SDKKit.defaultkit().getContext());
        String model = Build.MODEL;
        // Sent as its decimal string in "rom", for example SDK_INT 33 becomes "33".
        int osversion= Build.VERSION.SDK_INT;
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", deviceIdUtils.getDeviceIdSP());
        map.put("kid", deviceIdUtils.getDeviceIdFile());
        map.put("model", model);
        map.put("rom", osversion+"");
        map.put("market",  SDKKit.defaultkit().getMarketSource());
        map.put("logintype", logintype);
        
        MoMoLog.i("统计信息"+map);
        // Uses doPostWithToken, unlike bind and mobileLogin, which call plain doPost.
        String resultString = this.doPostWithToken(GAMEAPIURL+"/2/auth/verify", map);
        try {
            JSONObject resultJson = new JSONObject(resultString);
            MoMoLog.i("verify接口返回 =================== ");
            MoMoLog.json(resultJson.toString());
            // getJSONObject throws when "data" is absent, which surfaces as CLIENT_JSONFORMAT
            // rather than a server error code.
            JSONObject datajsonObject = resultJson.getJSONObject("data");
            JsonParser.json2Persional(datajsonObject, persional); 
            // optString returns "" for a missing vtoken, so the login still succeeds and the
            // callback receives an empty code.
            String loginCode = datajsonObject.optString("vtoken"); 
            mapresult.put("vtoken", loginCode);
        } catch (JSONException e) {
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }
    }
    
    /**
     * 用户绑定
     */
    public void bind(Activity activity, String sso_token, HttpCallBack<MDKPersional> bindCallBack){
        // Unlike login, this does not update loginCallBack; the callback lives only in the
        // BindTask.
        new BindTask(activity, sso_token, bindCallBack).executeTaskPool();
    }
    
    /**
     * 调用bind接口，获取绑定后的用户信息
     * 
     * @param persional 用户信息
     * @param sso_token 
     * @return 性别
     * @throws MDKException 
     */
    private String fetchBindProfile(MDKPersional persional, String sso_token) throws MDKException {
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("token",sso_token);
    	// The quick auth token and app key are read when this runs, so a bind issued before they
    	// are set sends whatever MDKAuthentication holds then.
    	map.put("fast_token", MDKAuthentication.defaultAuthentication().getAuthTokenQuick());
    	map.put("appid",MDKAuthentication.defaultAuthentication().getAppKey());
    	
        String resultString = this.doPost(GAMEAPIURL+"/2/bind", map);
        String sex = "";
        try {
            JSONObject resultJson = new JSONObject(resultString);
            JSONObject data = resultJson.getJSONObject("data");
            // The profile lives one level deeper than in verify, under data.profile, and both it
            // and its "sex" key are required.
            JSONObject profile = data.getJSONObject("profile");
            JsonParser.json2Persional(profile, persional); 
            // getString fails when "sex" is missing, so the bind fails with CLIENT_JSONFORMAT even
            // though persional was already filled on the line above.
            sex= profile.getString("sex");
        } catch (JSONException e) {
        	MoMoLog.d("bind=40104");
        	MoMoLog.d("bindJSON数据解析失败");
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }
        return sex;
    }
    
    /**
     * 获取调试域名
     * 
     * @throws MDKException
     */
    public void debugDomain() throws MDKException{   	 
    	// Runs directly on the caller's thread with no task or callback, so parse and network
    	// errors reach the caller as the thrown MDKException.
    	this.fetchDebugDomain();
    }
    
    /**
     * 调用debug/domain接口，获取调试域名
     * 
     * @throws MDKException 
     */
    private void fetchDebugDomain() throws MDKException {
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("ticket",StringUtils.getStricket());
    	map.put("appid",MDKAuthentication.defaultAuthentication().getAppKey());
    	map.put("ua",SDKKit.defaultkit().getUserAgentStr());
       
        // The response replaces the global HostConfig.apiBaseUrl for managers built afterwards;
        // an empty domain keeps the current one.
        String resultString = this.doPost(GAMEAPIURL+"/2/debug/domain", map);
        try {
            JSONObject resultJson = new JSONObject(resultString);
            JSONObject data = resultJson.getJSONObject("data");
            // getString requires the "domain" key; a present but empty value passes here and is
            // then ignored by the check below.
            String domain = data.getString("domain");
            
            if(!StringUtils.isEmpty(domain)){
            	HostConfig.apiBaseUrl = domain;
            	MoMoLog.i(domain);
            	MoMoLog.i(HostConfig.apiBaseUrl);
            }
        } catch (JSONException e) {
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }
    }
    
    /**
     * 
     * @param uid
     * @param mdkmoHttpCallBack
     * @param context
     */
    public  void loginWithMMbase( String uid,
    		HttpCallBack<MDKPersional> mdkmoHttpCallBack, Context context){
        loginCallBack = mdkmoHttpCallBack;
        // Same pattern as login, but the task calls mobileLogin with the given uid instead of the
        // device-based verify call.
        new MMbaseLoginTask(context, uid, mdkmoHttpCallBack).executeTaskPool();

    }
    
	/**
	 * Login by uid. It differs from LoginTask only in its request (mobileLogin) and in storing the
	 * returned token as the auth token on success.
	 */
	private class MMbaseLoginTask extends BaseTask {
	    
	    String uid = null;
	    HttpCallBack<MDKPersional> callBack = null;
	    MDKPersional persional = null;
	    Map<String, String> resultMap = null;
	    
	    public MMbaseLoginTask(Context context, String uid,
	    		HttpCallBack<MDKPersional> mdkmoHttpCallBack) {
	        super(context);
	        this.callBack = mdkmoHttpCallBack;
	        this.uid = uid;
	    }
	
	    @Override
	    protected void onPreTask() {
	    }
	
	    @Override
	    protected Void executeTask(Object... params) throws Exception {
	        // fetchMMbaseLogin always returns null; the real results travel through the persional
	        // and resultMap fields filled during execution.
	        return fetchMMbaseLogin(params);
	    }
	
	    @Override
	    protected void onTaskSuccess(Object loginResult) {
	        onMMbaseLoginFinished((Void) loginResult);
	    }
	
	    @Override
	    protected void onTaskError(Exception e) {
	        
	        // Three server codes (token expired, token invalid, auth removed) wipe stored auth
	        // before the failure is reported. Every failure, whatever its original code, reaches
	        // the callback as 40201.
	        if (e != null && e instanceof MDKException) {
	            MDKException mdkException = (MDKException) e;
	            if (mdkException.getErrorCode() == MDKError.SERVER_TOKEN_EXPIRED || mdkException.getErrorCode() == MDKError.SERVER_TOKEN_INVALIDATE
	                    || mdkException.getErrorCode() == MDKError.SERVER_REMOVE_AUTH)
	            {
	                MDKAuthentication.defaultAuthentication().clearAuth();
	            }
	            
	            
	            if (callBack != null) {
	                callBack.doFailure(e, 40201);
	            } else {
	                MoMoLog.i("loginListener 为null");
	            }
	        } else {
	            e.printStackTrace();
	            
	            if (callBack != null) {
	                // A non-MDKException is wrapped so the callback always receives an
	                // MDKException.
	                callBack.doFailure(new MDKException(e), 40201);
	            } else {
	                MoMoLog.i("loginListener 为null");
	            }
	        }
	        MoMoLog.i("登录失败");
	    }
	
	    @Override
	    protected void onTaskFinish() {
	
	    }
	
	    protected Void fetchMMbaseLogin(Object... params) throws MDKException {
	        persional = new MDKPersional();
	        // Fresh objects on each run, so fields from an earlier run of the same task never leak
	        // into this result.
	        resultMap = new HashMap<String, String>();
	        MoMoLog.i("异步任务进行登录");
	        mobileLogin(persional, uid, resultMap);
	        return null;
	    }
	
	    protected void onMMbaseLoginFinished(Void loginResult) {
	        if (callBack != null) {
	            // resultMap holds "vtoken" and "token" as put by mobileLogin; either may be ""
	            // when the server omitted it.
	            String loginCode = resultMap.get("vtoken");
	            String token=resultMap.get("token");
	            // Login state and both auth tokens are updated only inside the callback branch, so
	            // a task with a null callback logs in on the server but leaves local state
	            // untouched.
	            MDKMomo.defaultMDKMomo().isLogin = true;
	            // The same token is stored twice, as the auth token of type "quick" and as the
	            // quick token that fetchBindProfile later sends as fast_token.
	            MDKAuthentication.defaultAuthentication().setAuthToken(token, "quick");
	            MDKAuthentication.defaultAuthentication().setAuthTokenQuick(token);
	            callBack.doSucess(persional,loginCode);
	        } else {
	            MoMoLog.i("loginListener 为null");
	        }
	        // Starts the Lua script download whether or not a callback was present.
	        new DownloadLuaScriptHttpManager().getDownloadLuaSciruptUrl(getContext());
	    }
	}
    
    /**
     * 调用mobile/login接口，根据uid登录，获取用户信息
     * @param persional 用户信息
     * @param uid 
     * @param resultMap 返回结果
     * @throws MDKException 
     */
    private void mobileLogin(MDKPersional persional, String uid, Map<String, String> resultMap) throws MDKException {
    	Map<String, String> map = new HashMap<String, String>();
        map.put("chanid", "Y59");
        map.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
        map.put("os", "android");
        map.put("uid", uid);
        // Plain doPost: this call authenticates by appid and uid in the map rather than by a
        // stored token.
        String resultString = this.doPost(GAMEAPIURL+"/2/mobile/login", map);
        try {
            JSONObject resultJson = new JSONObject(resultString);
            MoMoLog.i("/mchv2/auth/login接口 =================== ");
            MoMoLog.json(resultJson.toString());
            JSONObject datajsonObject = resultJson.getJSONObject("data");
            JsonParser.json2Persional(datajsonObject, persional); 
            String loginCode = datajsonObject.optString("vtoken");
            // optString yields "" for a missing token, and that empty string is still stored as
            // the auth token by onMMbaseLoginFinished.
            String token = datajsonObject.optString("token");
            resultMap.put("vtoken", loginCode);
            resultMap.put("token", token);
        } catch (JSONException e) {
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }
    }
    
    /**
     * 游戏公告
     * 
     * @param activity
     * @param callBack
     */
    public void gameNotice(Activity activity,HttpCallBack<Object> callBack){
        new NoticeTask(activity,callBack).executeTaskPool();
    }
    
    /**
     * Fetches the notice switches and delivers them as three strings instead of a parsed object.
     */
    private class NoticeTask extends BaseTask {
        
        HttpCallBack<Object> callBack = null;
        
        Map<String, String> resultMap = null;
        
        public NoticeTask(Context context, HttpCallBack<Object> callBack) {
            super(context);
            this.callBack = callBack;
        }

        @Override
        protected void onPreTask() {
        }

        @Override
        protected Void executeTask(Object... params) throws Exception {
            return fetchNotice(params);
        }

        @Override
        protected void onTaskSuccess(Object result) {
            deliverNotice((Void) result);
        }

        @Override
        protected void onTaskError(Exception e) {
        	if (callBack != null) {
        		// Always wraps e and reports 40201, even when e is already an MDKException with
        		// its own code; auth is never cleared here.
        		callBack.doFailure(new MDKException(e), 40201);
			}
        }

        @Override
        protected void onTaskFinish() {

        }

        protected Void fetchNotice(Object... params) throws MDKException {
           
        	resultMap = new HashMap<String, String>();
        	fetchGameNotice(resultMap,callBack);

            return null;
        }
        
        protected void deliverNotice(Void result) {
    		if (callBack != null) {
    			// Values are the decimal strings put by fetchGameNotice. For example, with
    			// notice_switch 0 there is no "notice_type" entry, so noticeType arrives as null.
    			String noticeSwitch = resultMap.get("notice_switch");
    			String noticeType =  resultMap.get("notice_type");
    			String mobileSwitch = resultMap.get("mobile_switch");
    			// The data argument is null; only the varargs strings carry the result.
    			callBack.doSucess(null, noticeSwitch, noticeType, mobileSwitch);
			}
        }
        
    }
    
    /**
     * 调用notice/index接口，获取公告开关和公告类型
     * 
     * @param resultMap 返回结果
     * @param callBack 
     * @throws MDKException 
     */
    private void fetchGameNotice(Map<String, String> resultMap,HttpCallBack<Object> callBack) throws MDKException {
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("ticket",StringUtils.getStricket());
    	map.put("appid",MDKAuthentication.defaultAuthentication().getAppKey());
    	map.put("ua",SDKKit.defaultkit().getUserAgentStr());
        
        String resultString = this.doPost(GAMEAPIURL+"/2/notice/index", map);
        try {
            JSONObject resultJson = new JSONObject(resultString);
            JSONObject data = resultJson.getJSONObject("data");
            // Both switches are required ints; a missing or non-numeric value fails the whole call
            // with CLIENT_JSONFORMAT.
            int noticeSwitch = data.getInt("notice_switch");
            int mobileSwitch = data.getInt("mobile_switch");
            MoMoLog.i("mobileSwitch ==== "+mobileSwitch);
            //保存 开关 的状态
            AnnouncementWebWindowManeger.defaultPopupWindow().setNoticeSwitch(noticeSwitch);
            
            // notice_type is read and required only when the switch equals 1; any other value
            // skips it.
            if (noticeSwitch == 1) {
            	String noticeType = data.getString("notice_type");
            	resultMap.put("notice_type", noticeType);
			}
            resultMap.put("notice_switch",noticeSwitch+"");
            resultMap.put("mobile_switch",mobileSwitch+"");

        } catch (JSONException e) {
        	MoMoLog.d("notice=40104");
        	MoMoLog.d("noticeJSON数据解析失败");
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }

    }
    /**
     * 广告
     */
    public void gameAd(Activity activity) {

        // No callback: success and failure both end silently, because AdTask's onTaskError and
        // onAdFinished have empty bodies.
        new AdTask(activity).executeTaskPool();
    }

    /**
     * Refreshes the stored ad data; all its work is the side effect of fetchGameAd.
     */
    private class AdTask extends BaseTask {

        private Context context;

        public AdTask(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onPreTask() {
        }

        @Override
        protected Void executeTask(Object... params) throws Exception {
            return fetchAd(params);
        }

        @Override
        protected void onTaskSuccess(Object result) {
            onAdFinished((Void) result);
        }

        @Override
        protected void onTaskError(Exception e) {

        }

        @Override
        protected void onTaskFinish() {

        }

        protected Void fetchAd(Object... params) throws MDKException {
            fetchGameAd(context);
            return null;
        }

        protected void onAdFinished(Void result) {

        }
    }
    /**
     * 调用gamead/ad接口，广告数据有更新时保存到文件
     *
     * @param context
     * @throws MDKException
     */
    private void fetchGameAd(Context context) throws MDKException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", MDKAuthentication.defaultAuthentication().getAuthToken());
        map.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
        map.put("ua", SDKKit.defaultkit().getUserAgentStr());
        // When nothing has been saved yet, the current time in milliseconds is sent as
        // ifModifiedSince, so the first request uses "now" as its baseline.
        String saveData = SharedPreferencesUtil.getStringValue(context, "last_modified",
                "" + System.currentTimeMillis());
        map.put("ifModifiedSince", saveData);
        String resultString = this.doPost(GAMEAPIURL + "/2/gamead/ad", map);
        // A null or empty response is treated as "no change" and skipped without error.
        if (!StringUtils.isNullOrEmpty(resultString)) {
            try {
                JSONObject resultJson = new JSONObject(resultString);
                JSONObject data = resultJson.getJSONObject("data");
                // Only a response that carries last_modified counts as updated data; without it,
                // neither the preferences nor the ad file are touched.
                if (data.has("last_modified")) {
                    // clearAll runs before the new last_modified is saved, so the saved timestamp
                    // is written after the clear rather than erased by it.
                    SharedPreferencesUtil.clearAll(context);
                    String lastModified = data.optString("last_modified");
                    MoMoLog.i("lastModified: " + lastModified);
                    SharedPreferencesUtil.saveValue(context, "last_modified", lastModified);
                    MoMoLog.i("ad___saveTofile");
                    // Stores the whole raw response string, not just the data object.
                    AdUtils.defaultAdUtils().saveToFile(resultString);
                }
            } catch (JSONException e) {
                MoMoLog.d("gameAdClose=40104");
                MoMoLog.d("gameAdCloseJSON数据解析失败");
                throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
            }
        }

    }
    
	public void getBindGuestToken(
			Activity activity ,String session,HttpCallBack<MDKPersional> getBindGuestTokenCallBack) {
		new GetBindGuestTokenTask(activity, session, getBindGuestTokenCallBack).executeTaskPool();
	}
	
	/**
	 * Exchanges a session for a guest-bind token, which reaches the callback as the second
	 * argument.
	 */
	private class GetBindGuestTokenTask extends BaseTask {
	    
	    HttpCallBack<MDKPersional> callBack = null;
	    MDKPersional persional = null;
	    String session = null;
	    
	    public GetBindGuestTokenTask(Context context,String session,HttpCallBack<MDKPersional> getBindGuestTokenCallBack) {
	        super(context);
	        this.callBack = getBindGuestTokenCallBack;
	        this.session = session;
	    }

	    @Override
	    protected void onPreTask() {
	    }

	    @Override
	    protected String executeTask(Object... params) throws Exception {
	        return fetchToken(params);
	    }

	    @Override
	    protected void onTaskSuccess(Object token) {
	        deliverToken((String) token);
	    }

	    @Override
	    protected void onTaskError(Exception e) {
	    	if (callBack != null) {
	            // Unlike the login tasks, an MDKException is passed on with its own error code;
	            // only other exceptions are wrapped and reported as 40201.
	            if (e != null && e instanceof MDKException) {
					MDKException mdkException = (MDKException) e;
					callBack.doFailure(e,mdkException.getErrorCode());
				}else {
					callBack.doFailure(new MDKException(e), 40201);
				}
            }else {
				// A null callback is reported through TaskErrorLogUtils instead of MoMoLog.
				TaskErrorLogUtils.getInstance().taskCallBackNullLog("getBindGuestTokenCallBack", "GetBindGuestTokenTask");
			}
	    }

	    @Override
	    protected void onTaskFinish() {

	    }

	    protected String fetchToken(Object... params) throws MDKException {
	    	// The MDKPersional is never filled on this path, so success always delivers an empty
	    	// object next to the token.
	    	persional = new MDKPersional();
	    	String token =  fetchGuestToken(session);
	    	MoMoLog.i("token ========="+token);
			return token;
	    }
	    
	    
	    protected void deliverToken(String token) {
    		if (callBack != null) {
    			callBack.doSucess(persional,token);
			}else {
				TaskErrorLogUtils.getInstance().taskCallBackNullLog("getBindGuestTokenCallBack", "GetBindGuestTokenTask");
			}
	        
	    }
	   
	}
	
	
	 /**
     * 调用account/thirdBindGuest接口，获取游客绑定token
     * 
     * @param session 
     * @return token
     * @throws MDKException 
     */
    private String fetchGuestToken(String session) throws MDKException {
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
    	map.put("ua", SDKKit.defaultkit().getUserAgentStr());
    	map.put("session", session);
       
        String resultJsonStr = this.doPost(GAMEAPIURL+"/2/account/thirdBindGuest", map);
        try {
        	JSONObject jsonobject = new JSONObject(resultJsonStr);
        	JSONObject jsonData = jsonobject.getJSONObject("data");
        	// The token is required; a missing "data" or "token" becomes CLIENT_JSONFORMAT.
        	String token = jsonData.getString("token");
            return token;
        } catch (JSONException e) {
        	MoMoLog.d("getMomoToken=40104");
        	MoMoLog.d("getMomoTokenJSON数据解析失败");
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }
       
    }
    
    
    
    public void getDropzoneSwitchInfo( Context context,HttpCallBack<Object> dropzoneCallBack){
        new DropzoneTask(context,dropzoneCallBack).executeTaskPool();
    }
    
    
    
    /**
     * Fetches the dropzone info and delivers the server's data object as a JSON string.
     */
    private class DropzoneTask extends BaseTask {
        
        HttpCallBack<Object> callBack = null;
        
        Map<String, String> resultMap = null;
        
        public DropzoneTask(Context context, HttpCallBack<Object> dropzoneCallBack) {
            super(context);
            callBack = dropzoneCallBack;
        }

        @Override
        protected Void executeTask(Object... params) throws Exception {
            return fetchDropzone(params);
        }

        @Override
        protected void onTaskSuccess(Object result) {
            deliverDropzone((Void) result);
        }

        @Override
        protected void onTaskError(Exception e) {
            // Every failure reaches the callback as 40201. The token-error codes are tested, but
            // no auth is cleared for them, unlike in LoginTask.
            if (e != null && e instanceof MDKException) {
                MDKException mdkException = (MDKException) e;
                if (mdkException.getErrorCode() == MDKError.SERVER_TOKEN_EXPIRED ||mdkException.getErrorCode() == MDKError.SERVER_TOKEN_INVALIDATE
                        || mdkException.getErrorCode() == MDKError.SERVER_REMOVE_AUTH) {
                   
                }
                
                if (callBack != null) {
                    callBack.doFailure(e, 40201);
                } else {
                    MoMoLog.i("loginListener 为null");
                }
            } else {
                e.printStackTrace();
                
                if (callBack != null) {
                    callBack.doFailure(new MDKException(e), 40201);
                } else {
                    MoMoLog.i("loginListener 为null");
                }
            }
        }

       
        protected Void fetchDropzone(Object... params) throws MDKException {
            resultMap = new HashMap<String, String>();
            // The outer-class qualifier is required: this inner method's own name hides the outer
            // fetchDropzone(Map), so an unqualified call would not resolve to it.
            LoginHttpManager.this.fetchDropzone(resultMap);
            return null;
        }
        
        
        protected void deliverDropzone(Void result) {
            if (callBack != null) {
               String dropzone_info = resultMap.get("dropzone_info");
               // A new placeholder Object is passed as data; the payload is the string in the
               // second argument.
               callBack.doSucess(new Object(), dropzone_info);
            } else {
                MoMoLog.i("loginListener 为null");
            }
            
           
        }
    }
    
    /**
     * 调用user/dropzone接口，获取悬浮窗信息
     * 
     * @param resultMap 返回结果
     * @throws MDKException 
     */
    private void fetchDropzone(Map<String, String> resultMap) throws MDKException {
    	Map<String, String> map = new HashMap<String, String>();
    	
       
        // No parameters of its own; the request relies on doPostWithToken alone.
        String resultString = doPostWithToken(GAMEAPIURL+"/2/user/dropzone", map);
        
        
        try {
            JSONObject resultJson = new JSONObject(resultString);
            MoMoLog.json(resultJson.toString());
            JSONObject datajsonObject = resultJson.getJSONObject("data");
            
            // The whole data object is re-serialized to a string, so callers get every field the
            // server sent without this class parsing any of it.
            resultMap.put("dropzone_info", datajsonObject.toString());
            MoMoLog.i("==== 悬浮窗json对象 ========"+datajsonObject.toString());
            
        } catch (JSONException e) {
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }
    }
    
    /**
     * Device-based login through verifyLogin. On success it sets the login flag but, unlike
     * MMbaseLoginTask, does not store any auth token.
     */
    private class LoginTask extends BaseTask {
        
        HttpCallBack<MDKPersional> callBack = null;
        MDKPersional persional = null;
        Map<String, String> resultMap = null;
        String loginType = null;
        public LoginTask(Context context,String loginType, HttpCallBack<MDKPersional> mdkmoHttpCallBack) {
            super(context);
            this.loginType = loginType;
            this.callBack = mdkmoHttpCallBack;
        }

        
        @Override
        protected void onPreTask() {
        }

        @Override
        protected Void executeTask(Object... params) throws Exception {
            return fetchLogin(params);
        }

        @Override
        protected void onTaskSuccess(Object loginResult) {
            onLoginFinished((Void) loginResult);
        }

        @Override
        protected void onTaskError(Exception e) {
            if (e != null && e instanceof MDKException) {
                MDKException mdkException = (MDKException) e;
                // Same handling as MMbaseLoginTask: the three token-error codes clear stored auth,
                // and the callback always gets 40201.
                if (mdkException.getErrorCode() == MDKError.SERVER_TOKEN_EXPIRED || mdkException.getErrorCode() == MDKError.SERVER_TOKEN_INVALIDATE
                        || mdkException.getErrorCode() == MDKError.SERVER_REMOVE_AUTH) {
                    MDKAuthentication.defaultAuthentication().clearAuth();
                }
                
                
                if (callBack != null) {
                    callBack.doFailure(e, 40201);
                } else {
                    MoMoLog.i("loginListener 为null");
                }
            } else {
                e.printStackTrace();
                
                if (callBack != null) {
                    callBack.doFailure(new MDKException(e), 40201);
                } else {
                    MoMoLog.i("loginListener 为null");
                }
            }
            MoMoLog.i("登录失败");
        }

        @Override
        protected void onTaskFinish() {
        }

        protected Void fetchLogin(Object... params) throws MDKException {
            persional = new MDKPersional();
            resultMap = new HashMap<String, String>();
            MoMoLog.i("异步任务进行登录");
            // Fills persional and resultMap["vtoken"], or throws before onLoginFinished can read
            // them.
            verifyLogin(persional,loginType, resultMap);
            return null;
        }
        
        protected void onLoginFinished(Void loginResult) {
            if (callBack != null) {
                String loginCode = resultMap.get("vtoken");
                  
                // isLogin is set only when a callback exists, as in the uid login path.
                MDKMomo.defaultMDKMomo().isLogin = true;
                callBack.doSucess(persional,loginCode);
               
            } else {
                MoMoLog.i("loginListener 为null");
            }
            //下载 lua文件
            new DownloadLuaScriptHttpManager().getDownloadLuaSciruptUrl(getContext());
        }
    }


	/**
	 * Binds using an SSO token. The gender returned by fetchBindProfile is passed through the task
	 * result rather than read from a field.
	 */
	private class BindTask extends BaseTask {
	    
	    HttpCallBack<MDKPersional> callBack = null;
	    MDKPersional persional = null;
	    String ssoToken = null;
	    String sex = null;
	    
	    public BindTask(Context context,String sso_token, HttpCallBack<MDKPersional> bindCallBack) {
	        super(context);
	        this.callBack = bindCallBack;
	        this.ssoToken = sso_token;
	    }

	    @Override
	    protected void onPreTask() {
	    }

	    @Override
	    protected String executeTask(Object... params) throws Exception {
	        return fetchBind(params);
	    }

	    @Override
	    protected void onTaskSuccess(Object sex) {
	        deliverBind((String) sex);
	    }

	    @Override
	    protected void onTaskError(Exception e) {
	    	// Logs e.getMessage() before the type check, so this line needs e to be non-null.
	    	MoMoLog.i("bind======="+"error"+e.getMessage());
	    	if (e != null && e instanceof MDKException) {
				MDKException mdkException = (MDKException) e;
				// Passes the exception's own error code, for example CLIENT_JSONFORMAT on a parse
				// failure, rather than 40201.
				callBack.doFailure(mdkException, mdkException.getErrorCode());
			}else {
				callBack.doFailure(new MDKException(e), 40201);
			}
	    	
	    }

	    @Override
	    protected void onTaskFinish() {

	    }

	    protected String fetchBind(Object... params) throws MDKException {
	        persional = new MDKPersional();
	        // Also stored in the sex field, but deliverBind uses the value passed in from
	        // onTaskSuccess.
	        sex = fetchBindProfile(persional,ssoToken);
	        MoMoLog.i("sex ========="+sex);
			return sex;
	    }
	    
	    
	    protected void deliverBind(String sex) {
	    	MoMoLog.i("bind======="+"dosuccess");
	        // persional is the profile filled by fetchBindProfile during execution.
	        callBack.doSucess(persional,sex);
	    }
	   
	}
}
