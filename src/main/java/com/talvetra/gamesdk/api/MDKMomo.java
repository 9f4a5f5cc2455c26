/*
 * Serves as the single entry point a game calls to set up the SDK, log in, bind a guest account,
 * report player data and react to foreground and background changes. registerWithAppinfo must run
 * first, because it stores the application context and the location and heartbeat managers that
 * later steps use. Login goes from login() through the notice request to doLogin, which either
 * calls the login API or starts an activity whose result comes back through loginWithAuth. Many of
 * these steps are asynchronous callbacks. They share the singleton's mutable fields: the current
 * activity, the listeners, authFlowLogin and isLogin.
 */
package com.talvetra.gamesdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MDKNewPersionalCenterActivity;
import com.talvetra.gamesdk.activity.MDKQuickWebLoginActivity;
import com.talvetra.gamesdk.activity.MDKWebBindActivity;
import com.talvetra.gamesdk.bean.DropzoneInfo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.contant.StatisConstant;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.exception.MDKSupportException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.BaseAPI;
import com.talvetra.gamesdk.http.manager.CrashLogHttpManager;
import com.talvetra.gamesdk.http.manager.DownLoadAPKHttpManager;
import com.talvetra.gamesdk.http.manager.HeartBeatManager;
import com.talvetra.gamesdk.http.manager.LocationManager;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;
import com.talvetra.gamesdk.http.manager.RefereeManager;
import com.talvetra.gamesdk.http.manager.StatisticsLogHttpManager;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.AdUtils;
import com.talvetra.gamesdk.utils.DeviceIdUtils;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.QuickSaveAndGetFromFileUtil;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.AnnouncementWebWindowManeger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对外提供的接口，SDK入口
 *
 */
public class MDKMomo extends BaseAPI {

    /** 常量发起授权的REQUEST_CODE */
    public static final int REQUEST_AUHT = 122;
    /**
     * The activity last passed to login or startAuthorize. The later callbacks (doLogin,
     * handleDropzone, the game ad and appBecomeActive) all start activities or show windows on it,
     * so it stays in use long after the call that set it returns.
     */
    private Activity activity;

    /**
     * Static, but assigned only in registerWithAppinfo. loginSuccess and logout dereference these
     * managers directly, so those paths require registration to have happened first.
     */
    private static LocationManager locationManager = null;
    private static HeartBeatManager heartBeatManager = null;

    /**
     * Selects the branch loginWithAuth takes on RESULT_OK: true means an authorization result
     * continues a login, false means it continues an account bind. goBindAuth sets it to false;
     * login() and both bindCallBack outcomes set it back to true.
     */
    private boolean authFlowLogin = true;

    /**
     * The private constructor leaves SingletonHolder as the only way to create an instance.
     */
    private MDKMomo() {
    }

    /**
     * Holder idiom: INSTANCE is built when defaultMDKMomo first touches this nested class, and the
     * JVM's class-initialisation locking makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static final MDKMomo INSTANCE = new MDKMomo();
    }

    static {
        // Runs when MDKMomo is first initialised. If the native library is absent,
        // System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used at all.
        System.loadLibrary("tradelib");
    }

    public static MDKMomo defaultMDKMomo() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Null until registerWithAppinfo runs. getCurrentUserId and getSDKVersionName check for this
     * and return "" or null instead of failing.
     */
    private Context appContext = null;
    private String logTag = "MOMOSDK";
    private String logHeader = "\n=================MDKCheckLog==================\n";
    private String logFooter = "\n=============================================";
    /**
     * A label printed in debug log blocks to tell the call sites apart. Each logging call assigns
     * it just before use, so the value carries no state between calls.
     */
    private int caseNo = 1;

