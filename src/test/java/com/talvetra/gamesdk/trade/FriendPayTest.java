/*
 * Drives the two friend-pay routes of the pay screen through TradeHost: picking a friend from the
 * friends list, and sharing a signed order to a WeChat friend through the pay plugin. Each test
 * starts TradeHost with token tk-10001 and stops it afterwards. The helpers buy a product, click a
 * channel row and play out the next screen. The tests then compare what the game received
 * (result()) and what the caller was told (told) with the requests the server was asked (asked()).
 */
package com.talvetra.gamesdk.trade;

import static com.talvetra.gamesdk.trade.TradeHost.asked;
import static com.talvetra.gamesdk.trade.TradeHost.awaitStarted;
import static com.talvetra.gamesdk.trade.TradeHost.buy;
import static com.talvetra.gamesdk.trade.TradeHost.click;
import static com.talvetra.gamesdk.trade.TradeHost.install;
import static com.talvetra.gamesdk.trade.TradeHost.result;
import static com.talvetra.gamesdk.trade.TradeHost.started;
import static com.talvetra.gamesdk.trade.TradeHost.told;
import static com.talvetra.gamesdk.trade.TradeHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetra.gamesdk.activity.MResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.SdkServer;

/**
 * Friend pay from the native Buy: asking a Momo friend through /2/share/iep, and sharing the order
 * to a WeChat friend through the pay plugin.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendPayTest {

    @Before
    public void setUp() throws Exception {
        TradeHost.start("tk-10001", "commom");
    }

    @After
    public void tearDown() {
        TradeHost.stop();
    }

    /** The friend row lists the player's friends; back tells the game not paid, a friend picked gets the pay request. */
    @Test
    public void momoFriendPaySendsThePayRequestToTheFriendPicked() throws Exception {
        // Backing out of the list ends the purchase unpaid and reports a cancel to the caller.
        openFriends(1024).onBackPressed();
        assertEquals(Arrays.asList("BuyProductResult(1024, false)"), result());
        assertEquals(Arrays.asList("doCancel"), told);

        MDKFrinedsListActivity friends = openFriends(1025);
        // Clicking the first row picks the only friend; the pay request then names that friend's
        // id, 10002, the caller gets code 6 and the list finishes.
        shadowOf((ListView) TradeHost.view(friends, "fragment_share_listview")).performItemClick(0);
        assertEquals(Arrays.asList("BuyProductResult(1025, true)"), result());
        assertEquals(Arrays.asList("doSuccess(6)"), told);
        assertTrue(friends.isFinishing());
        assertEquals("share/iep {app_trade_no=1025, productid=tielu_coin_60, token=tk-10001, userid=10002}",
                asked().get(asked().size() - 1));
    }

    private MDKFrinedsListActivity openFriends(long moid) throws Exception {
        // The friend row finishes the pay screen and starts the friends list, which is built from
        // the intent the screen started.
        MDKTradeActivity screen = buy("tielu_coin_60", moid);
        click(screen, "mdk_trade_friend");
        assertTrue(screen.isFinishing());
        MDKFrinedsListActivity friends = Robolectric.buildActivity(MDKFrinedsListActivity.class, started(screen)).setup().get();
        final ListView list = (ListView) TradeHost.view(friends, "fragment_share_listview");
        // The list fills from a server answer, so the test waits until the adapter has rows and
        // then lays them out before reading the first row's name.
        until(() -> list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        assertEquals("1 王芳", list.getAdapter().getCount() + " "
                + ((TextView) list.getChildAt(0).findViewById(MResource.getIdByName(friends, "id", "userlist_tv_name"))).getText());
        return friends;
    }

    /** The WeChat friend row signs the order for a friend's payment and shares it through the plugin (result code 1089). */
    @Test
    public void wechatFriendPaySharesTheOrderSignedForAFriend() throws Exception {
        // Both the WeChat client and the pay plugin package are reported installed, so the WeChat
        // friend row can start the plugin.
        install("com.tencent.mm", 1);
        install("com.talvetra.gamesdk.wechat.pay", 1);
        // Answers 0, -1 and 1 give a success with code 8, a failure with code 10 and a success
        // with code 9; each order id starts a separate purchase.
        assertEquals("[BuyProductResult(1, true)] [doSuccess(8, channel 14, 1)]", share(1, "0"));
        // Waits until a friendPayLog request has reached the server before the next purchase
        // starts.
        until(() -> SdkServer.requests().toString().contains("friendPayLog"));
        assertEquals("[BuyProductResult(2, false)] [doFail(10, 微信好友代付失败)]", share(2, "-1"));
        assertEquals("[BuyProductResult(3, true)] [doSuccess(9, channel 14, 3)]", share(3, "1"));
    }

    private String share(long moid, String answer) throws Exception {
        MDKTradeActivity screen = buy("tielu_coin_60", moid);
        click(screen, "mdk_trade_wechat_friend");
        Intent share = awaitStarted(screen);
        assertEquals("trade/sign/wechatFpay {app_trade_no=" + moid + ", productid=tielu_coin_60, token=tk-10001}",
                asked().get(asked().size() - 1));
        // The share intent goes to the plugin package with the trade number T10010 followed by the
        // order id (e.g. T100101 for id 1) and a 32-character sign.
        assertEquals("com.talvetra.gamesdk.wechat.pay.action.Share com.talvetra.gamesdk.wechat.pay T10010" + moid + " 中国铁路 true",
                share.getAction() + " " + share.getPackage() + " " + share.getStringExtra("trade_no") + " "
                        + share.getStringExtra("appname") + " " + (share.getStringExtra("sign").length() == 32));
        // Hands the answer back as result code 1089 with the wechat_share_result extra, the way
        // the plugin would reply.
        shadowOf(screen).receiveResult(share, 1089, new Intent().putExtra("wechat_share_result", answer));
        return result() + " " + told;
    }
}
