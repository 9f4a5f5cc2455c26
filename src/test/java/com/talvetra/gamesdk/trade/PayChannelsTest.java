/*
 * Buys through the pay screen and checks each channel's outcome on both sides: what the game
 * receives (result()) and what the caller is told (told), along with the sign and report requests
 * the server sees (asked()). Alipay and UnionPay run through PayTask and PayActivity, whose answer
 * for the next purchase is chosen with answerNextPaid and answerNextSuccess. WeChat runs through
 * the pay plugin's intent and result code. The quick-pay tests call MDKTrade directly with
 * recorder as the callback, resetting TradeResultDispatcher's callback and setting MDKTrade's
 * private fields by reflection, so each case starts from a known listener and context.
 */
package com.talvetra.gamesdk.trade;

import static com.talvetra.gamesdk.trade.TradeHost.asked;
import static com.talvetra.gamesdk.trade.TradeHost.awaitStarted;
import static com.talvetra.gamesdk.trade.TradeHost.buy;
import static com.talvetra.gamesdk.trade.TradeHost.click;
import static com.talvetra.gamesdk.trade.TradeHost.install;
import static com.talvetra.gamesdk.trade.TradeHost.result;
import static com.talvetra.gamesdk.trade.TradeHost.shown;
import static com.talvetra.gamesdk.trade.TradeHost.told;
import static com.talvetra.gamesdk.trade.TradeHost.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import standin.SdkServer;

/**
 * The pay screen's channels from the native Buy: Alipay, UnionPay and WeChat through their billing
 * stand-ins or the plugin's answer, sign errors, and the bind prompt after a guest paid; and the
 * quick-pay entries (WeChat quick pay, the quick-pay intent) when they cannot go on.
 */
@RunWith(RobolectricTestRunner.class)
public class PayChannelsTest {

    @Before
    public void setUp() throws Exception {
        TradeHost.start("tk-10001", "commom");
    }

    @After
    public void tearDown() {
        TradeHost.stop();
    }

    @Test
    public void alipayAnswersUnpaidUnlessPaidAndThePaidTradeIsReported() throws Exception {
        // Without answerNextPaid the Alipay step answers status 6001, which is reported as a
        // failure with code 3.
        click(buy("tielu_coin_60", 1024), "mdk_trade_recommand_pay");
        assertEquals(Arrays.asList("BuyProductResult(1024, false)"), result());
        assertEquals(Arrays.asList("doFail(3, 支付宝返回支付失败 tradeStatus = 6001)"), told);

        // Only the next Alipay answer is paid, so the 1025 purchase succeeds while the earlier one
        // failed.
        PayTask.answerNextPaid();
        click(buy("tielu_coin_60", 1025), "mdk_trade_recommand_pay");
        assertEquals(Arrays.asList("BuyProductResult(1025, true)"), result());
        assertEquals(Arrays.asList("doSuccess(2, channel 0, 1025)"), told);
        assertEquals("支付成功，交易流水号: 1025", ShadowToast.getTextOfLatestToast());
        // The success report arrives after the result, so the test waits for the fifth request:
        // each purchase asks for paylist and then signv2, and the paid one adds
        // successPaymentByClient with the server's trade number.
        until(() -> asked().size() == 5);
        assertEquals(Arrays.asList(
                "trade/product/paylist {game_version=2.1.0, operator=, productid=tielu_coin_60, token=tk-10001}",
                "trade/alipay/signv2 {app_trade_no=1024, productid=tielu_coin_60, token=tk-10001}",
                "trade/product/paylist {game_version=2.1.0, operator=, productid=tielu_coin_60, token=tk-10001}",
                "trade/alipay/signv2 {app_trade_no=1025, productid=tielu_coin_60, token=tk-10001}",
                "trade/product/successPaymentByClient {token=tk-10001, trade_no=T100102}"), asked());
    }

    /** UnionPay's pay screen answers in pay_result; the stand-in answers cancel unless the test says success. */
    @Test
    public void unionPayAnswersCancelFailOrSuccess() throws Exception {
        // A null answer keeps PayActivity's own result, which is cancel by default; fail is sent
        // as pay_result; answerNextSuccess turns the activity's own result into a success.
        assertEquals("[BuyProductResult(1, false)] [doCancel]", unionPay(1, null));
        assertEquals("[BuyProductResult(2, false)] [doFail(3, 银联返回支付失败)]", unionPay(2, "fail"));
        PayActivity.answerNextSuccess();
        assertEquals("[BuyProductResult(3, true)] [doSuccess(2, channel 6, 3)]", unionPay(3, null));
        assertTrue(asked().contains("trade/sign/unionpay {app_trade_no=3, productid=tielu_coin_60, token=tk-10001}"));
    }

