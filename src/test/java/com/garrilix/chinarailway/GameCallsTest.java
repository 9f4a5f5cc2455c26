/*
 * Tests drive JniMomo's entry points the way the native side does and check what comes out of
 * them: the SDK's stored player info, requests logged by SdkServer, native callbacks recorded by
 * ShadowJniMomo, toasts, started intents and the static isActive flag. Each test launches the game
 * anew through GameHost. tearDown stops the server and clears isActive, so the next launch starts
 * from the background state. Most answers arrive asynchronously, so checks poll by settling the
 * main looper and the GL thread between looks, either through waitForCall or through inline loops
 * over the request log.
 */
package com.garrilix.chinarailway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MDKAuthentication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.SdkServer;
import standin.ShadowJniMomo;

/** The game's remaining calls from native code: role reports, version, URLs, words, Momoba, lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    @After
    public void tearDown() {
        // Stopping the server here means every launch gets its own server and an empty request
        // log.
        GameHost.stop();
        chinarailway.isActive = false; // static: the next test's launch stands for a new process
    }

    /** Settles until the native side has been told something starting with the prefix (bounded). */
    static String waitForCall(String prefix) throws Exception {
        // Each round runs settle(100), which is 5 rounds of 20 ms, so the wait tops out near 100 ×
        // 100 ms ≈ 10 s of sleeping plus any GL waits.
        for (int i = 0; i < 100; i++) {
            // The whole call list is rescanned each round, so an earlier call with the same prefix
            // is returned before a later one.
            for (ShadowJniMomo.Call c : ShadowJniMomo.getCalls()) {
                if (c.toString().startsWith(prefix)) {
                    return c.toString();
                }
            }
            GameHost.settle(100);
        }
        // The failure message lists every call seen, which shows what the native side was told
        // instead.
        throw new AssertionError(prefix + " not in " + ShadowJniMomo.getCalls());
    }

    /**
     * Paths are kept in arrival order with duplicates, so Collections.frequency can count repeated
     * requests.
     */
    private static List<String> paths() {
        List<String> paths = new ArrayList<String>();
        for (SdkServer.Request r : SdkServer.requests()) {
            paths.add(r.path);
        }
        return paths;
    }

    @Test
    public void roleReportsAreStoredByTheSdkAndEnterServerReportsTheGameServer() throws Exception {
        GameHost.launch();
        // With a token already stored before OpenMomo, no login screen is needed, and the wait
        // ends on a LoginSuccess for user 10001 whatever its second argument.
        MDKAuthentication.defaultAuthentication().setAuthToken("tk-10001", "commom");
        GameHost.callFromNative("OpenMomo", new Class<?>[]{int.class}, 0);
        waitForCall("LoginSuccess(10001, ");

        // Creating role 7 fills the stored player info with defaults: a name built from the role
        // id, level 1, zone "1", balance 0, vip 1.
        JniMomo.onLjCreateRole(7);
        GameHost.settle(100);
        assertEquals("{\"roleId\":\"7\",\"roleName\":\"中华铁路7\",\"roleLevel\":1,\"zoneId\":\"1\",\"zoneName\":\"中华铁路 1区\","
                + "\"balance\":0,\"vip\":1,\"partyName\":\"无帮派\"}", MDKMomo.defaultMDKMomo().getPlayerInfo());

        // Polls for up to 100 rounds until a request to a path ending in /dc/fake_verify shows up;
        // within a round the last matching request is kept.
        JniMomo.onLjEnterServer(7, 12, 300);
        SdkServer.Request verify = null;
        for (int i = 0; i < 100 && verify == null; i++) {
            GameHost.settle(100);
            for (SdkServer.Request r : SdkServer.requests()) {
                verify = r.path.endsWith("/dc/fake_verify") ? r : verify;
            }
        }
        assertTrue(paths().toString(), verify != null);
        assertEquals("tk-10001", verify.form.get("token"));
        // The ua form field must end with the server tag the game reported.
        assertTrue(verify.form.get("ua"), verify.form.get("ua").endsWith(" server/all_1"));
        JSONObject info = new JSONObject(MDKMomo.defaultMDKMomo().getPlayerInfo());
        assertEquals(12, info.getInt("roleLevel"));
        assertEquals(300, info.getInt("balance"));

        // A level-up keeps the name set at creation and replaces level and balance, here 13 and
        // 280.
        JniMomo.onLjLevelUp(7, 13, 280);
        GameHost.settle(100);
        info = new JSONObject(MDKMomo.defaultMDKMomo().getPlayerInfo());
        assertEquals("中华铁路7", info.getString("roleName"));
        assertEquals(13, info.getInt("roleLevel"));
        assertEquals(280, info.getInt("balance"));

        // a game that leaves out the optional names gets the defaults
        MDKMomo.defaultMDKMomo().submitPlayerDataWithDic("{\"_id\":\"levelUp\",\"roleId\":\"8\",\"roleLevel\":\"2\"}");
        // The string roleLevel "2" is stored as the number 2, and a missing zoneId becomes "all_1"
        // rather than the "1" set at creation.
        assertEquals("{\"roleId\":\"8\",\"roleName\":\"\",\"roleLevel\":2,\"zoneId\":\"all_1\",\"zoneName\":\"\","
                + "\"balance\":0,\"vip\":1,\"partyName\":\"无帮派\"}", MDKMomo.defaultMDKMomo().getPlayerInfo());
        MDKMomo.defaultMDKMomo().logout(); // the SDK's singletons outlive this test
        GameHost.settle(100);
    }

    @Test
    public void versionInfoComesFromTheManifest() throws Exception {
        GameHost.launch();
        // GetVersionInfo takes no arguments, and its answer comes back as a separate
        // SetVersionInfo call carrying the version name and code.
        GameHost.callFromNative("GetVersionInfo", new Class<?>[0]);
        assertEquals("SetVersionInfo(2.1.0, 21)", waitForCall("SetVersionInfo"));
    }

    @Test
    public void openUrlOpensAViewerNowOrAfterTheEngineEndsTheGame() throws Exception {
        chinarailway game = GameHost.launch().get();
        // OpenUrl takes the URL as UTF-8 bytes plus an int flag that decides whether the game
        // ends.
        Class<?>[] types = {byte[].class, int.class};
        GameHost.callFromNative("OpenUrl", types, "http://127.0.0.1/notice".getBytes("UTF-8"), 0);
        GameHost.settle(100);
        Intent viewer = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://127.0.0.1/notice", viewer.getDataString());
        // With flag 0 the viewer opens and the engine is not asked to exit.
        assertFalse(ShadowJniMomo.getCalls().toString().contains("Exit"));

        // With flag -1 the native side is told Exit first; the viewer is started only after that,
        // and the process is then killed.
        GameHost.callFromNative("OpenUrl", types, "http://127.0.0.1/update".getBytes("UTF-8"), -1);
        assertEquals("Exit()", waitForCall("Exit"));
        GameHost.settle(100);
        viewer = shadowOf(game).getNextStartedActivity();
        assertEquals("http://127.0.0.1/update", viewer.getDataString());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void checkForbiddenAnswersFromTheWordList() throws Exception {
        GameHost.launch();
        Class<?>[] types = {byte[].class};
        // CheckForbidden returns a boxed Boolean; an empty byte array answers false.
        assertEquals(true, GameHost.callFromNative("CheckForbidden", types, "我是官方客服".getBytes("UTF-8")));
        assertEquals(true, GameHost.callFromNative("CheckForbidden", types, "Admin001".getBytes("UTF-8")));
        assertEquals(false, GameHost.callFromNative("CheckForbidden", types, "铁路大亨".getBytes("UTF-8")));
        assertEquals(false, GameHost.callFromNative("CheckForbidden", types, new byte[0]));
    }

    @Test
    public void momobaNeedsTheMomoClientAtVersion77() throws Exception {
        chinarailway game = GameHost.launch().get();
        // With no client package installed at all, only the toast appears and no activity starts.
        GameHost.callFromNative("OpenMomoBar", new Class<?>[0]);
        GameHost.settle(100);
        assertEquals("陌陌客户端版本过低或未安装", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        PackageInfo momo = new PackageInfo();
        momo.packageName = "com.talvetra.momo";
        // Version 76 is one below the threshold, so it still gets the same toast.
        momo.versionCode = 76;
        shadowOf(game.getPackageManager()).installPackage(momo);
        // Resetting toasts makes the latest-toast check see only what this call showed; the null
        // at the end proves a successful open shows none.
        ShadowToast.reset();
        GameHost.callFromNative("OpenMomoBar", new Class<?>[0]);
        GameHost.settle(100);
        assertEquals("陌陌客户端版本过低或未安装", ShadowToast.getTextOfLatestToast());

        momo.versionCode = 77;
        // Installing under the same package name again makes the new version code the one the game
        // reads.
        shadowOf(game.getPackageManager()).installPackage(momo);
        ShadowToast.reset();
        GameHost.callFromNative("OpenMomoBar", new Class<?>[0]);
        GameHost.settle(100);
        Intent it = shadowOf(game).getNextStartedActivity();
        assertEquals("com.talvetra.momo.action.MOMOBA", it.getAction());
        assertEquals("com.talvetra.momo", it.getPackage());
        assertEquals("ex_tielu_ipQ92N4t", it.getStringExtra("appid"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleReportsOnlyRealMovesToAndFromTheBackground() throws Exception {
        ActivityController<chinarailway> controller = GameHost.launch();
        // Settling first lets the launch-time foreground hook send its domain request before the
        // baseline is counted.
        GameHost.settle(200);
        int domains = Collections.frequency(paths(), "/game/2/debug/domain");

        // Another screen in front: still in the foreground, so neither hook runs.
        controller.pause().stop();
        // No process list marks the app as backgrounded here, so the stop and restart count as
        // staying in front.
        controller.restart().start().resume();
        GameHost.settle(200);
        assertTrue(chinarailway.isActive);
        assertEquals(domains, Collections.frequency(paths(), "/game/2/debug/domain"));

        // Home pressed: the process leaves the foreground.
        ActivityManager am = (ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                controller.get().getPackageName(), Process.myPid(), null);
        // IMPORTANCE_CACHED marks the process as out of the foreground, so the stop that follows
        // clears isActive.
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(background));
        controller.pause().stop();
        assertFalse(chinarailway.isActive);

        controller.restart().start().resume();
        GameHost.settle(200);
        assertTrue(chinarailway.isActive);
        // Only the return from a real background move adds a domain request, taking the count from
        // the baseline to baseline + 1.
        assertEquals(domains + 1, Collections.frequency(paths(), "/game/2/debug/domain"));
    }
}
