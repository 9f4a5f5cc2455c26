/*
 * Runs a purchase from the native Buy call through to the game's callback inside one Robolectric
 * test, and lets the test read each step. start launches the game, points the JVM's plain-HTTP
 * proxy at the port of HostConfig.apiBaseUrl, logs the token in and clears the MyMDKTrade and
 * TradeApi singletons. buy then clears the logs, fires Buy, builds the MDKTradeActivity the game
 * started, and wraps MDKTrade's callback so that each answer is copied into told before the game
 * gets it. The other helpers find, read and click views, wait with until, and report the server
 * requests and native calls. Calls must go start, then loginGuest if wanted, then buy, then the
 * readers, then stop, which undoes the login, the proxy and the game.
 */
package com.talvetra.gamesdk.trade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.garrilix.chinarailway.GameHost;
import com.garrilix.chinarailway.chinarailway;
import com.garrilix.chinarailway.momobiz.MyMDKTrade;
import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.http.manager.HostConfig;
import com.talvetra.gamesdk.util.MDKUserType;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import standin.SdkServer;
import standin.ShadowJniMomo;

/**
 * Plays the native side and Android around a purchase: the game's Buy, the screens it starts, and
 * rounds of the main looper, the GL thread and the network until the game hears back. What the SDK
 * tells the game's callback is recorded in {@link #told} on its way to the game. Any image the
 * screens load goes through the JVM's proxy setting to the stand-in server, never to a host the code
 * names.
 */
public class TradeHost {

    /** What the SDK told the game's TradeIntentCallBack, in order. */
    public static final List<String> told = new ArrayList<String>();
    /**
     * The game activity from the last start. buy reads the screens it starts and install uses its
     * package manager, so both need start to have run first.
     */
    static chinarailway game;

    /** Starts the game with the user of the token logged in, and no purchase pending. */
    public static chinarailway start(String token, String type) throws Exception {
        game = GameHost.launch().get();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", HostConfig.apiBaseUrl.substring(HostConfig.apiBaseUrl.lastIndexOf(':') + 1));
        GameHost.settle(100);
        MDKAuthentication.defaultAuthentication().setAuthToken(token, type);
        // the SDK's and the game's singletons outlive a test: a fresh game trade, and a TradeApi for this server
        reset(MyMDKTrade.class, "sMTrade");
        reset(TradeApi.class, "instance");
        return game;
    }

    /** The guest 10003 logged in, as the quick login leaves it, with a Momo client that can authorize. */
    public static void loginGuest() {
        // Both the normal and the quick token are the guest's. WebPayTest's bind case expects this
        // same value back as the bind request's fast_token, with the authorized account's token as
        // token.
        MDKAuthentication.defaultAuthentication().setAuthToken("tk-guest-10003", "quick");
        MDKAuthentication.defaultAuthentication().setAuthTokenQuick("tk-guest-10003");
        MDKAuthentication.defaultAuthentication().setUserType(MDKUserType.MDKUserTypeQuickLogin);
        MDKMomo.defaultMDKMomo().isLogin = true;
        // Registering the package makes the game's package manager report it as installed. The
        // bind case expects the authorization intent's action to begin with this package name.
        install("com.talvetra.momo", 77);
    }

