/*
 * Opens the message centre through MsgCenterEntry's "3" link after a login, then checks what its
 * WebView posts. It also checks how the screen recovers from a failed load, how back walks the
 * page history before closing, and where the "aobj" bridge sends page links. The PostingWebView
 * shadow records every post, so a reload can be compared with the first one.
 */
package com.talvetra.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garrilix.chinarailway.GameHost;
import com.garrilix.chinarailway.chinarailway;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.List;

/**
 * The message center (MDKWebMsgCenterActivity); the page's part is played through the "aobj"
 * object it registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPageHost.PostingWebView.class)
public class MsgCenterTest {

    /**
     * The address the first post starts with. A failed load of this address gets the retry page.
     */
    static final String PAGE = "https://game.example/sdk/usercenter/message";

    @After
    public void tearDown() {
        GameHost.stop();
    }

    /**
     * The handler chain's "3" link, which the personal center page reaches through
     * goToMomoClient (the personal center itself is left out: it loads the player's photo from a
     * fixed image host).
     */
    static MDKWebMsgCenterActivity open() throws Exception {
        // Login must come first, because the post carries the token and user id it sets up.
        chinarailway game = WebPageHost.login("tk-10001");
        new MsgCenterEntry(game).dispatch("3", "", "");
        return WebPageHost.next(game, MDKWebMsgCenterActivity.class);
    }

    static WebView page(MDKWebMsgCenterActivity msg) {
        return (WebView) msg.findViewById(MResource.getIdByName(msg, "id", "mdk_msgcenter_webview"));
    }

    @Test
    public void messageCenterPostsThePlayerAndReloadsAfterAFailedLoad() throws Exception {
        MDKWebMsgCenterActivity msg = open();
        WebView page = page(msg);
        List<String> posts = WebPageHost.posts(page);
        // isVerticalScreen is 0 or 1 depending on the orientation, so the pattern accepts either.
        assertTrue(posts.get(0), posts.get(0).matches(PAGE.replace("?", "\\?") + " userid=10001&client=android&faq_version=2"
                + "&appid=ex_tielu_ipQ92N4t&gversion=.*&token=tk-10001&isVerticalScreen=[01]"));

        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, page.getSettings().getMixedContentMode());

        // Error -2 on the main page replaces the view's content with an inline retry page. Its
        // button calls aobj.reload.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "", PAGE);
        String retry = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(retry, retry.contains("window.aobj.reload()") && retry.contains("重新加载"));
        ((WebViewInterface) shadowOf(page).getJavascriptInterface("aobj")).reload();
        // The reload posts again, and the second post must be identical to the first.
        GameHost.settle(40);
        assertEquals(2, posts.size());
        assertEquals(posts.get(0), posts.get(1));

        // While the page has history, back steps back inside the page instead of closing the
        // screen.
        shadowOf(page).setCanGoBack(true);
        View back = msg.findViewById(MResource.getIdByName(msg, "id", "titlebar_back_btn"));
        back.performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        // A failed load of any other page shows an error page that links back to the failed
        // address. After that, back no longer steps back: the goBack count stays at one and the
        // screen finishes.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "", "https://game.example/sdk/usercenter/other");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("<a href='https://game.example/sdk/usercenter/other'"));
        back.performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(msg.isFinishing());
    }

    @Test
    public void pageLinksGoToTheMomoClientOrTheBrowser() throws Exception {
        MDKWebMsgCenterActivity msg = open();
        WebViewInterface aobj = (WebViewInterface) shadowOf(page(msg)).getJavascriptInterface("aobj");
        String link = "{\"url\":\"https://game.example/fly/7\",\"framename\":\"feed\"}";

        // With no client installed, the link opens MDKTipsActivity with isLoginQuick false
        // instead.
        aobj.goToMomoClient(link);
        Intent tips = shadowOf(msg).getNextStartedActivity();
        assertEquals(MDKTipsActivity.class.getName(), tips.getComponent().getClassName());
        assertFalse(tips.getBooleanExtra("isLoginQuick", true));

        // Once a client package at version code 600 is installed, the same link starts its
        // game-centre action. The JSON is URL-encoded, with framename renamed to frameName and the
        // slashes escaped.
        PackageInfo momo = new PackageInfo();
        momo.packageName = "com.talvetra.momo";
        momo.versionCode = 600;
        shadowOf(msg.getPackageManager()).installPackage(momo);
        aobj.goToMomoClient(link);
        Intent client = shadowOf(msg).getNextStartedActivity();
        assertEquals("com.talvetra.momo.action.GAMECENTER", client.getAction());
        assertEquals("{\"frameName\":\"feed\",\"url\":\"https:\\/\\/game.example\\/fly\\/7\"}",
                URLDecoder.decode(client.getStringExtra("key_params_string"), "UTF-8"));
        assertEquals("isFromGameSdk", client.getStringExtra("key_source"));

        // gotoBro opens the given URL in the browser through a plain VIEW intent.
        aobj.gotoBro("{\"url\":\"https://game.example/news/1\"}");
        Intent browser = shadowOf(msg).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://game.example/news/1"), browser.getData());
    }
}
