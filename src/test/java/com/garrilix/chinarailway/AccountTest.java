/*
 * Robolectric tests of what follows a login. They cover the token-expired and logout messages the
 * game shows, and logout and deleteToken giving the token up through auth/unauth. They also cover
 * binding a guest first through the web bind screen and then through the client, and logging a
 * guest in from a session id. Each test starts the game and reads recorded requests, message boxes
 * and native calls through LoginTest's static helpers, and LoginTest.end runs after every test.
 * The private logIn waits for every token-bearing request of a login, so later token changes
 * cannot race them.
 */
package com.garrilix.chinarailway;

import static com.garrilix.chinarailway.LoginTest.request;
import static com.garrilix.chinarailway.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talvetra.gamesdk.activity.MDKWebBindActivity;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.util.MDKUserType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.SdkServer;

/** What hangs on the login: the token and account broadcasts, logout, binding a guest, guest sessions. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void tearDown() {
        LoginTest.end();
    }

    @Test
    public void aTokenErrorClearsTheTokenAndTheBroadcastsReachTheGame() throws Exception {
        chinarailway game = LoginTest.start();
        logIn("tk-10002", "LoginSuccess(10002, vt-10002-1)");
        // The stored token has expired meanwhile; the game comes back from the background.
        MDKAuthentication.defaultAuthentication().setAuthToken("tk-10001-expired", "commom");
        // With isActive false, this pause and resume is what leads to the log request and the
        // message awaited next.
        chinarailway.isActive = false;
        LoginTest.controller.pause().resume();
        waitFor(() -> LoginTest.boxes().contains("TOKEN 过期，请重新登录。"));
        // The log request carried the replaced token, and the failure left the SDK unauthorized.
        assertEquals("tk-10001-expired", request("log").get("token"));
        assertFalse(MDKMomo.defaultMDKMomo().isAuthorized());

        // A broadcast with the package-prefixed logout action leads to the logout message awaited
        // next.
        game.sendBroadcast(new Intent(game.getPackageName() + ".com.talvetra.com.LOGOUT"));
        waitFor(() -> LoginTest.boxes().contains("账号已经注销，请重新登录。"));
        LoginTest.report("token and logout broadcasts");
    }

    @Test
    public void logoutAndDeleteTokenGiveTheTokenUpOnTheServer() throws Exception {
        LoginTest.start();
        logIn("tk-10002", "LoginSuccess(10002, vt-10002-1)");
        MDKMomo.defaultMDKMomo().logout();
        // Logout sends auth/unauth with the current token and clears both isAuthorized and
        // isLogin.
        waitFor(() -> request("auth/unauth") != null);
        assertEquals("tk-10002", request("auth/unauth").get("token"));
        assertFalse(MDKMomo.defaultMDKMomo().isAuthorized());
        assertFalse(MDKMomo.defaultMDKMomo().isLogin);

        // A second login, with another account, checks deleteToken apart from logout.
        logIn("tk-10004", "LoginSuccess(10004, vt-10004-2)");
        MDKMomo.defaultMDKMomo().deleteToken();
        // It sent an empty token: the server answered 30001 and the game showed "TOKEN 过期，请重新登录。".
        waitFor(() -> "tk-10004".equals(request("auth/unauth").get("token")));
        // Gives any late reply 300 ms to raise a message box before checking that none appeared.
        GameHost.settle(300);
        assertTrue(LoginTest.boxes().isEmpty());
        assertFalse(MDKMomo.defaultMDKMomo().isAuthorized());
        LoginTest.report("logout, deleteToken");
    }

    @Test
    public void goBindAuthBindsTheGuestThroughTheMomoClient() throws Exception {
        chinarailway game = LoginTest.start();
        Activity screen = LoginTest.loginScreen(game);
        // The quick-login page action logs a guest in, and going back to the game then delivers
        // LoginSuccess for that guest.
        LoginTest.page(screen, "action=quickLogin&code=code-guest-10003");
        LoginTest.back(game, screen);
        waitFor(() -> LoginTest.calls().contains("LoginSuccess(10003, vt-10003-1)"));
        assertEquals("tk-guest-10003", MDKAuthentication.defaultAuthentication().getAuthTokenQuick());
        assertEquals(MDKUserType.MDKUserTypeQuickLogin, MDKMomo.defaultMDKMomo().getUserType());

        // Before installMomo, binding opens MDKWebBindActivity with fromOutSide set to true.
        MDKMomo.defaultMDKMomo().goBindAuth(game);
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(MDKWebBindActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getBooleanExtra("fromOutSide", false));

        LoginTest.installMomo();
        MDKMomo.defaultMDKMomo().goBindAuth(game);
        // The client first answers with the guest's own token, which ends in the already-bound
        // toast; the second answer, with another account's token, succeeds.
        LoginTest.client(game, "tk-guest-10003");
        waitFor(() -> "绑定失败，陌陌账号已绑定，请更换陌陌账号".equals(ShadowToast.getTextOfLatestToast()));
        MDKMomo.defaultMDKMomo().goBindAuth(game);
        LoginTest.client(game, "tk-10004");
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // The bind request sends the guest token as fast_token, and the user type moves from
        // QuickLogin to QuickLoginBind.
        assertEquals("tk-guest-10003", request("bind").get("fast_token"));
        assertEquals(MDKUserType.MDKUserTypeQuickLoginBind, MDKMomo.defaultMDKMomo().getUserType());
        LoginTest.report("bind");
    }

    @Test
    public void gameBindGuestAccountLogsTheGuestInWithItsSessionToken() throws Exception {
        chinarailway game = LoginTest.start();
        // Each result is recorded as a string, so both outcomes can be compared, in order, in one
        // assertion.
        final List<String> told = new ArrayList<String>();
        HttpCallBack<MDKPersional> callBack = new HttpCallBack<MDKPersional>() {
            public void doSucess(MDKPersional p, String... extra) {
                told.add(p.getUserId() + " " + extra[0]);
            }

            public void doFailure(Exception e, int code) {
                told.add(e.getMessage());
            }

            public void doCancel() {
            }
        };
        MDKMomo.defaultMDKMomo().gameBindGuestAccount(game, "sess-10003", callBack);
        // Waiting for each result before the next call keeps the order in told fixed.
        waitFor(() -> told.size() == 1);
        MDKMomo.defaultMDKMomo().gameBindGuestAccount(game, "sess-none", callBack);
        waitFor(() -> told.size() == 2);
        // Success records the user id and the first extra value, and failure records the exception
        // message, which starts with its code.
        assertEquals("[10003 vt-10003-1, 30101 session无效]", told.toString());
        // The verify request was a quick login and left the guest token stored as the quick token.
        assertEquals("quick", request("auth/verify").get("logintype"));
        assertEquals("tk-guest-10003", MDKAuthentication.defaultAuthentication().getAuthTokenQuick());
        System.out.println("== guest session: " + told);
    }

    /**
     * Logs in with the stored token, then waits until the server has seen the requests the login sends
     * on its own with that token (dropzone and ad before LoginSuccess, the update check after it), so
     * that none reads the token after the test has changed or given it up.
     */
    private static void logIn(String token, String success) throws Exception {
        MDKAuthentication.defaultAuthentication().setAuthToken(token, "commom");
        LoginTest.openMomo();
        waitFor(() -> LoginTest.calls().contains(success));
        for (String path : new String[] {"user/dropzone", "gamead/ad", "init/checkSdkUpdate"}) {
            // request(path) stays null until that call arrives, hence the null check before
            // reading its token.
            waitFor(() -> request(path) != null && token.equals(request(path).get("token")));
        }
    }
}
