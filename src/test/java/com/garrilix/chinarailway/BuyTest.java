/*
 * Robolectric tests of the purchase path. The native Buy opens MDKTradeActivity after a paylist
 * request, and the outcome goes back to the game through the native BuyProductResult, the SDK
 * callback and a toast. setUp stores a token through TradeHost.start before each test, and
 * tearDown calls TradeHost.stop. The assertions read requests, results, callback names, texts and
 * visible rows through TradeHost's static helpers.
 */
package com.garrilix.chinarailway;

import static com.talvetra.gamesdk.trade.TradeHost.asked;
import static com.talvetra.gamesdk.trade.TradeHost.buy;
import static com.talvetra.gamesdk.trade.TradeHost.result;
import static com.talvetra.gamesdk.trade.TradeHost.shown;
import static com.talvetra.gamesdk.trade.TradeHost.text;
import static com.talvetra.gamesdk.trade.TradeHost.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talvetra.gamesdk.trade.MDKTradeActivity;
import com.talvetra.gamesdk.trade.TradeHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.SdkServer;

/**
 * The game's purchase from the native Buy to the SDK's pay screen and back to the native
 * BuyProductResult.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    @Before
    public void setUp() throws Exception {
        TradeHost.start("tk-10001", "commom");
    }

    @After
    public void tearDown() {
        TradeHost.stop();
    }

    @Test
    public void buyShowsThePayScreenOnceAndBackTellsTheGameNotPaid() throws Exception {
        MDKTradeActivity screen = buy("tielu_coin_60", 1024);
        // Exactly one paylist request, carrying the product id, the stored token, the game version
        // and an empty operator.
        assertEquals(Arrays.asList("trade/product/paylist {game_version=2.1.0, operator=, productid=tielu_coin_60, token=tk-10001}"), asked());
        assertEquals("60金币", text(screen, "mdk_trade_activity_name"));
        assertEquals("支付宝快捷", text(screen, "mdk_trade_activity_recommend_name"));
        // no WeChat client: no WeChat rows
        assertEquals(Arrays.asList("mdk_trade_recommand_pay", "mdk_trade_upp", "mdk_trade_more", "mdk_trade_friend"), shown(screen));
        // buy returns null for a second order while the first screen is still open.
        assertNull("a Buy while one is open is ignored", buy("tielu_coin_60", 1025));

        // Back gives the order up: the game gets false for order 1024, the callback gets doCancel,
        // a toast shows and the screen finishes.
        screen.onBackPressed();
        assertEquals(Arrays.asList("BuyProductResult(1024, false)"), result());
        assertEquals(Arrays.asList("doCancel"), told);
        assertEquals("用户主动放弃", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // Once the first screen is finishing, a new order opens a screen again and reports its own
        // order number on back.
        buy("tielu_coin_60", 1026).onBackPressed();
        assertEquals(Arrays.asList("BuyProductResult(1026, false)"), result());
    }

    @Test
    public void payListErrorTellsTheGameTheError() throws Exception {
        // An unknown product makes paylist fail, so the screen finishes without being used.
        MDKTradeActivity screen = buy("tielu_coin_999", 7);
        assertEquals(Arrays.asList("BuyProductResult(7, false)"), result());
        // doFail gets the server code and a message of that code plus text, the same text the
        // toast shows.
        assertEquals(Arrays.asList("doFail(30214, 30214 商品不存在)"), told);
        assertEquals("30214 商品不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** A payer without a photo gets the rows the account asks for (friend pay) and its recommended channel. */
    @Test
    public void aPayerWithoutPhotoGetsTheAccountsRows() throws Exception {
        // Changes the server data before the buy, so the payer's profile has no photo.
        SdkServer.data().getJSONArray("users").getJSONObject(0).getJSONObject("profile").remove("photo");
        MDKTradeActivity screen = buy("tielu_coin_60", 1024);
        assertEquals("支付宝快捷", text(screen, "mdk_trade_activity_recommend_name"));
        assertEquals(Arrays.asList("mdk_trade_recommand_pay", "mdk_trade_upp", "mdk_trade_more", "mdk_trade_friend"), shown(screen));
    }
}