    /**
     * Taps the bind prompt's bind button on the screen, answers the Momo client's authorization
     * with the account 10004's token, and waits for the screen to close; returns the bind request.
     */
    public static String bindThroughMomo(final Activity screen) throws Exception {
        // This is the latest dialog Robolectric saw. If it is not a showing BindAccountDialog, the
        // method returns a text instead of failing, so the caller's assertEquals prints the
        // mismatch.
        Dialog prompt = ShadowDialog.getLatestDialog();
        if (!(prompt instanceof BindAccountDialog) || !prompt.isShowing()) {
            return "no bind prompt";
        }
        // The click should start the authorization screen. awaitStarted then waits for that intent
        // and takes it off the started list.
        prompt.findViewById(MResource.getIdByName(screen, "id", "bind_account_btn")).performClick();
        Intent auth = awaitStarted(screen);
        // Delivers RESULT_OK with the extra token "tk-10004" to the screen's onActivityResult, as
        // if the authorizing app had answered. The intent passed tells Robolectric which start
        // this result belongs to.
        shadowOf(screen).receiveResult(auth, Activity.RESULT_OK, new Intent().putExtra("token", "tk-10004"));
        // Waits until the screen is finishing, about 10 s at most, before the last request and the
        // toast are read.
        until(() -> screen.isFinishing());
        // The last recorded request is taken as the bind. Nothing else may reach the server
        // between the authorization answer and this line, or the wrong request is read.
        SdkServer.Request bind = SdkServer.requests().get(SdkServer.requests().size() - 1);
        // The parts are joined with single spaces: action, path, token, fast_token, latest toast,
        // and whether the prompt still shows. WebPayTest expects ".../game/2/bind tk-10004
        // tk-guest-10003 ... false".
        return auth.getAction() + " " + bind.path + " " + bind.form.get("token") + " " + bind.form.get("fast_token")
                + " " + ShadowToast.getTextOfLatestToast() + " " + prompt.isShowing();
    }

    /** Leaves the SDK logged out and the game's foreground flag as a new process has it. */
    public static void stop() {
        // Each line undoes one thing that start or loginGuest set, since these singletons and
        // flags outlive a test in the same JVM.
        chinarailway.isActive = false;
        MDKAuthentication.defaultAuthentication().clearAuth();
        MDKMomo.defaultMDKMomo().isLogin = false;
        MDKAuthentication.defaultAuthentication().setUserType(MDKUserType.MDKUserTypeUnkown);
        // Without this, later plain-HTTP calls in the same JVM would still go to the old port on
        // 127.0.0.1.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        GameHost.stop();
    }

