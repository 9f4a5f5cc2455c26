/*
 * Checks that choosing the "more" row on the pay screen hands the purchase to MDKWebPayActivity,
 * and that the page's answer, not the screen, settles it. openPage buys, clicks the row, and
 * checks the URL and form the page posted, which ShadowPostWebView records. answer then calls the
 * page's JavaScript interface "aobj" directly, as the page's script would. The tests read the
 * native BuyProductResult, the entries in told and the last toast, and use 4 s settles to get past
 * the 3 s timer. Every test runs between TradeHost.start with the token tk-10001 and
 * TradeHost.stop.
 */
package com.talvetra.gamesdk.trade;

import static com.talvetra.gamesdk.trade.TradeHost.buy;
import static com.talvetra.gamesdk.trade.TradeHost.calls;
import static com.talvetra.gamesdk.trade.TradeHost.click;
import static com.talvetra.gamesdk.trade.TradeHost.result;
import static com.talvetra.gamesdk.trade.TradeHost.started;
import static com.talvetra.gamesdk.trade.TradeHost.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garrilix.chinarailway.GameHost;
import com.talvetra.gamesdk.api.MDKMomo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collections;

/**
 * Web pay ("more" on the pay screen) from the native Buy: the pay page is posted, and the page's
 * momoSdkAlipayCallback answer, played by the test, decides 3 s later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPayTest.ShadowPostWebView.class)
public class WebPayTest {

    /** Records WebView.postUrl, which Robolectric's WebView drops; no page is loaded. */
    @Implements(WebView.class)
    public static class ShadowPostWebView extends ShadowWebView {
        /**
         * It is static, so it outlives a test. openPage reads it only right after the page posts,
         * and that post overwrites it.
         */
        static String posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // The URL and body are joined with "?" so the form can be checked like a query string.
            posted = url + "?" + new String(postData);
        }
    }

    @Before
    public void setUp() throws Exception {
        TradeHost.start("tk-10001", "commom");
    }

    @After
    public void tearDown() {
        TradeHost.stop();
    }

    @Test
    public void webPayPostsThePageAndThePagesAnswerDecides() throws Exception {
        // A "fail" answer ends the first purchase as unpaid for the native side and as doFail code
        // 4 for the game, with the same message shown as a toast.
        answer(openPage(1024), "fail");
        assertEquals(Arrays.asList("BuyProductResult(1024, false)"), result());
        assertEquals(Arrays.asList("doFail(4, 网页支付失败)"), told);
        assertEquals("网页支付失败", ShadowToast.getTextOfLatestToast());

        // This is a second purchase in the same test. buy cleared told and the native calls, so
        // only this purchase's results show. "channel -1" means the success intent carried no
        // trade_channel.
        answer(openPage(1025), "success");
        assertEquals(Arrays.asList("BuyProductResult(1025, true)"), result());
        assertEquals(Arrays.asList("doSuccess(1, channel -1, 1025)"), told);
    }

    /** Back after the page answered ends the purchase: the answer's timer tells neither it nor the next purchase again. */
    @Test
    public void theResultReachesTheGameOnce() throws Exception {
        // A back press after a paid answer still reports success, with code 2 where the case
        // without the press gives 1, and only one entry.
        MDKWebPayActivity page = openPage(1024);
        answer(page, "success");
        page.onBackPressed();
        assertEquals(Arrays.asList("BuyProductResult(1024, true)"), result());
        assertEquals(Arrays.asList("doSuccess(2, channel -1, 1024)"), told);

        // The 4000 ms settle passes the 3 s timer the first answer started. told and calls stay
        // empty, which shows that timer reached neither the game nor the native side for the new
        // purchase.
        MDKTradeActivity next = buy("tielu_coin_60", 1025);
        GameHost.settle(4000);
        assertEquals(Collections.emptyList(), told);
        assertEquals(Collections.emptyList(), calls());
        // Backing out of the unpaid pay screen then ends the new purchase as unpaid.
        next.onBackPressed();
        assertEquals(Arrays.asList("BuyProductResult(1025, false)"), result());
    }

    /** A guest who paid on the page is asked to bind, and binds from the page; the result reached the game once. */
    @Test
    public void aGuestWhoPaidOnThePageBindsFromIt() throws Exception {
        // The guest is logged in before buying, so the pay list and the page are for the guest.
        TradeHost.loginGuest();
        MDKWebPayActivity page = openPage(1024);
        answer(page, "success");
        page.onBackPressed();
        assertEquals(Arrays.asList("BuyProductResult(1024, true)"), result());
        // Runs past the answer's 3 s timer, then checks that told still holds a single success.
        GameHost.settle(4000);
        assertEquals(Arrays.asList("doSuccess(2, channel -1, 1024)"), told);
        // The guest's bind prompt is shown on the page itself. The expected text is the authorize
        // action, the bind path, the account and guest tokens, the toast, and a closed prompt.
        assertEquals("com.talvetra.momo.action.AUTHORIZE /game/2/bind tk-10004 tk-guest-10003 绑定成功 false",
                TradeHost.bindThroughMomo(page));
    }

    private MDKWebPayActivity openPage(long moid) throws Exception {
        MDKTradeActivity screen = buy("tielu_coin_60", moid);
        click(screen, "mdk_trade_more");
        // The pay screen closes itself when the page is chosen.
        assertTrue(screen.isFinishing());
        // started(screen) takes the intent the pay screen started, which must be the page.
        MDKWebPayActivity page = Robolectric.buildActivity(MDKWebPayActivity.class, started(screen)).setup().get();
        // Only the start of the posted URL is fixed: the appid, the current MDKMomo token, the
        // product, the moid as app_trade_no, and the start of a URL-encoded ua. The message is the
        // posted URL, so a failure shows what was actually sent.
        assertTrue(ShadowPostWebView.posted, ShadowPostWebView.posted.startsWith("http://127.0.0.1/game/webpay?appid=ex_tielu_ipQ92N4t"
                + "&token=" + MDKMomo.defaultMDKMomo().getToken() + "&productid=tielu_coin_60&app_trade_no=" + moid + "&ua=com.garrilix.chinarailway%2F2.1.0(21)%20"));
        return page;
    }

    /** Plays the page: it calls aobj.momoSdkAlipayCallback with its answer. */
    private void answer(MDKWebPayActivity page, String result) throws Exception {
        // Robolectric's ShadowWebView keeps the object registered under "aobj", so the callback is
        // called on it directly, as the page's script would call it.
        WebView web = (WebView) TradeHost.view(page, "webview_pay");
        ((MDKWebPayActivity.WebViewInterface) shadowOf(web).getJavascriptInterface("aobj"))
                .momoSdkAlipayCallback("{\"result\":\"" + result + "\"}");
        // This runs what the callback posted but not the 3 s timer; result() and the 4 s settles
        // wait for that.
        GameHost.settle(20);
    }
}
