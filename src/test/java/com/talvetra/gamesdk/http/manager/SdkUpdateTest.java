/*
 * Exercises the SDK's update paths against the SdkServer test server under Robolectric. One test
 * covers the Lua script check that login triggers: it downloads, verifies by MD5 and records the
 * version. Another covers the download service, which posts a notification and then launches the
 * package installer, and a third covers the install receiver, which deletes a downloaded plugin
 * APK. Asynchronous work is driven by repeated GameHost.settle calls until an expected broadcast,
 * activity or file appears, and tearDown stops the host after every test.
 */
package com.talvetra.gamesdk.http.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.garrilix.chinarailway.GameHost;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.manager.AfterLoginTest;
import com.talvetra.gamesdk.receiver.AppInstallReceiver;
import com.talvetra.gamesdk.service.DownLoadService;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SdkUpdateTest {

    @After
    public void tearDown() {
        GameHost.stop();
    }

    /**
     * Scans every broadcast the application has sent so far, not only the latest, so once a match
     * appears it stays true for the rest of the test. The action is the fixed prefix plus the
     * suffix, e.g. HTTPFINISH matches com.garrilix.chinarailway.com.talvetra.com.HTTPFINISH.
     */
    static boolean broadcast(String suffix) {
        for (Intent it : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (("com.garrilix.chinarailway.com.talvetra.com." + suffix).equals(it.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginChecksForAnUpdateDownloadsTheVerifiedScriptAndTheReceiverHearsTheOutcome() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GameHost.launch();
        // The served file is the decoded ca_der entry of the server data; its bytes are what the
        // downloaded zip must equal and what the MD5 below is computed over.
        byte[] file = Base64.getDecoder().decode(SdkServer.data().getString("ca_der"));
        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads to 32 lowercase
        // hex digits, so a digest whose first byte is 0x00 still yields a leading 00 rather than a
        // 30-digit string.
        String md5 = String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(file)));
        // Advertises version 3 with the matching hash and points download_url back at the same
        // server, so the check that login triggers finds version 3 to fetch.
        SdkServer.data().getJSONObject("lua").put("version", "3").put("md5", md5)
                .put("download_url", HostConfig.apiBaseUrl + "/cache/900/cacerts/RootCA.der");
        AfterLoginTest.login();
        Context app = RuntimeEnvironment.getApplication();
        File zip = new File(DownloadLuaScriptHttpManager.getLuaDirPath(), "rank.zip");
        // Waits at most 100 rounds of settle(40) for HTTPFINISH; on timeout the loop ends quietly
        // and the assertions below report the failure.
        for (int i = 0; i < 100 && !broadcast("HTTPFINISH"); i++) {
            GameHost.settle(40);
        }
        assertArrayEquals(file, Files.readAllBytes(zip.toPath()));
        // The stored luacode value becoming 3 shows that the verified download was accepted.
        assertEquals("3", SharedPreferencesUtil.getStringValueOfFile(app, "luacode", "", "luacode"));

        // a file that does not match its md5 is not taken
        SdkServer.data().getJSONObject("lua").put("version", "4").put("md5", "0123");
        // Runs the check directly instead of logging in again; md5 0123 can never equal a 32-digit
        // hex digest, so the stored version must still be 3 after settling.
        new DownloadLuaScriptHttpManager().getDownloadLuaSciruptUrl(app);
        GameHost.settle(600);
        assertEquals("3", SharedPreferencesUtil.getStringValueOfFile(app, "luacode", "", "luacode"));

        // no update: the update receiver says so
        SdkServer.data().getJSONObject("lua").put("version", "3");
        // Version 3 equals the stored value, so this check takes the no-update path and sends
        // DONTUPDATE.
        new DownloadLuaScriptHttpManager().getDownloadLuaSciruptUrl(app);
        for (int i = 0; i < 100 && !broadcast("DONTUPDATE"); i++) {
            GameHost.settle(40);
        }
        // One more settle after the broadcast lets the receiver post its toast before the toast is
        // read.
        GameHost.settle(40);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadServiceShowsItsNotificationThenOpensTheInstaller() throws Exception {
        // External storage is reported mounted before launch; the assertions below expect the
        // downloaded file directly under Environment.getExternalStorageDirectory().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GameHost.launch();
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, DownLoadService.class).putExtra("link", HostConfig.apiBaseUrl + "/cache/900/cacerts/RootCA.der")
                .putExtra("app_name", "微信支付");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        DownLoadService service;
        // the stand-in answers under its lock: the file comes only after the notification was seen
        synchronized (SdkServer.class) {
            // While the SdkServer lock is held, the notification with id 20 can be read before the
            // download finishes; by the end of the test it has been removed.
            service = Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1).get();
            assertEquals("微信支付", shadowOf(shadowOf(nm).getNotification(20)).getContentTitle());
        }
        Intent install = null;
        // getNextStartedActivity consumes what it returns, so the loop stops at the first started
        // activity, which must be the installer's view intent.
        for (int i = 0; i < 100 && install == null; i++) {
            GameHost.settle(40);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file takes the last segment of the link, RootCA.der.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "RootCA.der").getAbsolutePath(), install.getData().getPath());
        // Once the installer has been started, the service has stopped itself and no notification
        // is left.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void installReceiverDeletesTheDownloadedPluginWhenItIsInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates an empty file where the plugin APK is saved, so that its deletion can be
        // observed.
        File apk = new File(Configs.WECHAT_APK_SAVE_PATH, "WechatPay.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // A one-element array lets the anonymous listener write a value that the test then reads.
        final boolean[] installed = {false};
        AppInstallReceiver receiver = new AppInstallReceiver();
        receiver.setOnInstallStateListener(new AppInstallReceiver.OnInstallState() {
            @Override
            public void installState(boolean isInstalled) {
                installed[0] = isInstalled;
            }
        });
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // The broadcast's data is a package: URI, and an intent with data only matches a filter
        // that lists its scheme, so without this line the receiver would not be called.
        filter.addDataScheme("package");
        app.registerReceiver(receiver, filter);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.talvetra.gamesdk.wechat.pay")));
        // Registered receivers get the broadcast on the main looper, so the looper is idled before
        // the listener and the file are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(installed[0]);
        assertFalse(apk.exists());
    }
}
