/*
 * Shared steps for the personal-centre tests. login() launches the game and resets SDK state that
 * a previous test in the same JVM could leave behind. It routes plain HTTP through a proxy to
 * SdkServer, logs in with a saved token through OpenMomo, and seeds the photo cache. Later steps
 * open the centre, play the page's JavaScript bridge calls, wait on conditions, follow started
 * screens and read dialogs. stop() must follow each test: it clears the proxy and fails if any
 * image request reached the server.
 */
package com.talvetra.gamesdk.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrilix.chinarailway.GameHost;
import com.garrilix.chinarailway.chinarailway;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKLaunch;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.http.manager.BaseAPI;
import com.talvetra.gamesdk.http.manager.HostConfig;
import com.talvetra.gamesdk.utils.StringUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.SdkServer;
import standin.ShadowJniMomo;

/**
 * Steps shared by the personal-centre tests: the game logged in with a saved token, photos in the
 * image cache (the image hosts the code names are never fetched: photos come from the disk cache,
 * and any other image request is sent through the JVM's proxy setting to the stand-in server),
 * the WebView's posted page recorded, and waits, dialogs and started screens.
 */
public class CenterHost {

    /** Records WebView.postUrl, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class ShadowPostedWebView extends ShadowWebView {
        /**
         * Static and shared by every WebView and test; login() clears it. Each entry is the URL,
         * "?" and the post body.
         */
        public static final List<String> posts = new ArrayList<String>();

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            // The body is decoded with the platform default charset.
            posts.add(url + "?" + new String(postData));
        }
    }

    /** Launches the game, logs in as native OpenMomo does with the saved token, and waits for LoginSuccess. */
    public static chinarailway login(String token) throws Exception {
        chinarailway game = GameHost.launch().get();
        // as in a fresh process: no earlier tap, and the MDKMomo singleton on this test's server
        Field lastClick = SDKKit.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        Field api = BaseAPI.class.getDeclaredField("GAMEAPIURL");
        api.setAccessible(true);
        // The MDKMomo singleton keeps its API URL across tests, so it is pointed at this test's
        // server each time.
        api.set(MDKMomo.defaultMDKMomo(), HostConfig.apiBaseUrl + "/game");
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is the text after the last colon of the base URL, so a base ending in ":8123"
        // gives "8123". Plain HTTP image requests then go to the server, where stop() catches
        // them.
        System.setProperty("http.proxyPort", HostConfig.apiBaseUrl.substring(HostConfig.apiBaseUrl.lastIndexOf(':') + 1));
        ShadowPostedWebView.posts.clear();
        MDKAuthentication.defaultAuthentication().setAuthToken(token, "commom");
        // OpenMomo with 0 starts the login using the stored token; the wait ends once LoginSuccess
        // appears among the native calls.
        GameHost.callFromNative("OpenMomo", new Class<?>[] {int.class}, 0);
        until(() -> ShadowJniMomo.getCalls().toString().contains("LoginSuccess"));
        // Every photo is seeded under both image hosts, so a load from either one finds the cache
        // first.
        for (String guid : PHOTOS) {
            seedPhoto(game, "img.photo-cdn.example", guid);
            seedPhoto(game, "img.vendor.example", guid);
        }
        return game;
    }

    /** The photo ids the stand-in server holds: the players' photos and the guest avatars. */
    static final String[] PHOTOS = {"5a3f9c2e61d0", "5a3f9c2e61d1", "7b21e4d09a3c", "9e8d7c6b5a40", "c0ffee01", "c0ffee02", "c0ffee03"};

    /** The personal centre as MDKLaunch opens it, once the player's profile shows. */
    public static ActivityController<MDKNewPersionalCenterActivity> openCenter(Activity game) throws Exception {
        final ActivityController<MDKNewPersionalCenterActivity> c = Robolectric.buildActivity(
                MDKNewPersionalCenterActivity.class, new MDKLaunch().getPersionalCenterActivityIntet(game)).setup();
        // The centre is returned only once the name field has text, meaning the profile request
        // has finished.
        until(() -> !text(c.get(), "mdk_persional_center_name_tv").isEmpty());
        return c;
    }

    /** The form of the last request the stand-in server had on the path, or null. */
    public static Map<String, String> asked(String path) {
        // The loop keeps overwriting, so the last request on the path wins; with none it stays
        // null.
        Map<String, String> form = null;
        for (SdkServer.Request r : SdkServer.requests()) {
            if (r.path.equals(path)) {
                form = r.form;
            }
        }
        return form;
    }

    /** Stops the stand-in server; fails if an image request reached it (an image host would have been fetched). */
    public static void stop() {
        // The proxy is cleared first so later tests in the JVM do not route through a stopped
        // server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        GameHost.stop();
        for (SdkServer.Request r : SdkServer.requests()) {
            // Photos are seeded into the cache, so any /album/ request means an image was fetched
            // over the network.
            if (r.path.startsWith("/album/")) {
                fail("image fetched: " + r.path);
            }
        }
    }

    /** Puts an image for the photo guid on the host into the image cache, where LoadImageTask looks first. */
    static void seedPhoto(Context context, String host, String guid) throws Exception {
        // The cache key is the MD5 of the _S.jpg URL, filed under a directory named after the
        // key's first character. For example, guid c0ffee01 gives the path
        // /album/c0/ff/c0ffee01_S.jpg. Three bytes are enough content for the loader to find a
        // file.
        String id = StringUtils.md5("http://" + host + "/album/" + guid.substring(0, 2) + "/" + guid.substring(2, 4) + "/" + guid + "_S.jpg");
        File dir = new File(context.getExternalCacheDir(), id.substring(0, 1));
        dir.mkdirs();
        Files.write(new File(dir, id).toPath(), new byte[] {1, 2, 3});
    }

    /** The client app "com.talvetra.momo" installed at that version. */
    public static void installMomo(Context context, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.talvetra.momo";
        info.versionCode = versionCode;
        // Registers the package with the shadow PackageManager, so version lookups by package name
        // find it.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Plays the centre page's part: aobj.goToMomoClient(json) on the WebView's JavaScript bridge thread. */
    public static void pageLink(Activity center, final String json) throws Exception {
        final WebViewInterface aobj = (WebViewInterface) shadowOf((WebView) view(center, "center_webview_layout")).getJavascriptInterface("aobj");
        // The clock is moved on first so the bridge call is not dropped as a fast click after the
        // previous tap.
        tick();
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        final CountDownLatch done = new CountDownLatch(1);
        // The call runs on its own thread named JavaBridge, as page script calls arrive off the
        // main thread. The latch waits up to five seconds for it.
        new Handler(bridge.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                aobj.goToMomoClient(json);
                done.countDown();
            }
        });
        done.await(5, TimeUnit.SECONDS);
        bridge.quitSafely();
        // The settle runs whatever the bridge call posted to the main thread.
        GameHost.settle(40);
    }

    /** Moves the clock past SDKKit.isFastClick's window, as a user's next tap comes later. */
    public static void tick() {
        // One second is added to the shadow clock, so code that reads SystemClock sees the time
        // move on.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** Hands the finished screen's result back to the activity that started it for a result. */
    public static void handBack(Activity from, Activity child) {
        // The child's own intent serves as the request, and its result code and intent come from
        // its shadow.
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Settles the main looper and the GL thread in rounds until the condition holds. */
    public static void until(Callable<Boolean> done) throws Exception {
        if (!GameHost.settleUntil(200, 40, done)) {
            fail("timed out");
        }
    }

    /** The screen the activity started next, built and resumed as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once. A missing intent or one for another class fails.
        Intent it = shadowOf(from).getNextStartedActivity();
        if (it == null || !it.getComponent().getClassName().equals(cls.getName())) {
            fail("started " + it);
        }
        return Robolectric.buildActivity(cls, it).setup().get();
    }

    public static View view(Activity a, String id) {
        return a.findViewById(MResource.getIdByName(a, "id", id));
    }

    public static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** The message shown by the latest MAlertDialog; null while the latest dialog is another. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or it lacks id_content_layout; the message is the layout's
        // first child.
        ViewGroup content = d == null ? null : (ViewGroup) d.findViewById(MResource.getIdByName(d.getContext(), "id", "id_content_layout"));
        return content == null ? null : ((TextView) content.getChildAt(0)).getText().toString();
    }

    public static void dialogButton(String id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog must be showing, and the id is looked up in its own context.
        d.findViewById(MResource.getIdByName(d.getContext(), "id", id)).performClick();
    }
}
