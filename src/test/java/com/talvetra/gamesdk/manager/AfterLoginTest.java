/*
 * Covers what happens after a native-side login: the welcome tip and the floating logo with its
 * red points, the notice dialog and a forced notice that fails the login, the heartbeat with its
 * screen receiver, and the location timer's nearby updates. login() is shared with other tests
 * (SdkUpdateTest calls it): it stores a token, invokes OpenMomo as the native code would, and
 * settles until ShadowJniMomo has recorded a LoginSuccess call. windows() and find() read the
 * views the SDK added through WindowManager and look up widgets by resource name. Several tests
 * reach private state through reflection, re-pointing a singleton's GAMEAPIURL at the current
 * server and reading HeartBeatManager fields.
 */
package com.talvetra.gamesdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.Gravity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrilix.chinarailway.GameHost;
import com.garrilix.chinarailway.chinarailway;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.activity.MDKCustomerServiceFeedBackActivity;
import com.talvetra.gamesdk.activity.MDKNewPersionalCenterActivity;
import com.talvetra.gamesdk.http.manager.BaseAPI;
import com.talvetra.gamesdk.http.manager.HeartBeatManager;
import com.talvetra.gamesdk.http.manager.HostConfig;
import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.TimeUtils;
import com.talvetra.gamesdk.widget.AnnouncementWebWindowManeger;
import com.talvetra.gamesdk.bean.DropzoneInfo;
import com.talvetra.gamesdk.widget.FlowView;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import standin.SdkServer;
import standin.ShadowJniMomo;

