/*
 * Login tests start from the native OpenMomo call and play every other side by hand. page() feeds
 * a redirect URL to the screen's WebViewClient, client() answers the app-authorization request
 * with a token, and back() hands the finished screen's result to the game. start() resets the
 * authentication singleton and points MDKMomo at this run's server, while end() stops the server
 * and clears isActive. Outcomes are read from ShadowJniMomo's native calls, AlertDialog messages
 * and the forms the server received; a token like tk-10002 ends in LoginSuccess(10002,
 * vt-10002-1).
 */
package com.garrilix.chinarailway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.talvetra.gamesdk.activity.MDKQuickWebLoginActivity;
import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.manager.BaseAPI;
import com.talvetra.gamesdk.http.manager.HostConfig;
import com.talvetra.gamesdk.http.manager.LoginHttpManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.SdkServer;
import standin.ShadowJniMomo;

/**
 * The game's login from the native OpenMomo call: the web-login screen (its page's part played by
 * navigating its WebView to the redirect URLs the page would load), the stored-token check, the
 * Momo client, and what the game is told on success, failure and cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * start sets this to the most recent launch, and it is static so helpers can reach it.
     */
    static ActivityController<chinarailway> controller;

    @After
    public void tearDown() {
        end();
    }

    @Test
    public void openMomoWithoutTokenLogsInThroughTheWebLoginScreen() throws Exception {
        chinarailway game = start();
        Activity screen = loginScreen(game);
        // Code code-10001 is exchanged for token tk-10001, which is verified with logintype "web".
        page(screen, "action=login&code=code-10001");
        back(game, screen);
        waitFor(() -> calls().contains("LoginSuccess(10001, vt-10001-1)"));
        assertEquals("web", request("auth/verify").get("logintype"));
        assertEquals("tk-10001", request("auth/verify").get("token"));
        assertEquals("commom", MDKAuthentication.defaultAuthentication().getType());
        report("web login");
    }

    @Test
    public void aStoredTokenIsVerifiedAndAQuickOneGoesBackToTheScreen() throws Exception {
        chinarailway game = start();
        MDKAuthentication.defaultAuthentication().setAuthToken("tk-10002", "commom");
        openMomo();
        waitFor(() -> calls().contains("LoginSuccess(10002, vt-10002-1)"));
        assertEquals("auto", request("auth/verify").get("logintype"));
        // When the stored token verifies, no login screen is started at all.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        // A stored token of type "quick" sends the next OpenMomo back to the login screen, which
        // loginScreen asserts.
        MDKAuthentication.defaultAuthentication().setAuthToken("tk-guest-10003", "quick");
        loginScreen(game);
        report("stored token");
    }

    @Test
    public void withTheMomoClientThePageHandsTheLoginToTheClient() throws Exception {
        // The client package is installed before launch, so the page's hand-off finds the client
        // app present.
        installMomo();
        chinarailway game = start();
        Activity screen = loginScreen(game);
        page(screen, "action=ssoFromMomoClient");
        client(screen, "tk-10004");
        // The screen ends with result code 124 after the client's answer, and verification then
        // uses logintype "client".
        assertEquals(124, shadowOf(screen).getResultCode());
        back(game, screen);
        waitFor(() -> calls().contains("LoginSuccess(10004, vt-10004-1)"));
        assertEquals("client", request("auth/verify").get("logintype"));
        report("Momo client login");
    }

    @Test
    public void loginFailuresShowBoxZeroAndTellNativeLoginFail() throws Exception {
        chinarailway game = start();
        // An expired stored token fails verification, leaving the SDK unauthorized and showing the
        // re-authorize box.
        MDKAuthentication.defaultAuthentication().setAuthToken("tk-10001-expired", "commom");
        openMomo();
        waitFor(() -> boxes().contains("登录失败，请重新授权。"));
        assertFalse(MDKMomo.defaultMDKMomo().isAuthorized());

        Activity screen = loginScreen(game);
        // Entering the game without a login shows the 40102 box.
        page(screen, "action=enterGame");
        back(game, screen);
        waitFor(() -> boxes().contains("40102 权限验证失败"));

        screen = loginScreen(game);
        // An unknown code gives the retry box; the three failures give exactly three LoginFail
        // calls and nothing else.
        page(screen, "action=login&code=code-none");
        back(game, screen);
        waitFor(() -> boxes().contains("登录失败，请重试。"));
        assertEquals(Arrays.asList("LoginFail()", "LoginFail()", "LoginFail()"), calls());
        report("login failures");
    }

    @Test
    public void cancelTellsLoginFailOrExitOnceTheGameHasLoggedIn() throws Exception {
        chinarailway game = start();
        Activity screen = loginScreen(game);
        page(screen, "action=close");
        back(game, screen);
        waitFor(() -> calls().contains("LoginFail()"));
        // After SetHaveLogin(true), the same cancel tells the native side Exit instead of
        // LoginFail.
        GameHost.callFromNative("SetHaveLogin", new Class<?>[] {boolean.class}, true);
        screen = loginScreen(game);
        page(screen, "action=close");
        back(game, screen);
        waitFor(() -> calls().contains("Exit()"));
        assertEquals(Arrays.asList("LoginFail()", "Exit()"), calls());
        report("cancel");
    }

    @Test
    public void backBeforeThePageLoadsClosesAndABindHandsTheProfileBackAsSent() throws Exception {
        chinarailway game = start();
        Activity screen = loginScreen(game);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        screen = loginScreen(game);
        String profile = "{\"userid\":\"10003\",\"name\":\"游客+1 100%\"}";
        // The profile is URL-encoded so its "+", "%" and spaces survive the query; after the
        // confirm click, the result intent carries the exact string sent.
        page(screen, "action=bind_success&gender=F&icon=c0ffee01&profile=" + URLEncoder.encode(profile, "UTF-8"));
        Dialog bound = ShadowDialog.getLatestDialog();
        // MResource looks the button id up by its resource name.
        bound.findViewById(MResource.getIdByName(screen, "id", "id_dialog_confirm_btn")).performClick();
        assertEquals(profile, shadowOf(screen).getResultIntent().getStringExtra("profile"));
    }

    @Test
    public void aFailedClientLoginReachesTheGameOnce() throws Exception {
        installMomo();
        chinarailway game = start();
        Activity screen = loginScreen(game);
        page(screen, "action=ssoFromMomoClient");
        client(screen, "tk-10001-expired");
        back(game, screen);
        waitFor(() -> boxes().contains("登录失败，请重新授权。"));
        // Extra settling gives a second, duplicate report time to show up if one were coming.
        GameHost.settle(500);
        // The screen tells the listener and answers 125, which loginWithAuth reported again as 40100.
        assertEquals(Collections.singletonList("LoginFail()"), calls());
        assertFalse(boxes().contains("登录失败，请重试。"));
        report("failed client login");
    }

    @Test
    public void aReplyWithoutDataIsReportedOnceAs40104() throws Exception {
        chinarailway game = start();
        // Port 0 takes a free port, and every path answers with ec 0 and no data.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", ex -> {
            byte[] b = "{\"ec\":0,\"em\":\"\"}".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        bare.start();
        try {
            // Requests built from HostConfig.apiBaseUrl from here on go to this bare server
            // instead of the launch's server.
            HostConfig.apiBaseUrl = "http://127.0.0.1:" + bare.getAddress().getPort();
            MDKAuthentication.defaultAuthentication().setAuthToken("tk-10002", "commom");
            openMomo();
            waitFor(() -> boxes().contains("40104 JSON数据解析失败"));
            GameHost.settle(500);
            assertEquals(Collections.singletonList("LoginFail()"), calls());

            // A one-element array lets the anonymous callback hand the exception back to the test.
            final Exception[] told = new Exception[1];
            // A fresh LoginHttpManager gets the same empty reply, and its failure must reach
            // doFailure as an MDKException with code 40104.
            new LoginHttpManager().getDropzoneSwitchInfo(game, new HttpCallBack<Object>() {
                public void doSucess(Object o, String... extra) {
                }

                public void doFailure(Exception e, int code) {
                    told[0] = e;
                }

                public void doCancel() {
                }
            });
            waitFor(() -> told[0] != null);
            // It was a NullPointerException from the login callback this manager never had.
            assertEquals(40104, ((MDKException) told[0]).getErrorCode());
            report("reply without data");
        } finally {
            // The bare server is stopped even when an assertion fails.
            bare.stop(0);
        }
    }

    // ---- the game as Android and the native side run it ----

    /** The game launched in what is, for the SDK's singletons, a fresh process. */
    static chinarailway start() throws Exception {
        // Clearing the singleton makes the next defaultAuthentication call build a new one, so no
        // token stored by an earlier test carries over.
        Field auth = MDKAuthentication.class.getDeclaredField("instance");
        auth.setAccessible(true);
        auth.set(null, null);
        controller = GameHost.launch();
        // MDKMomo keeps the base URL of the run that created it; this run's server is another.
        Field url = BaseAPI.class.getDeclaredField("GAMEAPIURL");
        url.setAccessible(true);
        // Set on the MDKMomo instance after launch, because launch starts the server whose URL is
        // used here.
        url.set(MDKMomo.defaultMDKMomo(), HostConfig.apiBaseUrl + "/game");
        return controller.get();
    }

    /** The game's process ends: the next launch starts in the background state, as a new process would. */
    static void end() {
        GameHost.stop();
        // isActive is static and would otherwise carry the foreground state into the next test.
        chinarailway.isActive = false;
    }

    static void openMomo() throws Exception {
        GameHost.callFromNative("OpenMomo", new Class<?>[] {int.class}, 0);
    }

    /** Native OpenMomo, then the web-login screen the game starts for result 122. */
    static Activity loginScreen(chinarailway game) throws Exception {
        openMomo();
        // peek leaves the started entry in place for the get that follows.
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(MDKQuickWebLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(122, started.requestCode);
        // The screen is built from the game's own intent, so back() can later pass that intent to
        // receiveResult.
        return Robolectric.buildActivity(MDKQuickWebLoginActivity.class, started.intent).setup().get();
    }

    /** The page's part: it loads a redirect URL, which the screen's WebViewClient watches. */
    static void page(Activity screen, String query) {
        WebView web = find(screen.getWindow().getDecorView());
        // The query is appended to the redirect base the screen's WebViewClient watches, so the
        // client handles it as the page's answer.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.talvetra.com/?" + query);
    }

    /** The screen closes and Android hands its result back to the game. */
    static void back(chinarailway game, Activity screen) throws Exception {
        // Waits for the screen to finish, then delivers its result code and intent to the game
        // under the original intent.
        waitFor(screen::isFinishing);
        shadowOf(game).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The Momo client's part: it was asked to authorize and answers with a token. */
    static void client(Activity from, String token) throws Exception {
        // Checks the authorization request's action, package, app id and request code 122, then
        // answers RESULT_OK with the token extra.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals("com.talvetra.momo.action.AUTHORIZE", asked.intent.getAction());
        assertEquals("com.talvetra.momo", asked.intent.getPackage());
        assertEquals("ex_tielu_ipQ92N4t", asked.intent.getStringExtra("appid"));
        assertEquals(122, asked.requestCode);
        shadowOf(from).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("token", token));
        // Only the login screen finishes by itself after the answer, so the wait applies only to
        // it.
        if (from instanceof MDKQuickWebLoginActivity) {
            waitFor(from::isFinishing);
        }
    }

    static void installMomo() {
        PackageInfo momo = new PackageInfo();
        momo.packageName = "com.talvetra.momo";
        // Version 80 sits above the 77 that OpenMomoBar requires.
        momo.versionCode = 80;
        momo.applicationInfo = new ApplicationInfo();
        momo.applicationInfo.packageName = momo.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(momo);
    }

    /**
     * Depth-first search returns the first WebView in the view tree, or null if there is none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    interface Cond {
        boolean holds() throws Exception;
    }

    /** Settles the main looper and the GL thread in rounds until cond holds, for a bounded time. */
    static void waitFor(Cond cond) throws Exception {
        // 400 rounds of 20 ms give about 8 s; on a timeout, the message lists the native calls and
        // the boxes.
        assertTrue("timed out; native calls " + calls() + ", boxes " + boxes(), GameHost.settleUntil(400, 20, cond::holds));
    }

    static List<String> calls() {
        List<String> list = new ArrayList<String>();
        for (ShadowJniMomo.Call c : ShadowJniMomo.getCalls()) {
            list.add(c.toString());
        }
        return list;
    }

    /** The texts of the message boxes shown so far. */
    static List<String> boxes() {
        List<String> list = new ArrayList<String>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) {
                // Only AlertDialogs count, and String.valueOf turns a missing message into "null"
                // instead of throwing.
                list.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
            }
        }
        return list;
    }

    /** The form of the last request to the stand-in server for that path (after "/game/2/"). */
    static Map<String, String> request(String path) {
        // The last request for the path wins, and null means the path was never requested.
        Map<String, String> form = null;
        for (SdkServer.Request r : SdkServer.requests()) {
            if (r.path.equals("/game/2/" + path)) {
                form = r.form;
            }
        }
        return form;
    }

    static void report(String job) {
        // Prints a summary line to stdout and checks nothing.
        System.out.println("== " + job + ": native " + calls() + "; boxes " + boxes() + "; toast "
                + ShadowToast.getTextOfLatestToast());
    }
}
