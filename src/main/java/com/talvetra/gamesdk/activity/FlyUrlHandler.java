/*
 * Base of a chain that routes a request of type, url and frameName to the handler whose getType
 * matches. Each subclass builds its successor in its constructor, so one dispatch call on the
 * first handler walks the chain until a type matches. A matching handler runs open when url is
 * non-empty and launch otherwise. The base open and launch clear nextHandler, which cuts the chain
 * after a request has been handled. The helpers give subclasses the shared FlowView and a
 * URL-encoded JSON of url and frameName.
 */
package com.talvetra.gamesdk.activity;

import android.content.Context;

import com.talvetra.gamesdk.manager.MsgManager;
import com.talvetra.gamesdk.utils.StringUtils;
import com.talvetra.gamesdk.widget.FlowView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

abstract class FlyUrlHandler {

    private Context context;
    /**
     * Successor in the chain; when null, dispatch silently drops any type this handler does not
     * match.
     */
    protected FlyUrlHandler nextHandler;

    public FlyUrlHandler(Context context) {
        this.context = context;
    }

    public abstract String getType();

    /**
     * Overrides call super so that the successor is detached after handling.
     */
    public void open(String url, String frameName) {
        nextHandler = null;
    }

    public void launch() {
        nextHandler = null;
    }

    /**
     * type must be non-null, since equals is called on it; final, so every handler matches in the
     * same way.
     */
    public final void dispatch(String type, String url, String frameName) {
        if (type.equals(getType())) {
            if (!StringUtils.isEmpty(url)) {
                open(url, frameName);
            } else {
                launch();
            }
        } else if (nextHandler != null) {
            nextHandler.dispatch(type, url, frameName);
        }
    }

    /**
     * May return null; GameCenterHandler checks it before use.
     */
    protected FlowView getFlowView() {
        return MsgManager.getDefaultMsgManager(context).getFlowView();
    }

    /**
     * Example: frameName "shop" and url "a b" become JSON whose quotes encode as %22, braces as
     * %7B and %7D, and the space as +; a null value leaves its key out.
     */
    protected String encodeParams(String url, String frameName) {
        // 字符串编码
        JSONObject paramJSON = new JSONObject();
        try {
            paramJSON.put("frameName", frameName);
            paramJSON.put("url", url);

        } catch (JSONException e) {
            // A failed put is only printed, and the JSON keeps whatever was set before it.
            e.printStackTrace();
        }
        String paramsString = paramJSON.toString();
        // Stays empty if UTF-8 is reported unsupported, so callers then receive an empty string.
        String encodeString = "";
        try {
            encodeString = URLEncoder.encode(paramsString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeString;
    }
}
