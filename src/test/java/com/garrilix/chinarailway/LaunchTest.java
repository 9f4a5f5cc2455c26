/*
 * Checks what one launch sets up after half a second of settling. The default uncaught-exception
 * handler is the SDK's crash handler and debug config is on. The SDK holds the app id and scheme,
 * getThis returns the launched activity, and its main handler is a CrMainHandler. The foreground
 * hook has also asked the server for the debug domain. Registering again with the application
 * context leaves the app id in place.
 */
package com.garrilix.chinarailway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.contant.Configs;
import com.talvetra.gamesdk.crash.MomoJavaCrashHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        GameHost.stop();
    }

    @Test
    public void launchSetsUpCrashCaptureRegistersTheSdkAndRunsTheForegroundHook() throws Exception {
        chinarailway game = GameHost.launch().get();
        // 500 ms gives the launch-time domain request time to reach the server before the log is
        // read.
        GameHost.settle(500);

        assertSame(MomoJavaCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(Configs.DEBUG);
        assertEquals("ex_tielu_ipQ92N4t", MDKMomo.defaultMDKMomo().getAppid());
        assertEquals(chinarailway.MOMO_scheme, MDKMomo.defaultMDKMomo().getScheme());
        assertSame(game, chinarailway.getThis());
        assertTrue(game.getMainThreadHandler() instanceof CrMainHandler);
        List<String> paths = new ArrayList<String>();
        for (SdkServer.Request r : SdkServer.requests()) {
            paths.add(r.path);
        }
        assertTrue(paths.toString(), paths.contains("/game/2/debug/domain"));

        // a game may register with its application context
        MDKMomo.defaultMDKMomo().registerWithAppinfo("ex_tielu_ipQ92N4t", "http://www.talvetra.com", chinarailway.MOMO_scheme,
                game.getApplicationContext());
        assertEquals("ex_tielu_ipQ92N4t", MDKMomo.defaultMDKMomo().getAppid());
    }
}