    private String unionPay(long moid, String answer) throws Exception {
        MDKTradeActivity screen = buy("tielu_coin_60", moid);
        click(screen, "mdk_trade_upp");
        Intent pay = awaitStarted(screen);
        // The UnionPay activity gets a tn extra of TN10010 followed by the order id, e.g. TN100101
        // for id 1.
        assertEquals(PayActivity.class.getName() + " TN10010" + moid, pay.getComponent().getClassName() + " " + pay.getStringExtra("tn"));
        PayActivity plugin = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        // The plugin's result code is always passed back; only the data changes when the test
        // gives an explicit answer.
        shadowOf(screen).receiveResult(pay, shadowOf(plugin).getResultCode(),
                answer == null ? shadowOf(plugin).getResultIntent() : new Intent().putExtra("pay_result", answer));
        return result() + " " + told;
    }

    /** WeChat shows only with the client; the pay plugin gets the signed order and answers with result code 1088. */
    @Test
    public void wechatPayGoesThroughThePayPlugin() throws Exception {
        install("com.tencent.mm", 1);
        install("com.talvetra.gamesdk.wechat.pay", 1);
        // -1 means failure, -2 cancel and 0 success; the WeChat init request with version 1 is
        // also made along the way.
        assertEquals("[BuyProductResult(1, false)] [doFail(3, 微信支付失败)]", wechatPay(1, "-1"));
        assertEquals("[BuyProductResult(2, false)] [doCancel]", wechatPay(2, "-2"));
        assertEquals("[BuyProductResult(3, true)] [doSuccess(2, channel 13, 3)]", wechatPay(3, "0"));
        assertTrue(asked().contains("trade/sign/wechat {app_trade_no=3, productid=tielu_coin_60, token=tk-10001}"));
        assertTrue(SdkServer.requests().toString().contains("/game/2/init/wechat {version=1}"));
    }

    private String wechatPay(long moid, String answer) throws Exception {
        MDKTradeActivity screen = buy("tielu_coin_60", moid);
        // With both packages installed all six channel rows show, the two WeChat rows included.
        assertEquals(Arrays.asList("mdk_trade_recommand_pay", "mdk_trade_upp", "mdk_trade_weichat", "mdk_trade_wechat_friend",
                "mdk_trade_more", "mdk_trade_friend"), shown(screen));
        click(screen, "mdk_trade_weichat");
        Intent pay = awaitStarted(screen);
        // The pay intent targets the plugin package and carries a prepay_id that begins with wx.
        assertEquals("com.talvetra.gamesdk.wechat.pay.action.PAY com.talvetra.gamesdk.wechat.pay true",
                pay.getAction() + " " + pay.getPackage() + " " + pay.getStringExtra("prepay_id").startsWith("wx"));
        shadowOf(screen).receiveResult(pay, 1088, new Intent().putExtra("wechat_pay_result", answer));
        return result() + " " + told;
    }

