/*
 * Test helpers for the web screens. PostingWebView records each postUrl call, posts and form read
 * those records back, login goes through the game's native entry, and next checks that a screen
 * started the expected next screen. posts and form work as a pair: posts returns "url body"
 * strings for one WebView, and form parses the body part. login must run before any helper that
 * needs a player, and told reads the calls that ShadowJniMomo recorded.
 */
package com.talvetra.gamesdk.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.garrilix.chinarailway.GameHost;
import com.garrilix.chinarailway.chinarailway;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.SdkServer;
import standin.ShadowJniMomo;

/**
 * For the web screens' tests: logs a player in as the game does, starts the next screen a screen
 * asked for, and records what a WebView was told to post (Robolectric's WebView loads nothing).
 */
class WebPageHost {

    /** WebView.postUrl as a recorded post; no page is fetched. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The list is kept per shadow, so each WebView has its own. Each entry is the URL, one
         * space, then the body decoded as UTF-8.
         */
        final List<String> posts = new ArrayList<String>();

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posts.add(url + " " + new String(postData, StandardCharsets.UTF_8));
            // loadUrl still runs, so the shadow's last loaded URL matches the posted one.
            loadUrl(url);
        }
    }

    static List<String> posts(WebView view) {
        // Shadow.extract yields a PostingWebView only when that shadow is configured for the test;
        // otherwise the cast throws ClassCastException.
        return ((PostingWebView) Shadow.extract(view)).posts;
    }

    /** A recorded post's body as the page's server reads the form. */
    static Map<String, String> form(String posted) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        SdkServer.parseUrlEncoded(posted.substring(posted.indexOf(' ') + 1), form);
        return form;
    }

    /** The game's player data, as the game hands it on after entering a zone. */
    static void enterZone(String zoneName) {
        MDKMomo.defaultMDKMomo().submitPlayerDataWithDic("{\"_id\":\"enterServer\",\"roleId\":\"1\",\"roleName\":\"李明\","
                + "\"roleLevel\":\"3\",\"zoneId\":\"1\",\"zoneName\":\"" + zoneName + "\",\"balance\":\"0\",\"vip\":\"1\",\"partyName\":\"铁路帮\"}");
    }

    /** Launches the game; with a stored token, the native side's OpenMomo logs the player in. */
    static chinarailway login(String token) throws Exception {
        chinarailway game = GameHost.launch().get();
        // The token is stored before OpenMomo so that the native call finds it. Settling stops
        // once the native side has been told LoginSuccess.
        MDKAuthentication.defaultAuthentication().setAuthToken(token, "commom");
        GameHost.callFromNative("OpenMomo", new Class<?>[]{int.class}, 0);
        GameHost.settleUntil(200, 40, () -> told("LoginSuccess"));
        return game;
    }

    static boolean told(String name) {
        for (ShadowJniMomo.Call c : ShadowJniMomo.getCalls()) {
            if (c.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** Builds, to resumed, the screen that from last asked Android to start. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        Intent it = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so repeated calls check launches in order. A
        // missing launch, or a launch of another class, fails with the intent in the message.
        if (it == null || !cls.getName().equals(it.getComponent().getClassName())) {
            throw new AssertionError("started " + it);
        }
        return Robolectric.buildActivity(cls, it).setup().get();
    }
}
