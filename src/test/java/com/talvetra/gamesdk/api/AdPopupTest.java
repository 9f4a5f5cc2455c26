/*
 * Exercises AdPopupWindowUtils, the singleton that shows ads in a WebView, either in a dialog
 * ("center") or in a PopupWindow ("bottom"). Tests read its private fields by reflection and play
 * the ad page's part by calling the JavaScript interface object registered as "aobj". The first
 * test also checks that login stores the ad reply together with its stamp, and that showing ad "7"
 * records an end time and copies the cp frequency setting. GameHost.stop runs after each test.
 */
package com.talvetra.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.garrilix.chinarailway.GameHost;
import com.garrilix.chinarailway.chinarailway;
import com.talvetra.gamesdk.manager.AfterLoginTest;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdPopupTest {

    @After
    public void tearDown() {
        GameHost.stop();
    }

    static Object field(String name) throws Exception {
        Field f = AdPopupWindowUtils.class.getDeclaredField(name);
        f.setAccessible(true);
        // Reads the field from the shared singleton, so it sees whatever the last show call left
        // there.
        return f.get(AdPopupWindowUtils.defaultPopupWindow());
    }

    /** Calls the page's JavaScript object "aobj" as the ad page would. */
    static void page(WebView web, String method, String arg) throws Exception {
        // Reflection reaches the interface's one-String methods whatever their visibility. Idling
        // the main looper afterwards runs any UI work the method posted, such as a dismiss.
        Object aobj = shadowOf(web).getJavascriptInterface("aobj");
        Method m = aobj.getClass().getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(aobj, arg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginKeepsTheAdThenTheCenterAdShowsCountsAndOpensItsLink() throws Exception {
        chinarailway game = GameHost.launch().get();
        AfterLoginTest.login();
        // the stamp is stored first, then the reply is written to the file
        File saved = new File(game.getFilesDir(), "mdk_game_ad");
        // Waiting for the file to hold the stamp also guarantees the preference is written, so the
        // next assertion cannot race.
        assertTrue(GameHost.settleUntil(50, 40, () -> saved.exists()
                && new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("1700000000000")));
        assertEquals("1700000000000", SharedPreferencesUtil.getStringValue(game, "last_modified", ""));

        // Presetting cp_frequency7 to 3 lets the assertion below show that showing ad "7" copies
        // the value into frequency7 and also sets endtime7.
        SharedPreferencesUtil.saveValue(game, "cp_frequency7", 3);
        AdPopupWindowUtils.defaultPopupWindow().showPopupWindowOnTop(game, "7", "center");
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertFalse(SharedPreferencesUtil.getStringValue(game, "endtime7", "").isEmpty());
        assertEquals(3, SharedPreferencesUtil.getIntValue(game, "frequency7", 0));

        WebView web = (WebView) field("mWebView");
        // the https ad page loads no plain-HTTP script or frame
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        // gotoClient with type 1 must close the dialog and open gotoUrl with ACTION_VIEW on the
        // game activity.
        page(web, "gotoClient", "{\"gotoUrl\":\"http://127.0.0.1/ad\",\"type\":1}");
        assertFalse(ad.isShowing());
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/ad", open.getDataString());
    }

    @Test
    public void bottomAdShowsAtTheBottomAndThePageClosesIt() throws Exception {
        chinarailway game = GameHost.launch().get();
        AdPopupWindowUtils.defaultPopupWindow().showPopupWindowOnTop(game, "8", "bottom");
        PopupWindow popup = (PopupWindow) field("popupWindow");
        assertTrue(popup.isShowing());
        WebView web = (WebView) field("mWebView");
        // The popup's content is a RelativeLayout that must already hold a child.
        assertNotNull(((RelativeLayout) popup.getContentView()).getChildAt(0));
        // onWindowClose must dismiss the popup and clear the singleton's popupWindow field.
        page(web, "onWindowClose", "");
        assertFalse(popup.isShowing());
        assertNull(field("popupWindow"));
    }
}