    /**
     * Sets a static field to null through reflection. The field must be declared on that class
     * itself, because getDeclaredField skips inherited fields. It must also be static, because
     * set(null, ...) on an instance field throws NullPointerException.
     */
    private static void reset(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The native Buy; returns the pay screen it started, its pay list answered, or null when none started. */
    public static MDKTradeActivity buy(String productId, long moid) throws Exception {
        // Both logs start empty, so result(), calls() and told see only this purchase.
        ShadowJniMomo.clear();
        told.clear();
        // The product id goes in as UTF-8 bytes and the moid as a long, matching the byte[] and
        // long signature given.
        GameHost.callFromNative("Buy", new Class<?>[]{byte[].class, long.class},
                productId.getBytes(StandardCharsets.UTF_8), moid);
        GameHost.settle(20);
        // started consumes the game's next started intent. A null here means Buy started no
        // screen. spyOnGame has not run in that case, so told stays empty and only calls() shows
        // what the native side heard.
        Intent started = started(game);
        if (started == null) {
            return null;
        }
        // The callback is wrapped before the screen is built, so any answer the screen gives is
        // recorded.
        spyOnGame();
        // setup() runs create, start and resume. The wait then ends once the pay-list answer has
        // set paymentProvider, or once the SDK has already told the game, for example of a
        // failure.
        final MDKTradeActivity screen = Robolectric.buildActivity(MDKTradeActivity.class, started).setup().get();
        until(() -> screen.paymentProvider != null || !told.isEmpty());
        return screen;
    }

    /**
     * Swaps MDKTrade's private tradeCallBack for a wrapper that records each answer in told and
     * then hands it to the callback it replaced. Inside this method, game names that original
     * callback, not the static game activity.
     */
    private static void spyOnGame() throws Exception {
        Field f = MDKTrade.class.getDeclaredField("tradeCallBack");
        f.setAccessible(true);
        final TradeIntentCallBack game = (TradeIntentCallBack) f.get(MDKTrade.getInstance());
        f.set(MDKTrade.getInstance(), new TradeIntentCallBack() {
            public void doSuccess(int code, Intent data, Context context) {
                // A success reads as "doSuccess(code, channel N, extendnumber)". N is -1 when the
                // intent carries no trade_channel, and the text is only "doSuccess(code)" when
                // data is null. WebPayTest's paid page gives "doSuccess(1, channel -1, 1025)".
                told.add("doSuccess(" + code + (data == null ? "" : ", channel " + data.getIntExtra("trade_channel", -1)
                        + ", " + data.getStringExtra("trade_extendnumber")) + ")");
                // The entry is added before the game's callback runs, so it is in told even if
                // that callback throws.
                game.doSuccess(code, data, context);
            }

            public void doFail(int code, String msg, Context context) {
                told.add("doFail(" + code + ", " + msg + ")");
                game.doFail(code, msg, context);
            }

            public void doCancel(Context context) {
                told.add("doCancel");
                game.doCancel(context);
            }
        });
        TradeResultDispatcher.getInstance().resetTradeCallBack();
    }

    /** The next screen the activity started, for a result or not, or null. */
    public static Intent started(Activity from) {
        // getNextStartedActivityForResult removes the entry it returns, so each started intent is
        // handed out only once.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    /** Waits for the screen the activity starts next. */
    public static Intent awaitStarted(final Activity from) throws Exception {
        // Peeks rather than takes, so the intent is still there for started(from) below. The wait
        // also ends as soon as told holds any entry, and the result may then be null.
        until(() -> shadowOf(from).peekNextStartedActivityForResult() != null || !told.isEmpty());
        return started(from);
    }

    public static View view(Activity screen, String id) {
        // Resolves the id name through MResource on the screen, so callers pass layout names such
        // as "mdk_trade_more".
        return screen.findViewById(MResource.getIdByName(screen, "id", id));
    }

    public static String text(Activity screen, String id) {
        // The id must name a TextView or a subclass of it, or the cast throws ClassCastException.
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** Which of the pay screen's rows show, top down. */
    public static List<String> shown(Activity screen) {
        List<String> shown = new ArrayList<String>();
        // The result follows the order of this array, so it lists rows top down only while the
        // layout keeps them in this order.
        for (String id : new String[]{"mdk_trade_recommand_pay", "mdk_trade_ali", "mdk_trade_upp", "mdk_trade_weichat",
                "mdk_trade_wechat_friend", "mdk_trade_more", "mdk_trade_friend"}) {
            // Only VISIBLE counts; INVISIBLE and GONE rows are both left out.
            if (view(screen, id).getVisibility() == View.VISIBLE) {
                shown.add(id);
            }
        }
        return shown;
    }

    public static void click(Activity screen, String id) throws Exception {
        view(screen, id).performClick();
        // Settles the game after the click so the handlers and posts it started run before the
        // caller looks.
        GameHost.settle(20);
    }

    public static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // Installs on the game's package manager, so start must have run first.
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /** The stand-in server's requests under /game/2/trade/ and /game/2/share/, as "path form" without ua and appid. */
    public static List<String> asked() {
        List<String> asked = new ArrayList<String>();
        for (SdkServer.Request r : SdkServer.requests()) {
            // Only calls under trade and share are kept; requests to other paths are left out.
            if (r.path.matches("/game/2/(trade|share)/.*")) {
                // Copying into a TreeMap prints the keys sorted, so the strings compare the same
                // way every time. It also leaves the request's own form untouched, since that map
                // is unmodifiable.
                Map<String, String> form = new TreeMap<String, String>(r.form);
                form.keySet().removeAll(Arrays.asList("ua", "appid"));
                // substring(8) drops "/game/2/", which is eight characters, so
                // "/game/2/trade/product/paylist" prints as "trade/product/paylist {...}".
                asked.add(r.path.substring(8) + " " + form);
            }
        }
        return asked;
    }

    /** Runs the game until the condition holds, about 10 s at most. */
    public static void until(Callable<Boolean> condition) throws Exception {
        GameHost.settleUntil(500, 20, condition);
    }

    /** The native calls so far. */
    public static List<String> calls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowJniMomo.Call c : ShadowJniMomo.getCalls()) {
            calls.add(c.toString());
        }
        return calls;
    }

    /** Runs the game until the native side heard the purchase's result; returns the native calls. */
    public static List<String> result() throws Exception {
        // Matches on the joined text of all calls, so any call containing BuyProductResult ends
        // the wait. The list returned holds every native call since buy cleared them, for example
        // [BuyProductResult(1024, false)].
        until(() -> calls().toString().contains("BuyProductResult"));
        return calls();
    }
}
