/*
 * Handles dispatch type "1" by opening an external game-center screen with the url and frameName,
 * or a tips screen when that is not possible; other types go on to FeedbackHandler. open runs
 * route first. route ignores fast repeat clicks, records a click on the shop frame, then checks
 * game-SDK support and the installed app version before firing an implicit intent that carries the
 * encoded parameters. gameCenterOpened records whether that intent was ever sent.
 */
package com.talvetra.gamesdk.activity;

import android.content.Context;
import android.content.Intent;

import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;
import com.talvetra.gamesdk.util.MDKUserType;
import com.talvetra.gamesdk.utils.PackageUtils;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class GameCenterHandler extends FlyUrlHandler {

    private Context context;
    private MDKUserType userType;
    /**
     * Set to true on the first game-center launch and never reset.
     */
    private boolean gameCenterOpened = false;
    /**
     * Read once, when the handler is built, from the SDK kit context rather than the constructor
     * argument, so a later install or upgrade is only seen by a new handler.
     */
    private int appVersionCode = PackageUtils.getAppVersionCode(SDKKit.defaultkit().getContext(), "com.talvetra.momo");

    public GameCenterHandler(Context context, MDKUserType userType) {
        super(context);
        this.context = context;
        this.userType = userType;
        nextHandler = new FeedbackHandler(context);
    }

    @Override
    public String getType() {
        return "1";
    }

    @Override
    public void open(String url, String frameName) {
        // route runs before super.open, which clears nextHandler even when route returned early.
        route(url, frameName);
        super.open(url, frameName);
    }

    private void route(String url, String frameName) {
        // Rapid repeat taps return here, so nothing opens.
        if (SDKKit.isFastClick()) {
            return;
        }

        // Only the shop frame clears the red dot on the floating view and stores a true flag under
        // this key and file in shared preferences; both are skipped when there is no floating
        // view.
        if ("shop".equals(frameName) && getFlowView() != null) {
            getFlowView().hideJifenMallRedPoint();
            SharedPreferencesUtil.saveValueTOFile(SDKKit.defaultkit().getContext(),
                    "isclick_jifenMall_key", true, "isclick_jifenMall_filename");
            MoMoLog.i("TAG", "保存用户的点击状态");
        }

        if (MDKMomo.defaultMDKMomo().isSupportGameSDK()) {
            // 客户端版本过低时提示
            if (appVersionCode < 510) {
                // Below this version code the tips activity opens instead, with the user type flag
                // passed as an extra.
                Intent intent = new Intent(context, MDKTipsActivity.class);
                intent.putExtra("isNormalUserType", userType.getFlag());
                context.startActivity(intent);
            } else {
                // Set before the intent is sent, so it stays true even if starting the activity
                // fails.
                gameCenterOpened = true;
                openGameCenter(url, frameName);
            }
        } else {
            // Without game-SDK support, the tips screen built by MDKLaunch with false is shown.
            Intent it = new MDKLaunch().getTipsActivity(context, false);
            context.startActivity(it);
        }
    }

    protected void openGameCenter(String url, String frameName) {
        // Resolved by action and default category rather than by a class.
        Intent intent = new Intent("com.talvetra.momo.action.GAMECENTER");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The parameters travel as one URL-encoded JSON string under this key, alongside a fixed
        // source marker.
        intent.putExtra("key_params_string", encodeParams(url, frameName));
        intent.putExtra("key_source", "isFromGameSdk");
        context.startActivity(intent);
    }

    /**
     * Gives the same output as the inherited version: JSON of frameName and url, URL-encoded as
     * UTF-8, or an empty string if encoding fails.
     */
    @Override
    protected String encodeParams(String url, String frameName) {
        // 字符串编码
        JSONObject paramJSON = new JSONObject();
        try {
            paramJSON.put("frameName", frameName);
            paramJSON.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String paramsString = paramJSON.toString();
        String encodeString = "";
        try {
            encodeString = URLEncoder.encode(paramsString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeString;
    }

    /**
     * Lets code in this package learn whether route ever reached the game center.
     */
    boolean isGameCenterOpened() {
        return gameCenterOpened;
    }
}
