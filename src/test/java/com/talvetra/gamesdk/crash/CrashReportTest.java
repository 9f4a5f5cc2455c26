/*
 * Covers crash capture and upload. An uncaught exception on any thread reaches
 * MomoJavaCrashHandler, which writes a JSON report into its crash folder. CrashLogHttpManager
 * later uploads that folder's files to /game/2/uploadCrashLog and deletes them, but only once the
 * stamp stored under crash_log_file in crash_SharedPreferences is old enough and the network is
 * Wi-Fi. Tests mark external storage mounted before launching, start uploads either through a
 * login or by calling uploadCrashLog directly, and then poll with GameHost.settle. A shadowed
 * MomoNativeCrash checks that the Java handler still installs when the native method cannot link.
 */
package com.talvetra.gamesdk.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.garrilix.chinarailway.GameHost;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.manager.AfterLoginTest;
import com.talvetra.gamesdk.utils.SharedPreferencesUtil;
import com.talvetra.gamesdk.utils.TimeUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @After
    public void tearDown() {
        GameHost.stop();
    }

    static File[] crash() throws Exception {
        // The message holds a quote and a newline, so the test can check that both survive JSON
        // escaping in the report.
        return crash(new IllegalStateException("车次 \"G1\"\n未找到"));
    }

    static File[] crash(final RuntimeException e) throws Exception {
        // Throwing on a fresh thread leaves the exception uncaught, so the thread's default
        // handler deals with it. join waits for that thread to end before the folder is listed.
        Thread game = new Thread(new Runnable() {
            @Override
            public void run() {
                throw e;
            }
        });
        game.start();
        game.join();
        File[] files = new File(MomoJavaCrashHandler.getInstance().getCrashFilePath()).listFiles();
        // listFiles gives null when the folder does not exist. That case becomes an empty array,
        // so callers can always check length.
        return files == null ? new File[0] : files;
    }

    static int uploads() {
        int n = 0;
        for (SdkServer.Request r : SdkServer.requests()) {
            // Counts every recorded request to the upload path.
            n += r.path.equals("/game/2/uploadCrashLog") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashFolderAndUploadedAtTheNextLoginOnWifi() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GameHost.launch();
        Context app = RuntimeEnvironment.getApplication();
        File[] files = crash();
        assertEquals(1, files.length);
        JSONObject report = new JSONObject(new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
        // Reason is the exception's toString, meaning the class name, a colon and a space, then
        // the message with its quote and newline intact.
        assertEquals("java.lang.IllegalStateException: 车次 \"G1\"\n未找到", report.getString("Reason"));
        assertEquals("com.garrilix.chinarailway", report.getString("PackageName"));

        // Backdates the last upload to two days before now (2 × 86,400,000 ms), so the next login
        // may upload.
        String lastUpload = "" + (TimeUtils.getCurrentTimeInLong() - 2 * 86400000L);
        SharedPreferencesUtil.saveValueTOFile(app, "crash_log_file", lastUpload, "crash_SharedPreferences");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AfterLoginTest.login();
        // The file's deletion marks a finished upload, so polling stops once the file is gone or
        // after 50 rounds.
        for (int i = 0; i < 50 && files[0].exists(); i++) {
            GameHost.settle(40);
        }
        assertEquals(1, uploads());
        // The multipart request carried exactly one part, named files[], and that part is this
        // crash file.
        assertEquals("[files[]=" + files[0].getName() + "]", lastRequest("/game/2/uploadCrashLog").files.toString());
        assertTrue(!files[0].exists());
        // A finished upload must replace the stored stamp.
        assertNotEquals(lastUpload, SharedPreferencesUtil.getStringValueOfFile(app, "crash_log_file", "", "crash_SharedPreferences"));
    }

    static SdkServer.Request lastRequest(String path) {
        SdkServer.Request last = null;
        for (SdkServer.Request r : SdkServer.requests()) {
            // Later matches overwrite earlier ones, so the latest request wins. The result is null
            // when nothing matched.
            last = r.path.equals(path) ? r : last;
        }
        return last;
    }

    @Test
    public void aCrashFileOverTheSizeCapGoesUpAlone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GameHost.launch();
        MDKAuthentication.defaultAuthentication().setAuthToken("tk-10001", "commom");
        Context app = RuntimeEnvironment.getApplication();
        // two days after the first start, a crash file of 2 MB, over the 1.88 MB one upload takes
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        File big = new File(MomoJavaCrashHandler.getInstance().getCrashFilePath(), "native.log");
        big.getParentFile().mkdirs();
        // Writes 2 × 1024 × 1024 = 2,097,152 zero bytes.
        Files.write(big.toPath(), new byte[2 * 1024 * 1024]);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new com.talvetra.gamesdk.http.manager.CrashLogHttpManager().uploadCrashLog(app);
        GameHost.settleUntil(50, 40, () -> !big.exists());
        assertTrue(!big.exists());
        for (SdkServer.Request r : SdkServer.requests()) {
            // Every upload request must carry a file part, so sending the oversized file leaves no
            // empty upload behind.
            assertTrue(r.toString(), !r.path.equals("/game/2/uploadCrashLog") || !r.files.isEmpty());
        }
    }

    @Test
    public void crashLogsWaitForADayAndForWifi() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GameHost.launch();
        Context app = RuntimeEnvironment.getApplication();
        File[] files = crash();
        // the same day, on Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On Wi-Fi but within the same day, no upload is expected.
        new com.talvetra.gamesdk.http.manager.CrashLogHttpManager().uploadCrashLog(app);
        // a day later, on the mobile network
        SharedPreferencesUtil.saveValueTOFile(app, "crash_log_file", "" + (TimeUtils.getCurrentTimeInLong() - 86400000L), "crash_SharedPreferences");
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        new com.talvetra.gamesdk.http.manager.CrashLogHttpManager().uploadCrashLog(app);
        // After 300 settle rounds, neither call may have uploaded, and the crash file must still
        // exist.
        GameHost.settle(300);
        assertEquals(0, uploads());
        assertTrue(files[0].exists());
    }

    @Test
    public void aCrashWithoutStackFramesIsWrittenWithAnEmptyTrace() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GameHost.launch();
        IllegalStateException e = new IllegalStateException("车次未找到");
        // With no frames, the report must still be written, with Stacktrace present as an empty
        // string; getString would throw if the key were missing.
        e.setStackTrace(new StackTraceElement[0]);
        File[] files = crash(e);
        assertEquals(1, files.length);
        JSONObject report = new JSONObject(new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
        assertEquals("java.lang.IllegalStateException: 车次未找到", report.getString("Reason"));
        assertEquals("", report.getString("Stacktrace"));
    }

    /** A device without libmdkCrashReport.so: its native method is not linked. */
    @Implements(MomoNativeCrash.class)
    public static class ShadowMissingCrashLib {
        @Implementation
        protected void initial(String logDir) {
            // Throwing UnsatisfiedLinkError from initial reproduces calling a native method whose
            // library was never loaded.
            throw new UnsatisfiedLinkError("No implementation found for void initial(String)");
        }
    }

    @Test
    @Config(shadows = ShadowMissingCrashLib.class)
    public void withoutTheNativeCrashLibraryJavaCrashesAreStillCaptured() throws Exception {
        // DEBUG is cleared before the call. The test expects initCrashReport to leave it true and
        // to install the Java handler as the default uncaught handler despite the link error.
        Configs.DEBUG = false; // a new process: the library is not loaded yet
        MomoCrashReport.getInstance().initCrashReport(RuntimeEnvironment.getApplication());
        assertTrue(Configs.DEBUG);
        assertSame(MomoJavaCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }
}