@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest {

    @After
    public void tearDown() {
        GameHost.stop();
    }

    /** Logs 10001 in from the native side with a stored token, as a returning player. */
    public static void login() throws Exception {
        MDKAuthentication.defaultAuthentication().setAuthToken("tk-10001", "commom");
        // Invokes OpenMomo with the int argument 0 through GameHost, the entry point the native
        // side uses.
        GameHost.callFromNative("OpenMomo", new Class<?>[]{int.class}, 0);
        // Stops as soon as any recorded native call contains LoginSuccess, or after 100 rounds of
        // settle(40); a LoginFail leaves the loop running to its limit, so callers check the
        // recorded calls themselves.
        for (int i = 0; i < 100 && !ShadowJniMomo.getCalls().toString().contains("LoginSuccess"); i++) {
            GameHost.settle(40);
        }
    }

    static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Callers take the last element of this list as the most recently added window.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    static View find(View root, String id) {
        // Resolves the id by its resource name through MResource against the view's own context,
        // so tests refer to widgets by name.
        return root.findViewById(MResource.getIdByName(root.getContext(), "id", id));
    }

    @Test
    public void loginShowsWelcomeTipThenFloatingLogoWithRedPointsThatHidesAndOpensScreens() throws Exception {
        chinarailway game = GameHost.launch().get();
        // With switch 2 and these tip values, the personal-center red point shows and the feedback
        // red point stays gone, as the assertions below check.
        SdkServer.data().getJSONObject("dropzone").put("switch", "2").put("msg_tips", "2").put("feedback_tips", "1").put("jifen_tips", "2");
        login();
        // the logo's switch comes in its own answer after the login; the logo shows 2 s after it
        assertTrue(GameHost.settleUntil(100, 40,
                () -> SharedPreferencesUtil.getObject(game, "dropzone_info_key", "dropzone_info_filename") != null));
        // The only native call is the success for 10001; by then the welcome tip is the newest
        // window.
        assertEquals("[LoginSuccess(10001, vt-10001-1)]", ShadowJniMomo.getCalls().toString());
        View tip = windows().get(windows().size() - 1);
        assertEquals("欢迎回来，李明", ((TextView) find(tip, "txt_welcome")).getText().toString());

        // 2100 ms of idle time covers the 2 s delay before the logo is added, with a small margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        FlowView logo = (FlowView) windows().get(windows().size() - 1);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) logo.getLayoutParams();
        // The logo is docked at the left edge, which is why the left-side variants of the ids are
        // used below.
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, lp.type);
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, lp.gravity);
        assertEquals(View.VISIBLE, find(logo, "mdk_outside_all_redpoint").getVisibility());
        assertEquals(View.VISIBLE, find(logo, "mdk_personal_center_redpoint_left").getVisibility());
        assertEquals(View.GONE, find(logo, "mdk_feedback_redpoint_left").getVisibility());

        // Each click starts an activity on the game, and getNextStartedActivity returns them in
        // order, so the personal center is checked before the feedback screen is started.
        find(logo, "mdk_left_drop_persion_center").performClick();
        assertEquals(MDKNewPersionalCenterActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        find(logo, "mdk_dleft_rop_feedback").performClick();
        assertEquals(MDKCustomerServiceFeedBackActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // After 3600 ms more the logo has collapsed into its hidden left layout, which still shows
        // a red point, and the welcome tip window has been removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertEquals(View.VISIBLE, find(logo, "mdk_dropzone_hide_left_layout").getVisibility());
        assertEquals(View.VISIBLE, find(logo, "mdk_dropzone_hide_left_redpoint").getVisibility());
        assertFalse(windows().contains(tip));

        // opening the points mall (GameCenterHandler's "shop") marks its red point as seen
        logo.hideJifenMallRedPoint();
        // The stored DropzoneInfo now holds 1 for the mall's red point, so the seen state is kept
        // in SharedPreferences.
        assertEquals(1, ((DropzoneInfo) SharedPreferencesUtil.getObject(game, "dropzone_info_key", "dropzone_info_filename")).getJifenMallRedPoint());
    }

    @Test
    public void noticeWindowShowsWhenTheNoticeSaysSoAndAForcedNoticeStopsTheLogin() throws Exception {
        GameHost.launch();
        // notice_switch 1 with type tip shows the notice but lets the login succeed; the second
        // run changes only notice_type, to force.
        SdkServer.data().getJSONObject("apps").getJSONObject("ex_tielu_ipQ92N4t")
                .put("notice", new JSONObject().put("notice_switch", 1).put("notice_type", "tip").put("mobile_switch", 0));
        login();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertNotNull(notice.findViewById(MResource.getIdByName(notice.getContext(), "id", "mdk_notice_webview")));
        assertTrue(ShadowJniMomo.getCalls().toString().contains("LoginSuccess"));

        // The notice is dismissed and the recorded calls cleared, so the second login's calls are
        // read on their own.
        AnnouncementWebWindowManeger.defaultPopupWindow().dismissAnnouncementWebWindow();
        ShadowJniMomo.clear();
        SdkServer.data().getJSONObject("apps").getJSONObject("ex_tielu_ipQ92N4t").getJSONObject("notice").put("notice_type", "force");
        login();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A forced notice stays shown and the native side gets only LoginFail; login() therefore
        // ran to its poll limit in this case.
        assertEquals("[LoginFail()]", ShadowJniMomo.getCalls().toString());
    }

    @Test
    public void heartbeatBeatsOnlyInTheForegroundAndTheScreenReceiverStopsAndRestartsIt() throws Exception {
        GameHost.launch();
        MDKAuthentication.defaultAuthentication().setAuthToken("tk-10001", "commom");
        HeartBeatManager beat = HeartBeatManager.defaultHeartBeatManager();
        // the singleton keeps the base of the server of the test that made it
        Field base = BaseAPI.class.getDeclaredField("GAMEAPIURL");
        base.setAccessible(true);
        // Appends /game, the prefix the server paths below carry, e.g. /game/2/dc/heartbeat.
        base.set(beat, HostConfig.apiBaseUrl + "/game");
        // sendHeartBeat is private and is invoked directly, so each beat happens exactly once and
        // not on the scheduler's timing.
        Method send = HeartBeatManager.class.getDeclaredMethod("sendHeartBeat");
        send.setAccessible(true);
        // While in the foreground the beat is sent, and the reply contains ec 0.
        assertTrue(send.invoke(beat).toString().contains("\"ec\":0"));
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo("com.garrilix.chinarailway", 1, null);
        // Reporting the app's process as background makes the next beat return an empty string
        // without sending a request, so the server sees exactly one heartbeat.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(info));
        assertEquals("", send.invoke(beat));
        int beats = 0;
        for (SdkServer.Request r : SdkServer.requests()) {
            beats += r.path.equals("/game/2/dc/heartbeat") ? 1 : 0;
        }
        assertEquals(1, beats);

        // field(null, …) reads the static fields screenReceiverRegistered and screenReceiver,
        // while scheduler is read on the instance.
        assertTrue((Boolean) field(null, "screenReceiverRegistered"));
        BroadcastReceiver screen = (BroadcastReceiver) field(null, "screenReceiver");
        beat.startHeartBeat();
        // SCREEN_OFF leaves the instance without a scheduler and SCREEN_ON creates a new one;
        // stopHeartBeat at the end ends that running scheduler.
        screen.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(field(beat, "scheduler"));
        screen.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_ON));
        assertNotNull(field(beat, "scheduler"));
        beat.stopHeartBeat();
    }

    @Test
    public void afterLoginThePositionTimerSendsTheFixItGets() throws Exception {
        GameHost.launch();
        android.location.LocationManager lm = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAccuracy(30);
        // The network provider is enabled and given a fix of 39.9, 116.4 with 30 m accuracy before
        // login, so the timer's location request can be answered.
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        login();
        com.talvetra.gamesdk.http.manager.LocationManager loc =
                com.talvetra.gamesdk.http.manager.LocationManager.defaultLocationManager(RuntimeEnvironment.getApplication());
        Field base = BaseAPI.class.getDeclaredField("GAMEAPIURL");
        base.setAccessible(true);
        base.set(loc, HostConfig.apiBaseUrl + "/game");
        // locTask is the timer's Runnable; running it on a plain thread makes a single tick happen
        // on demand.
        Field task = loc.getClass().getDeclaredField("locTask");
        task.setAccessible(true);
        // Records the start of the first tick, so the second tick can be placed exactly one period
        // later.
        long began = TimeUtils.getCurrentTimeInLong();
        Thread timer = new Thread((Runnable) task.get(loc));
        timer.start();
        // Waits up to 200 × 10 ms for the tick's thread to enter a timed wait before idling the
        // main looper that delivers the fix.
        for (int i = 0; i < 200 && timer.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(10);
        }
        // the fix takes a second to come
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Settles until the tick's thread has ended, by which time the update has been sent.
        for (int i = 0; i < 200 && timer.isAlive(); i++) {
            GameHost.settle(20);
        }
        // The last request is the update, and it carries the fix's coordinates as form fields.
        SdkServer.Request update = SdkServer.requests().get(SdkServer.requests().size() - 1);
        assertEquals("/game/2/nearby/update", update.path);
        assertEquals("39.9", update.form.get("lat"));
        assertEquals("116.4", update.form.get("lng"));

        // the timer's next tick, one period (15 minutes) after this one began, locates again
        ShadowSystemClock.advanceBy(Duration.ofMillis(began + 15 * 60 * 1000 - TimeUtils.getCurrentTimeInLong()));
        timer = new Thread((Runnable) task.get(loc));
        timer.start();
        for (int i = 0; i < 200 && timer.isAlive(); i++) {
            GameHost.settle(20);
        }
        int updates = 0;
        for (SdkServer.Request r : SdkServer.requests()) {
            updates += r.path.equals("/game/2/nearby/update") ? 1 : 0;
        }
        // Two updates in total show that the second tick located again and sent a new update.
        assertEquals(2, updates);
    }

    /**
     * Reads a declared field of HeartBeatManager by reflection; pass null as the target for static
     * fields.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = HeartBeatManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