    /** The server is gone when the pay button is pressed: the sign error reaches the game. */
    @Test
    public void signErrorTellsTheGameTheError() throws Exception {
        MDKTradeActivity screen = buy("tielu_coin_60", 1024);
        // Stopping the server after the screen opens makes the sign request fail, giving code
        // 40201 to both the game and the caller, a toast, and a finished screen.
        SdkServer.stop();
        click(screen, "mdk_trade_upp");
        assertEquals(Arrays.asList("BuyProductResult(1024, false)"), result());
        assertEquals(Arrays.asList("doFail(40201, 40201 请求失败，请重试)"), told);
        assertEquals("40201 请求失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** A guest who paid is asked to bind; binding asks the Momo client and binds with its token. */
    @Test
    public void aPaidGuestIsAskedToBindAndBindsThroughTheMomoClient() throws Exception {
        // With a guest login the paid purchase leaves the screen open for the bind prompt instead
        // of finishing it.
        TradeHost.loginGuest();
        MDKTradeActivity screen = buy("tielu_coin_60", 1024);
        PayTask.answerNextPaid();
        click(screen, "mdk_trade_recommand_pay");
        assertEquals(Arrays.asList("BuyProductResult(1024, true)"), result());
        assertFalse(screen.isFinishing());
        assertEquals("com.talvetra.momo.action.AUTHORIZE /game/2/bind tk-10004 tk-guest-10003 绑定成功 false",
                TradeHost.bindThroughMomo(screen));
    }

    /** A pay task without a callback whose pay step fails (no pay plugin to start) tells the game the payment's failure. */
    @Test
    public void aFailedPayWithoutCallbackTellsTheGame() throws Exception {
        MDKTradeActivity screen = buy("tielu_coin_60", 1024);
        // With checkActivities(true), starting an activity that nothing resolves throws, and that
        // is how the plugin start fails here.
        shadowOf(screen.getApplication()).checkActivities(true);
        // The task runs with a new Product and an empty PayerInfo; its failure still reaches the
        // game as unpaid and the caller as a single doFail with code 3.
        new PayTradeManager().payWithoutCallBack(screen, "正在支付...",
                new WechatPayHelper(new Product("tielu_coin_60"), new PayerInfo(), screen));
        assertEquals(Arrays.asList("BuyProductResult(1024, false)"), result());
        assertEquals(1, told.size());
        assertTrue(told.get(0), told.get(0).startsWith("doFail(3, "));
    }

    /** WeChat quick pay that cannot reach the pay plugin (its version check fails, or it is neither installed nor bundled) tells the caller. */
    @Test
    public void wechatQuickPayThatCannotStartTellsTheCaller() throws Exception {
        install("com.tencent.mm", 1);
        // Without a plugin version the version check answers 500, which is reported as 40200; with
        // the version restored the plugin is neither installed nor bundled, which fails with code
        // 3.
        SdkServer.data().getJSONObject("wechat_plugin").remove("version");
        assertEquals("[doFail(40200, 40200 网络请求失败，请稍后再试(500))] true", wechatQuickPay(1));
        SdkServer.data().getJSONObject("wechat_plugin").put("version", 1);
        assertEquals("[doFail(3, 微信支付插件未找到，支付失败)] true", wechatQuickPay(2));
    }

    private String wechatQuickPay(long moid) throws Exception {
        // told is cleared first because the same list collects the answers of every call.
        told.clear();
        MDKTrade.getInstance().gotoQuickPay("tielu_coin_60", "" + moid, MDKTradeType.WECHATQUICKTRADE, recorder, TradeHost.game);
        TradeResultDispatcher.getInstance().resetTradeCallBack();
        // The quick-pay activity is built from the intent gotoQuickPay started on the game; the
        // returned string ends with whether that activity finished.
        WechatQuickPayActivity screen = Robolectric.buildActivity(WechatQuickPayActivity.class, TradeHost.started(TradeHost.game)).setup().get();
        until(() -> !told.isEmpty());
        return told + " " + screen.isFinishing();
    }

    /**
     * The quick-pay intent for a product whose quick pay is off: with redirect switch 2 an activity
     * offers the common pay screen, any other context tells the caller the failure.
     */
    @Test
    public void quickPayIntentWithQuickPayOffFallsBackOrFails() throws Exception {
        Dialog offer = quickPayIntent(TradeHost.game);
        assertTrue(told.toString(), offer != null && offer.isShowing() && told.isEmpty());
        // Choosing the other way starts the common pay screen with the same product,
        // tielu_coin_300, and trade number, 7.
        offer.findViewById(com.talvetra.gamesdk.activity.MResource.getIdByName(TradeHost.game, "id", "pay_try_other_way")).performClick();
        Intent common = TradeHost.started(TradeHost.game);
        assertEquals(MDKTradeActivity.class.getName() + " tielu_coin_300 7",
                common.getComponent().getClassName() + " " + common.getStringExtra("key_product_id") + " " + common.getStringExtra("key_trade_no"));

        // With the application context, which is not an activity, no dialog appears and the caller
        // gets doFail with code 3.
        assertEquals(null, quickPayIntent(TradeHost.game.getApplicationContext()));
        assertEquals(Arrays.asList("doFail(3, 快捷支付跳转失败)"), told);
    }

    /** Asks the quick-pay intent of tielu_coin_300 (quick pay off) for MDKTrade's own listener; returns the dialog then showing. */
    private Dialog quickPayIntent(Context context) throws Exception {
        told.clear();
        // Resetting ShadowDialog clears the latest dialog, so one left from an earlier call is not
        // mistaken for this call's dialog.
        ShadowDialog.reset();
        MDKTrade trade = MDKTrade.getInstance();
        set(trade, "context", context);
        set(trade, "tradeCallBack", recorder);
        TradeResultDispatcher.getInstance().resetTradeCallBack();
        // MDKTrade's own defaultListener is read by reflection and passed to getIntent, after
        // context and tradeCallBack have been set on the singleton.
        Field listener = MDKTrade.class.getDeclaredField("defaultListener");
        listener.setAccessible(true);
        trade.getIntent("tielu_coin_300", "7", (TradeListener) listener.get(trade), context);
        // Waits for whichever outcome comes first: an answer to the caller or a shown dialog.
        until(() -> !told.isEmpty() || ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void set(Object o, String field, Object value) throws Exception {
        // getDeclaredField searches only the object's runtime class, so a field declared on a
        // superclass is not found.
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Records what the SDK tells a caller of its own. */
    private final TradeIntentCallBack recorder = new TradeIntentCallBack() {
        // Each callback appends one string to told; the code and message go in, the Intent and
        // context are ignored.
        public void doSuccess(int code, Intent data, Context context) {
            told.add("doSuccess(" + code + ")");
        }

        public void doFail(int code, String msg, Context context) {
            told.add("doFail(" + code + ", " + msg + ")");
        }

        public void doCancel(Context context) {
            told.add("doCancel");
        }
    };
}