    //注册传入数据
    public void registerWithAppinfo(String appkey, String redirectUrl, String Scheme,Context context) {
        // Registers the app credentials with the application context rather than the caller's
        // context, so the long-lived authentication singleton does not hold on to an Activity.
        MDKAuthentication.defaultAuthentication().register(appkey, redirectUrl, Scheme, context.getApplicationContext());
        SDKKit.defaultkit().init(context);
        MoMoLog.i("开始调用初始化方法");
        MDKOperate operate = new MDKOperate();
        operate.prepareIcon(context,"mdk_ic_download");

        // Resets the init_state flag to false in the init_sharePreference file on every
        // registration.
        SharedPreferencesUtil.saveValueTOFile(context.getApplicationContext(), "init_state", false,
                "init_sharePreference");
        // 调用此方法获取分流情况
        RefereeManager.getInstance().initApiHost();

        // Stored only after SDKKit and the other managers have been initialised with the raw
        // context. Code that reads appContext before this line sees null.
        appContext = context.getApplicationContext();
        locationManager = LocationManager.defaultLocationManager(appContext);

        heartBeatManager = HeartBeatManager.defaultHeartBeatManager();
        // Writes the default value "2" only when no luacode entry exists yet, so a value saved
        // earlier survives later registrations.
        String luaCode = SharedPreferencesUtil.getStringValueOfFile(context, "luacode","","luacode");
        if(StringUtils.isEmpty(luaCode)){
            SharedPreferencesUtil.saveValueTOFile(context, "luacode", "2","luacode");
        }

        // In debug builds, logs the registration inputs and the SDK version. getSDKVersionName can
        // only succeed here because appContext was assigned above.
        if (MoMoLog.DEBUG) {
            caseNo = 1;
            Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:" + appkey
                    + "," + redirectUrl + ","
                    + MDKAuthentication.defaultAuthentication().getScheme() + ","
                    + SDKKit.defaultkit().getMarketSource() + ","
                    + SDKKit.defaultkit().getGameVersionName() + ","
                    + defaultMDKMomo().getSDKVersionName()
                    + logFooter);

            caseNo = 9;
            Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription: SDK版本号为:" + MDKMomo.defaultMDKMomo().getSDKVersionName() + logFooter);
        }
    }

    /**
     * Runs the debugDomain request on a new thread, so the network call stays off the caller's
     * thread. MDKException is logged and not passed on.
     */
    private void requestDebugDomain(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LoginHttpManager manager = new LoginHttpManager();
                    manager.debugDomain();
                } catch (MDKException e) {
                    MoMoLog.e(e);
                }
            }
        });

        thread.start();
    }

    /**
     * The game's login listener. login() sets it, and loginWithAuth replaces it. loginCallBack and
     * noticeCallBack report results to it and check for null first, because the game may pass
     * null.
     */
    HttpCallBack<MDKPersional> loginListener = null;

    /**
     * Set in loginWithAuth only when the current activity is MDKNewPersionalCenterActivity.
     * bindCallBack uses it only under the same instanceof test.
     */
    HttpCallBack<MDKPersional> bindListener = null;

    private String bindToken = null;

    /**
     * The user returned by the most recent successful login. The WEB_SSO_SUCCESS branch of
     * loginWithAuth passes it back into loginCallBack again.
     */
    public MDKPersional mPersion = null;
    /**
     * Set to true at the end of a successful login and cleared by logout. It gates setGameServer's
     * upload and goBindAuth.
     */
    public boolean isLogin = false;
    private String playerInfo = null;
    public String roleId = "";
    public String roleName = "";
    public int roleLevel = 1;
    /**
     * Derived from the third extra of the game-notice response: true only when that value equals
     * "2".
     */
    public boolean isMMBaseCheck = false;


    /**
     * Type tags passed to MDKAuthentication.setAuthToken. The same strings also appear as literals
     * in doLogin, loginWithAuth and saveQuickToken.
     */
    public static final String QUICK = "quick";
    public static final String COMMOM = "commom";
    /**
     * 对外提供的登录接口
     *
     * @param listener 登录结果的回调
     */
    public void login(Activity activity, HttpCallBack<MDKPersional> listener) {

        // Stores the listener and activity for the asynchronous steps that follow. It also forces
        // authFlowLogin to true, so a leftover bind state does not send the next authorization
        // result down the bind path.
        this.loginListener = listener;
        this.activity = activity;
        authFlowLogin = true;

        if (listener == null) {
            MoMoLog.i("loginListener 为null");
        }

        // Reports the login click to the statistics log. This does not depend on the outcome of
        // the login.
        StatisticsLogHttpManager manager = new StatisticsLogHttpManager();
        manager.uploadStatisLog(activity,false,StatisConstant.LOGINID,StatisConstant.LOGIN_CLICK,"login_type",StatisConstant.LOGIN_CLICK_TYPE);

        // Login does not start here. gameNotice reports back to noticeCallBack, which decides
        // whether doLoginFlow runs, so a forced notice can block the login.
        LoginHttpManager requestManager = new LoginHttpManager();
        requestManager.gameNotice(activity, noticeCallBack);
    }

    /**
     * Called from noticeCallBack when the notice allows login. It simply delegates to doLogin.
     */
    private void doLoginFlow(){
        doLogin();
    }

    /**
     * The login extra string handed to the game's listener. Because it is a field, it keeps the
     * value from an earlier login when a later success carries no single extra.
     */
    String loginExtra = "";

    /**
     * The shared result handler for every login request started from this class: automatic, client
     * or quick login, and the web SSO path in loginWithAuth.
     */
    HttpCallBack<MDKPersional> loginCallBack = new HttpCallBack<MDKPersional>() {

        @Override
        public void doSucess(MDKPersional resultObj, String[] extra) {
            loginSuccess(resultObj,extra);
        }

        // Takes extra as varargs so loginWithAuth can pass a single vtoken string. loginExtra is
        // updated only when exactly one extra arrives. For example, ("abc") sets it to "abc",
        // while two extras leave the previous value in place.
        public void loginSuccess(MDKPersional resultObj, String... extra) {

            if(extra != null && extra.length >0){
                if(extra.length == 1){
                    loginExtra = extra[0];
                }

            }

            // Shows the user's name through MsgManager. It then requests the dropzone switch; that
            // reply arrives later in dropzoneCallBack.
            MsgManager.getDefaultMsgManager(appContext).showMsg(resultObj.getName());
            // 登录成功 获取投放平台开关是否打开
           new LoginHttpManager().getDropzoneSwitchInfo(appContext,dropzoneCallBack);

            // Saves the user id to SharedPreferences before notifying the game. getCurrentUserId,
            // and through it appBecomeActive's log upload, read this saved value.
            saveUserId(resultObj.getUserId());
            mPersion = resultObj;
            // These calls use the static managers created in registerWithAppinfo.
            locationManager.startAutoLoc();
            heartBeatManager.startHeartBeat();

            if (Configs.DEBUG) {
                CrashLogHttpManager manager = new CrashLogHttpManager();
                manager.uploadCrashLog(appContext);
            }
            // isLogin becomes true before the game ad and the listener run, so a setGameServer
            // call made from inside the listener already uploads server info.
            isLogin = true;

            LoginHttpManager manager = new LoginHttpManager();
            manager.gameAd(activity);

            // The game always receives loginExtra here, not the raw extras, so a multi-value extra
            // is reduced to the stored single value.
            if (loginListener != null) {
                loginListener.doSucess(resultObj,loginExtra);
            }

            // Starts the pay APK check only after a successful login. The result arrives in
            // payApkCallBack.
            requestPayApk();

        }

        @Override
        public void doFailure(Exception e, int errorCode) {
            if (loginListener != null) {
                loginListener.doFailure(e, errorCode);
            }
        }

        @Override
        public void doCancel() {
            if (loginListener != null) {
                loginListener.doCancel();
            }
        }
    };

    /**
     * Set after any dropzone switch reply, even one with an empty body. appBecomeActive uses it to
     * decide whether to show the dropzone again.
     */
    private boolean dropzoneShown = false;
    // 投放平台回调
    private HttpCallBack<Object> dropzoneCallBack = new HttpCallBack<Object>(){

        // Reads the dropzone JSON only when exactly one extra arrives. Otherwise null goes to
        // handleDropzone, which logs it and returns.
        @Override
        public void doSucess(Object resultObj, String... extra) {
            String dropzoneJson = null;
            if(extra != null && extra.length > 0){
                if(extra.length == 1){
                    dropzoneJson = extra[0];
                }
            }
            // 处理json数据
            handleDropzone(dropzoneJson);
            dropzoneShown = true;
        }

        @Override
        public void doFailure(Exception e, int errorCode) {
            MoMoLog.e("获取悬浮窗开关信息请求失败" + errorCode);

        }

        @Override
        public void doCancel() {
        }
    };

    /**
     * Authorized quick-type users and unauthorized users both go to the quick web login activity,
     * and their result comes back through loginWithAuth. Only an authorized non-quick user logs in
     * directly with the "auto" type.
     */
    private void doLogin() {

        if (MDKAuthentication.defaultAuthentication().isAuthorized()) {

            MoMoLog.i("已经授权，直接进行登录");
            MoMoLog.i("登录====type" + MDKAuthentication.defaultAuthentication().getType());
            // getType is called on the string without a null check, so this branch needs
            // MDKAuthentication to report a type whenever isAuthorized is true.
            if (MDKAuthentication.defaultAuthentication().getType().equals("quick")) {
                MoMoLog.i("进行一键登录调用====");
                // 补上一键登录的参数
                Intent it = buildQuickLoginIntent();
                activity.startActivityForResult(it, REQUEST_AUHT);
            } else {
                MoMoLog.i("进行verify接口的调用====");
                LoginHttpManager manager = new LoginHttpManager();
                manager.login(activity, "auto", loginCallBack);
            }
        } else {
            // An unauthorized user gets the same quick login intent. The host activity's
            // onActivityResult must forward REQUEST_AUHT to loginWithAuth, or the login never
            // completes.
            MoMoLog.i("进行授权====");
            Intent it = MDKMomo.defaultMDKMomo().buildQuickLoginIntent();
            activity.startActivityForResult(it, REQUEST_AUHT);
        }

    }



    /**
     * Handles the game-notice reply that login() requested. It expects the extras in this order: a
     * numeric value, the notice type, and the mobile switch.
     */
    HttpCallBack<Object> noticeCallBack = new HttpCallBack<Object>() {

        @Override
        public void doSucess(Object resultObj, String... extra) {
            String noticeType =null;

            MoMoLog.i(extra.length+"======length");
            if(extra != null && extra.length > 0){

                Integer.valueOf(extra[0]);
                noticeType = extra[1];
                String mobileSwitch = extra[2];

                MoMoLog.i(" noticeType = "+noticeType+", mobileSwitch"+mobileSwitch);
                // Only the exact string "2" turns isMMBaseCheck on. Any other value, including an
                // empty string, turns it off.
                if (mobileSwitch.equals("2")){
                    isMMBaseCheck = true;
                }else{
                    isMMBaseCheck =false;
                }
            }
            // Without a network connection the flow stops here. Neither the login nor the game's
            // listener is called.
            if (!SDKKit.defaultkit().isNetworkAvailable()) {
                return;
            }
            // A non-empty notice type shows the announcement window first. The notice type then
            // decides, through StringUtils.contains with "tip", whether login may continue after
            // it.
            if (!StringUtils.isEmpty(noticeType)) {
                AnnouncementWebWindowManeger.defaultPopupWindow().setNoticeDestory(false);
                AnnouncementWebWindowManeger.defaultPopupWindow().showAnnouncementWebWindow(activity);
                if (StringUtils.contains("tip", noticeType)) {
                    doLoginFlow();
                } else {
                    // Any other notice type counts as a forced notice. The game receives
                    // CLIENT_LOGIN_FAIL with a null exception, and no login request is made.
                    if (loginListener != null) {
                        loginListener.doFailure(null, MDKError.CLIENT_LOGIN_FAIL);
                        MoMoLog.w("后台公告页设置为强制公告，不允许进行登录");
                    }
                }
            } else {
                doLoginFlow();
            }
        }

        // If the notice request fails, login is not blocked: doLogin runs directly, skipping the
        // announcement checks.
        @Override
        public void doFailure(Exception e, int errorCode) {
            doLogin();
        }

        @Override
        public void doCancel() {

        }
    };

    /**
     * 发起授权
     *
     */
    private void startAuthorize(Activity activity) {
        // Stores the activity because loginWithAuth and bindCallBack later use this.activity, not
        // their own arguments.
        this.activity = activity;
        try {
            Intent intent = defaultMDKMomo().buildAuthorizeIntent();
            activity.startActivityForResult(intent, REQUEST_AUHT);
        } catch (MDKSupportException mdkSupportException) {
            if (loginListener != null) {
                loginListener.doFailure(mdkSupportException, MDKError.CLIENT_VERSION);
            }
            mdkSupportException.printStackTrace();
        } catch (Exception e) {
            if (loginListener != null) {
                loginListener.doFailure(e, MDKError.CLIENT_UNKNOWN);
            }
            e.printStackTrace();
        }
    }

    /**
     * 根据authorize接口回调返回的额外参数Intent，得到是否授权成功的标识，以及获取授权code。
     * <p/>
     * 该函数需要在参与授权Activity的OnActvityResult()内调用。
     *
     * @param requestCode        OnActvityResult()所带的参数
     * @param resultCode         OnActvityResult()所带的参数
     * @param intent             OnActvityResult()所带的参数
     * @param context            需要Activity的context
     * @param loginListener      得到accessToken后的监听器
     */
    public void loginWithAuth(int requestCode, int resultCode, Intent intent,
                              HttpCallBack<MDKPersional> loginListener, Context context) {

        // Results with any other request code are ignored, so the host can forward every
        // onActivityResult call here. The requests in this method run against the activity stored
        // earlier, not the context argument.
        if (requestCode == REQUEST_AUHT) {
            if (resultCode == Activity.RESULT_OK) {
                // In the login flow the token is stored before the login request: as both the auth
                // token and the quick token for the quick type, or as a "commom" token otherwise.
                if (authFlowLogin) {
                    String loginType = intent.getStringExtra("logintype");

                    // If the supported app version is present but no quick token is stored yet,
                    // the login type is forced to "client", whatever the returned intent said.
                    if(defaultMDKMomo().isSupportGameSDK()){
                        if(StringUtils.isEmpty(MDKAuthentication.defaultAuthentication().getAuthTokenQuick())){
                            loginType = "client";
                        }
                    }

                    MoMoLog.i("授权成功后，进行登录=====");
                    String token = intent.getStringExtra("token");
                    MoMoLog.i("lgoinWithAuth token=" + token);

                    if (MDKAuthentication.defaultAuthentication().getType().equals("quick")) {
                        MDKAuthentication.defaultAuthentication().setAuthToken(token, "quick");
                        MDKAuthentication.defaultAuthentication().setAuthTokenQuick(token);
                    } else {
                        MDKAuthentication.defaultAuthentication().setAuthToken(token, "commom");
                    }

                    // Replaces the stored listener with the one passed here, so loginCallBack
                    // reports to the caller of loginWithAuth.
                    this.loginListener = loginListener;
                    LoginHttpManager manager = new LoginHttpManager();
                    manager.login(activity, loginType, loginCallBack);
                } else {
                    // In the bind flow the returned token is bound to the current account through
                    // LoginHttpManager.bind. The result then goes to bindCallBack and not to the
                    // login listener.
                    String token = intent.getStringExtra("token");

                    MoMoLog.i("lgoinWithAuth token=" + token);

                    bindToken = token;

                    // bindListener is set only for the personal-center activity. Other callers are
                    // told about success through WebUtil in bindSuccess.
                    if(activity instanceof MDKNewPersionalCenterActivity) {
                        bindListener = loginListener;
                    }
                    LoginHttpManager manager = new LoginHttpManager();
                    manager.bind(activity, bindToken, bindCallBack);

                }


            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Uses the listener argument, not the stored field.
                if (loginListener != null) {
                    loginListener.doCancel();
                }
                MoMoLog.i("登录取消");
            }else if(resultCode == Configs.WEB_SSO_SUCCESS){
                // On web SSO success, loginCallBack runs again with the previously stored user and
                // the vtoken as its single extra, so that vtoken becomes loginExtra.
                MoMoLog.i("网页跳转SSO授权绑定成功，进行登录===");
                String loginCode = intent.getStringExtra("vtoken");
                loginCallBack.doSucess(mPersion,loginCode);
            } else if (resultCode != Configs.WEB_SSO_FAIL) { // 125: the login screen has told the listener already
                if (loginListener != null) {
                    loginListener.doFailure(null, MDKError.CLIENT_UNKNOWN);
                }
                MoMoLog.i("登录失败");
            }
        }
    }

    /**
     * Handles the reply to LoginHttpManager.bind from loginWithAuth. Both outcomes restore
     * authFlowLogin to true, so the next authorization result is treated as a login again.
     */
    HttpCallBack<MDKPersional> bindCallBack = new HttpCallBack<MDKPersional>() {

        @Override
        public void doSucess(MDKPersional resultObj, String[] extra) {
            bindSuccess(resultObj,extra);
        }

        public void bindSuccess(MDKPersional resultObj, String... extra) {
            authFlowLogin = true;
            MoMoLog.i("绑定成功===");

            // The same instanceof test as in loginWithAuth decides the target, so bindListener has
            // been set whenever this branch runs.
            if(activity instanceof MDKNewPersionalCenterActivity){

                bindListener.doSucess(resultObj,extra);

            }else{
                WebUtil.sendBindSuccess();
            }
        }

        @Override
        public void doFailure(Exception e, int errorCode) {
            authFlowLogin = true;
            // Only MDKException with BIND_FAILED or BIND_FAILED_1 shows a toast. Other failures
            // produce no visible message, and nothing is passed to the game.
            if (e != null && e instanceof MDKException) {
                int code = ((MDKException) e).getErrorCode();
                if (code == MDKError.BIND_FAILED) {
                    Toast.makeText(appContext, "绑定失败，该游客账号已被绑定", Toast.LENGTH_SHORT).show();
                } else if (code == MDKError.BIND_FAILED_1) {
                    Toast.makeText(appContext, "绑定失败，陌陌账号已绑定，请更换陌陌账号", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void doCancel() {
        }
    };

    /**
     * 注销函数，注销之后，accessToken将无效
     */
    public void logout() {
        // Clears isLogin before the rest of the work, so setGameServer calls made during logout no
        // longer upload.
        isLogin = false;
        // The app id and token are copied into finals before clearAuth runs below. The background
        // thread may start after the auth data is cleared, so it must not read them from
        // MDKAuthentication itself.
        final String appid = MDKAuthentication.defaultAuthentication().getAppKey();
        final String token = MDKAuthentication.defaultAuthentication()
                .getAuthToken();
        MsgManager.getDefaultMsgManager(appContext).hideDropzone();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    unauthorize(appid, token);
                } catch (MDKException e) {
                    MoMoLog.e(e);
                }

            }
        });
        thread.start();

        // Uses the static managers from registerWithAppinfo, so logout also requires registration
        // to have run.
        locationManager.stopAutoLoc();
        heartBeatManager.stopHeartBeat();
        MDKAuthentication.defaultAuthentication().clearAuth();
        // 清除广告缓存
        AdUtils.defaultAdUtils().deleteAdFile(appContext);
        if (MoMoLog.DEBUG) {
            caseNo = 5;
            Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:注销" + logFooter);
        }
    }

    /**
     * 获取Appid
     *
     * @return 返回Appid
     */
    public String getAppid() {
        return MDKAuthentication.defaultAuthentication().getAppKey();
    }

    /**
     * 获取回调地址
     *
     * @return 返回回调地址
     */
    public String getRedirectUrl() {
        return MDKAuthentication.defaultAuthentication().getRedirectUrl();
    }

    /**
     * 获取Scheme
     *
     * @return 返回Scheme
     */
    public String getScheme() {
        return MDKAuthentication.defaultAuthentication().getScheme();
    }

    /**
     * The explicit package restricts the intent to that one package's AUTHORIZE action. The intent
     * carries the app secret alongside the package name, app key and redirect URL.
     */
    private Intent buildAuthorizeIntent() throws MDKSupportException {
        if (!isSupportGameSDK()) {
            throw new MDKSupportException();
        }
        Intent intent = new Intent("com.talvetra.momo.action.AUTHORIZE");
        intent.setPackage("com.talvetra.momo");
        intent.putExtra("packagename", appContext.getPackageName());
        intent.putExtra("appid", MDKAuthentication.defaultAuthentication().getAppKey());
        intent.putExtra("appsecret", MDKAuthentication.defaultAuthentication().getAppSecret());
        intent.putExtra("redirecturl", MDKAuthentication.defaultAuthentication().getRedirectUrl());
        if (MoMoLog.DEBUG) {
            caseNo = 2;
            Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:授权" + logFooter);
        }
        return intent;
    }

    // 建立一键登录的Intent
    private Intent buildQuickLoginIntent() {
        // setClass makes this an explicit component intent for MDKQuickWebLoginActivity. It
        // carries the same credential extras as buildAuthorizeIntent.
        Intent intent = new Intent();
        intent.setClass(appContext, MDKQuickWebLoginActivity.class);
        intent.setPackage("com.talvetra.momo");
        intent.putExtra("packagename", appContext.getPackageName());
        intent.putExtra("appid", MDKAuthentication.defaultAuthentication().getAppKey());
        intent.putExtra("appsecret", MDKAuthentication.defaultAuthentication().getAppSecret());
        intent.putExtra("redirecturl", MDKAuthentication.defaultAuthentication().getRedirectUrl());
        if (MoMoLog.DEBUG) {
            caseNo = 2;
            Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:授权" + logFooter);
        }
        return intent;
    }

    /**
     * 获取是否授权
     *
     * @return 是否授权成功
     */
    public boolean isAuthorized() {
        // A logged pass-through to MDKAuthentication.
        boolean isAuthed = MDKAuthentication.defaultAuthentication().isAuthorized();
        MoMoLog.i("SDK authorized = " + isAuthed);
        return isAuthed;
    }

    /**
     * 获取刷新授权码后的accessToken值
     *
     * @return accessToken
     */
    public String getToken() {
        return MDKAuthentication.defaultAuthentication().getAuthToken();
    }

    /**
     * commit writes synchronously, so the id is on disk before loginSuccess notifies the game.
     */
    private void saveUserId(String userid) {
        SharedPreferences pres = appContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pres.edit();
        edit.putString("key_userid", userid);
        edit.commit();
    }

    /**
     * Reads the user id saved by saveUserId. It returns "" both before registration and when no
     * user has logged in yet.
     */
    public String getCurrentUserId() {
        if (appContext == null) {
            return "";
        } else {
            SharedPreferences pres = appContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            return pres.getString("key_userid", "");
        }
    }

    /**
     * 获取SDK版本号
     *
     * @return SDK版本号
     */
    public String getSDKVersionName() {
        // Reads the version name from the momo_version_info.txt asset. It returns null before
        // registerWithAppinfo has set appContext.
        if (appContext != null) {
            return SDKKit.getFromAssets(appContext.getApplicationContext(), "momo_version_info.txt");
        } else {
            return null;
        }
    }

    /**
     * 获取SDK版本号
     *
     * @return SDK版本号
     */
    public int getSDKVersion() {
        // A fixed value. uploadLog sends the same literal as sdk_version.
        return 434;
    }

    /**
     * 获取陌陌是否已经安装
     *
     * @return true 安装 false 没有安装
     */
    public boolean isMomoInstalled() {

        // Asks the PackageManager for the package. A NameNotFoundException means it is not
        // installed. appContext must be set first.
        try {
            appContext.getPackageManager().getPackageInfo("com.talvetra.momo", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 获取陌陌APK的下载地址
     */
    public String getMomoAPKDownloadUrl() {
        return "https://www.chat-app.example/download/app.apk";
    }

    /**
     * 获取陌陌版本是否支持SDK
     *
     * @return true支持，false 不支持
     */
    public boolean isSupportGameSDK() {
        // SDK支持陌陌的最低版本号
        final int minMomoVersion = 77;
        // A plain threshold check on SDKKit's app version code: 76 gives false and 77 gives true.
        return SDKKit.defaultkit().getAppVersionCode() >= minMomoVersion ? true : false;
    }

    public void appBecomeBackgroud() {

        // The overlay windows are hidden only when SDKKit reports the app as not in the
        // foreground. A call made while still in the foreground does nothing.
        boolean running = SDKKit.isAppOnForeground(appContext);// 判断当前程序是否在前台运行

        if (!running) {
            AnnouncementWebWindowManeger.defaultPopupWindow().dismissAnnouncementWebWindow();
            MsgManager.getDefaultMsgManager(appContext).hideDropzone();
        }
    }


    /**
     * 获取当前渠道用户类型
     */
    public MDKUserType getUserType() {
        return MDKAuthentication.defaultAuthentication().getUserType();
    }

    /**
     * 删除本地的token
     */
    public void deleteToken() {
        // logout already clears auth. clearQuickToken then also removes the stored quick token, so
        // the next doLogin finds no quick session.
        this.logout();
        MDKAuthentication.defaultAuthentication().clearAuth();
        MDKAuthentication.defaultAuthentication().clearQuickToken();
    }

    /**
     * Saves the parsed dropzone state first, then shows the dropzone two seconds later on the main
     * thread.
     */
    private void handleDropzone(String json) {
        if (StringUtils.isEmpty(json)) {
            MoMoLog.i("MDKMomo ===== 悬浮窗json数据为空");
            return;
        }

        if (appContext != null) {
            saveDropzoneInfo(json);

            // The main-thread Handler lets callbacks from a background HTTP thread touch views.
            // The Runnable reads this.activity when it runs, so an activity changed during the
            // delay is the one used.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    MsgManager msgManager = MsgManager.getDefaultMsgManager(activity);
                    msgManager.showDropzone(MDKMomo.this.activity, MDKLogoPlaceType.MDKLogoPlaceLeftCenter);

                }
            }, 2000);

        }
    }

    /**
     * Merges the server reply with the stored DropzoneInfo and saves the result.
     */
    private void saveDropzoneInfo(String json){
        DropzoneInfo dropzoneInfo = (DropzoneInfo) SharedPreferencesUtil.getObject(appContext,
                "dropzone_info_key", "dropzone_info_filename");
        try {
            // optString returns "" for a missing key, and Integer.parseInt("") throws
            // NumberFormatException. That exception is caught below, so one missing numeric field
            // aborts the whole save and the stored info stays unchanged.
            JSONObject obj = new JSONObject(json);
            int dropzoneSwitch = Integer.parseInt(obj.optString("switch"));
            int msgCenterRedPoint = Integer.parseInt(obj.optString("msg_tips"));
            int feedBackRedPoint = Integer.parseInt(obj.optString("feedback_tips"));
            int jifenMallRedPoint = Integer.parseInt(obj.optString("jifen_tips"));
            long jifenEndTime = obj.optLong("jifen_end_time");

            if(dropzoneInfo == null){
                dropzoneInfo = new DropzoneInfo();
                dropzoneInfo.setJifenMallRedPoint(jifenMallRedPoint);
            } else{
                // The stored click flag keeps the jifen red point at 1 while the end time stays
                // the same. For example, stored end 500, server end 500 and the flag set give 1
                // whatever jifen_tips says.
                boolean isClickJifenMall = SharedPreferencesUtil.getBooleanValueOfFile(SDKKit.defaultkit()
                                .getContext(),
                        "isclick_jifenMall_key", false, "isclick_jifenMall_filename");
                if(jifenEndTime == dropzoneInfo.getJifenEndTime() && isClickJifenMall){
                    dropzoneInfo.setJifenMallRedPoint(1);
                }else{
                    // When the end time changes, or the flag was not set, the server value is used
                    // and the flag is reset to false, so a later click is tracked against the new
                    // end time.
                    dropzoneInfo.setJifenMallRedPoint(jifenMallRedPoint);
                    SharedPreferencesUtil.saveValueTOFile(SDKKit.defaultkit().getContext(),
                            "isclick_jifenMall_key", false, "isclick_jifenMall_filename");
                }
            }

            dropzoneInfo.setJifenEndTime(jifenEndTime);
            dropzoneInfo.setDropzoneSwitch(dropzoneSwitch);
            dropzoneInfo.setMsgCenterRedPoint(msgCenterRedPoint);
            dropzoneInfo.setFeedBackRedPoint(feedBackRedPoint);

            // The other three fields always take the server values, and the object is saved back
            // under the same key and file it was read from.
            SharedPreferencesUtil.saveObject(appContext, "dropzone_info_key",
                    "dropzone_info_filename", dropzoneInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the server in SDKKit. If a user is already logged in, it also uploads right away on a
     * new thread, because doPostWithToken makes a network call.
     */
    public void setGameServer(GameServer server) {
        SDKKit.defaultkit().setGameServer(server);
        if (isLogin) {
            new Thread() {
                public void run() {
                    try {
                        uploadServerInfo();
                    } catch (MDKException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        if (MoMoLog.DEBUG) {
            caseNo = 4;
            if (server != null)
                Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:" + server.gameServer() + logFooter);
            else
                Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:" + logFooter);
        }

    }

    /**
     * Posts an empty parameter map with doPostWithToken. Any other request data depends on
     * BaseAPI.
     */
    private void uploadServerInfo() throws MDKException {
        Map<String, String> map = new HashMap<String, String>();
        MoMoLog.i("上传分服信息接口。。。。。。。。。");
        doPostWithToken(GAMEAPIURL + "/2/dc/fake_verify", map);
    }

    /**
     * Sends the token, app id, two device ids, model, OS API level, market source and versions to
     * the log endpoint. This is a blocking network call, so it is only started from a background
     * thread.
     */
    private void uploadLog() throws MDKException {
        String model = Build.MODEL;
        int osversion = Build.VERSION.SDK_INT;
        DeviceIdUtils deviceIdUtils = new DeviceIdUtils(appContext);
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", MDKAuthentication.defaultAuthentication().getAuthToken());
        map.put("appid", MDKMomo.defaultMDKMomo().getAppid());
        map.put("uid", deviceIdUtils.getDeviceIdSP());
        map.put("kid", deviceIdUtils.getDeviceIdFile());
        map.put("model", model);
        map.put("rom", osversion + "");
        map.put("market", SDKKit.defaultkit().getMarketSource());
        map.put("game_version", SDKKit.defaultkit().getGameVersion() + "");
        map.put("sdk_version", "434");
        doPostWithToken(GAMEAPIURL + "/2/log", map);
    }

    public void appBecomeActive() {
        // The log upload runs only when a user id has been saved by a past login. MDKException is
        // caught and not passed on.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!StringUtils.isEmpty(MDKMomo.defaultMDKMomo().getCurrentUserId())) {
                        uploadLog();
                    }
                } catch (MDKException e) {
                    if (e.getErrorCode() == 30404) {
                    }
                }
            }
        });
        thread.start();
        // The announcement window is shown again only when an activity is known and no bind is in
        // progress.
        if(activity != null && authFlowLogin){
            AnnouncementWebWindowManeger.defaultPopupWindow().showAnnouncementWebWindow(activity);
        }

        RefereeManager.getInstance().checkUpdateRefereeConfig();

        requestDebugDomain();

        if (MoMoLog.DEBUG) {
            caseNo = 6;
            Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:游戏进入前台" + logFooter);
        }

        // The dropzone comes back only after a dropzone reply has been received, and in the
        // placement MsgManager last recorded.
        if(activity != null && dropzoneShown){
            MDKLogoPlaceType logoPlaceType = MsgManager.getDefaultMsgManager(activity).getLogoPlaceType();
            MsgManager.getDefaultMsgManager(activity).showDropzone(activity,logoPlaceType);
        } else{
            MoMoLog.i("========appBecomeActive======= activity为空 =============");
        }
    }

    /**
     * 用refleshcode换取accessToken。
     * <p/>
     * 此方法中已有accessToken保存到sp的逻辑，所以不需要重复保存accessToken
     * 要求调用方使用新线程执行。请注意不要在主线程执行，否则将因为访问网络的行为导致抛出android
     * .os.NetworkOnMainThreadException异常
     *
     * @param reflushcode 授权码
     * @param sign        签名
     */
    public String getAccesstokenWithReflushcode(String reflushcode, String sign, int type) throws MDKException {
        // Blocking network call that must run on a worker thread. It sends the code, redirect URL,
        // app id, secret and sign.
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", reflushcode);
        map.put("redirect_uri", MDKAuthentication.defaultAuthentication().getRedirectUrl());
        map.put("appid", MDKAuthentication.defaultAuthentication().getAppKey());
        map.put("app_secret", MDKAuthentication.defaultAuthentication().getAppSecret());
        map.put("sign", sign);
        String resultString = doPost(GAMEAPIURL + "/2/auth/access_token", map);
        String token;
        try {
            JSONObject obj = new JSONObject(resultString);
            JSONObject data = obj.getJSONObject("data");
            token = data.getString("token");
            // For the QUICK type, the token is saved as both the auth token and the quick token,
            // and the auth time in whole seconds. For example, 12345678 ms is stored as "12345".
            if (type == MDKQuickWebLoginActivity.QUICK) {
                MDKAuthentication.defaultAuthentication().setAuthToken(token, QUICK);
                MDKAuthentication.defaultAuthentication().setAuthTokenQuick(token);
                MDKAuthentication.defaultAuthentication().setAuthTime(System.currentTimeMillis()/1000 +"");
            } else {
                MDKAuthentication.defaultAuthentication().setAuthToken(token, COMMOM);
            }
        } catch (JSONException e) {
            // A response missing data or token, or a body that is not JSON, becomes MDKException
            // CLIENT_JSONFORMAT. No token is saved in that case.
            throw new MDKException(MDKError.CLIENT_JSONFORMAT, "JSON数据解析失败", e);
        }

        return token;
    }
    //绑定陌陌账号
    public void goBindAuth(Activity activity) {
        // Binding needs a logged-in user whose user type is quick login. A user with any other
        // type only sees the already-bound toast.
        if (isLogin) {
            if (defaultMDKMomo().getUserType() == MDKUserType.MDKUserTypeQuickLogin) {

                /*
                 * 判断陌陌版本是否支持陌陌SDK
                 */
                boolean isSupportGameSDK = defaultMDKMomo().isSupportGameSDK();
                MoMoLog.i("isSupportGameSDK: " + MDKMomo.defaultMDKMomo().isSupportGameSDK());
                // When the supported app version is present, authFlowLogin is set to false before
                // authorizing, so loginWithAuth sends the result to the bind path.
                if (isSupportGameSDK) {
                    authFlowLogin = false;
                    startAuthorize(activity);
                }else{
                    Intent it = new Intent(activity, MDKWebBindActivity.class);
                    MoMoLog.i("activity: " + it);
                    // The personal center starts the web bind for a result with
                    // REQUEST_WEBBIND_ACTIVITY. Other callers start it plainly, and the
                    // fromOutSide extra tells the activity which case applies.
                    if(activity instanceof MDKNewPersionalCenterActivity){
                        it.putExtra("fromOutSide",false);
                        activity.startActivityForResult(it, Configs.REQUEST_WEBBIND_ACTIVITY);
                    }else{
                        it.putExtra("fromOutSide",true);
                        activity.startActivity(it);
                    }
                }
            } else {
                Toast.makeText(activity, "绑定失败，陌陌账号已绑定，请更换陌陌账号", Toast.LENGTH_SHORT).show();
            }
        }else{
            MoMoLog.i("需要登录之后才能进行绑定");
        }
    }

    /**
     * Blocking post to the unauth endpoint. logout calls it only on its own thread.
     */
    private void unauthorize(String appid, String token) throws MDKException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("appid", appid);
        doPost(GAMEAPIURL + "/2/auth/unauth", map);
    }

    private void requestPayApk() {
        // Sends the installed version code of the pay plugin package as a string, so the server
        // can decide whether a download URL is needed.
        int appVersion = PackageUtils.getAppVersionCode(appContext, "com.talvetra.gamesdk.wechat.pay");
        DownLoadAPKHttpManager manager = new DownLoadAPKHttpManager();
        manager.getDownloadUrl(appContext, appVersion + "", payApkCallBack,false);

    }
    /**
     * Expects extra[0] in the form "url|more". Only the part before the first "|" is used. For
     * example, "a.apk|x" gives "a.apk".
     */
    HttpCallBack<Object> payApkCallBack = new HttpCallBack<Object>() {
        @Override
        public void doSucess(Object resultObj, String... extra) {
            if (!StringUtils.isEmpty(extra[0])) {
                String path = extra[0];
                String[] result = path.split("\\|");
                String downloadUrl = result[0];
                if (!StringUtils.isEmpty(downloadUrl)) {
                    // Downloads only on Wi-Fi. On any other network the URL is dropped, and the
                    // next check happens after the next successful login.
                    if (SDKKit.isWifi()) {
                        DownLoadAPKHttpManager manager = new DownLoadAPKHttpManager();
                        manager.downloadApk(appContext, downloadUrl, Configs.WECHAT_APK_SAVE_PATH,false);
                    } else {
                        // 未处于WIFI状态，不下载支付APK
                        MoMoLog.i("未处于WIFI状态，不下载支付APK");
                    }

                }
            } else {
                MoMoLog.w("支付APK未找到");
            }
        }

        @Override
        public void doFailure(Exception e, int errorCode) {

        }

        @Override
        public void doCancel() {

        }

    };
    /**
     * The activity and callback for the guest bind. They are stored because guestTokenCallBack
     * runs later and must reach both.
     */
    private Context bindGuestContext ;
    private HttpCallBack<MDKPersional> bindGuestCallBack;
    /**
     * 切换账号/或注销后，调用此方法登录游客账号
     *
     * @param session          cp服务器的session id
     * @param bindGuestTokenCallBack 返回游客account
     *                         绑定游客账号
     */
    public void gameBindGuestAccount(Activity activity, String session, HttpCallBack<MDKPersional> bindGuestTokenCallBack) {
        this.bindGuestContext = activity;
        this.bindGuestCallBack = bindGuestTokenCallBack;
        LoginHttpManager manager = new LoginHttpManager();
        // 获取accsessToken 然后进行游客登录请求
        manager.getBindGuestToken(activity, session, guestTokenCallBack);
    }

    /**
     * Handles the guest token reply. A token is taken only when exactly one extra arrives, and an
     * empty token ends the flow here with no further calls.
     */
    private HttpCallBack<MDKPersional> guestTokenCallBack = new HttpCallBack<MDKPersional>() {

        @Override
        public void doSucess(MDKPersional resultObj, String[] extra) {
            quickTokenSuccess(resultObj,extra);
        }

        public void quickTokenSuccess(MDKPersional resultObj, String... extra) {
            String token = null;
            if(extra != null && extra.length > 0){
                if(extra.length == 1){
                    token = extra[0];
                }

            }
            MoMoLog.i("token: " + token);
            if (!StringUtils.isEmpty(token)) {
                // If a quick token file already exists, auth is cleared and the file deleted
                // before saving the new token, so the old guest session does not mix with the new
                // one.
                if (StringUtils.isEmpty(QuickSaveAndGetFromFileUtil.getTokenFromFile())) {
                    saveQuickToken(token);
                } else {
                    MDKAuthentication.defaultAuthentication().clearAuth();
                    QuickSaveAndGetFromFileUtil.deleteTokenQuickFile();
                    saveQuickToken(token);
                }

                LoginHttpManager manager = new LoginHttpManager();
                // Logs in as "quick" and reports straight to bindGuestCallBack, not to
                // loginCallBack. So isLogin, the saved user id and the heartbeat are not updated
                // by this login.
                manager.login(bindGuestContext, "quick", bindGuestCallBack);
            }
        }

        @Override
        public void doFailure(Exception e, int errorCode) {
            // Failure and cancellation go straight to the guest callback, which must not be null
            // at this point.
            bindGuestCallBack.doFailure(e, errorCode);
            MoMoLog.i("get token failure....error " + e + "\nerrorCode: " + errorCode);
        }

        @Override
        public void doCancel() {
            bindGuestCallBack.doCancel();
            MoMoLog.i("get token cacncel....");
        }
    };
    /**
     * Writes the same three values as the QUICK branch of getAccesstokenWithReflushcode, including
     * the auth time in seconds.
     */
    private void saveQuickToken(String token) {
        MDKAuthentication.defaultAuthentication().setAuthToken(token, "quick");
        MDKAuthentication.defaultAuthentication().setAuthTokenQuick(token);
        MDKAuthentication.defaultAuthentication().setAuthTime(System.currentTimeMillis()/1000 + "");
    }

    public HttpCallBack<MDKPersional> getLoginListener(){
         return loginListener;
    }

    /**
     * Every role field is reset to its default before it is read, so a field missing from this
     * call does not keep a value from an earlier submission.
     */
    public void submitPlayerDataWithDic(String jsonData){
        JSONObject obj = null;
        try {
            obj = new JSONObject(jsonData);
            roleId = "";
            // hasIntKey is true only when the value parses as an int, yet roleId is kept as the
            // original string. For example, "007" is stored as "007", while "abc" leaves roleId
            // empty.
            if(hasIntKey(obj,"roleId")){
                roleId = obj.getString("roleId");
            }
            roleName = "";
            if(!StringUtils.isEmpty(obj.optString("roleName"))){
                roleName = obj.getString("roleName");
            }
            roleLevel = 1;
            if(hasIntKey(obj,"roleLevel")){
                roleLevel = Integer.parseInt(obj.getString("roleLevel"));
                // A level of 0 is raised to 1, and a missing or non-numeric level also stays 1.
                // For example, "0" gives 1 and "5" gives 5.
                roleLevel = roleLevel != 0 ? roleLevel:1;
            }
            String zoneId = "all_1";
            if(!StringUtils.isEmpty(obj.optString("zoneId"))){
                zoneId = obj.getString("zoneId");
            }
            String zoneName = "";
            if(!StringUtils.isEmpty(obj.optString("zoneName"))){
                zoneName = obj.getString("zoneName");
            }
            int balance = 0;
            // balance and vip fall back to 0 and 1 when missing or non-numeric, and
            // Integer.parseInt is called only after hasIntKey has already checked the value
            // parses.
            if(hasIntKey(obj,"balance")){
                balance  = Integer.parseInt(obj.getString("balance"));
            }
            int vip = 1;
            if(hasIntKey(obj,"vip")){
                vip = Integer.parseInt(obj.getString("vip"));
            }
            String partyName = "无帮派";
            if(!StringUtils.isEmpty(obj.optString("partyName"))){
                partyName = obj.getString("partyName");
            }

            JSONObject playerInfoObj = new JSONObject();
            playerInfoObj.put("roleId", roleId);
            playerInfoObj.put("roleName", roleName);
            playerInfoObj.put("roleLevel", roleLevel);
            playerInfoObj.put("zoneId", zoneId);
            playerInfoObj.put("zoneName", zoneName);
            playerInfoObj.put("balance", balance);
            playerInfoObj.put("vip", vip);
            playerInfoObj.put("partyName", partyName);
            // playerInfo is stored before _id is read. If _id is missing, getString throws a
            // JSONException that is caught below, but the new player info has already been kept.
            this.setPlayerInfo(playerInfoObj.toString());
            String id = obj.getString("_id");

            if (MoMoLog.DEBUG) {
                if (id.equals("enterServer")) {
                    caseNo = 10;
                    Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:进入游戏, 信息保存成功" + logFooter);
                } else if (id.equals("levelUp")) {
                    caseNo = 11;
                    Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:角色升级, 信息保存成功" + logFooter);
                } else if (id.equals("createRole")) {
                    caseNo = 12;
                    Log.i(logTag, logHeader + "CaseNo:" + caseNo + "\nDescription:创建角色, 信息保存成功" + logFooter);
                }
            }
            String dbErrorCode = "";
            // The _id value maps to a code that is only written to the log. Any other _id leaves
            // the code empty and logs an error, with no effect on the stored data.
            if (id.equals("enterServer")) {
                dbErrorCode = "40801";
            }else if (id.equals("levelUp")) {
                dbErrorCode = "40802";

            }else if (id.equals("createRole")) {
                dbErrorCode = "40803";
            }

            if(StringUtils.isEmpty(dbErrorCode)){
                MoMoLog.e("参数设置错误");
            }
            MoMoLog.i("errorCode: " + dbErrorCode + " errorMsg: " + playerInfoObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setPlayerInfo(String playerInfo) {
        this.playerInfo = playerInfo;
    }

    /**
     * Returns "" both before any submission and when playerInfo is empty, so callers never get
     * null.
     */
    public String getPlayerInfo(){
        if(StringUtils.isEmpty(playerInfo)){
            return "";
        }else{
            return playerInfo;
        }
    }

    /**
     * Returns true only when the key exists and its value parses as an int. For example, "12"
     * gives true, while "12.5", "abc" or a missing key give false.
     */
    private boolean hasIntKey(JSONObject obj, String key){
        boolean hasKey = false;
        try {
            Integer.parseInt(obj.getString(key));
            hasKey = true;
        }catch(NumberFormatException e){
            hasKey = false;
        } catch (JSONException e) {
            e.printStackTrace();
            hasKey = false;
        }
        return hasKey;
    }

}
