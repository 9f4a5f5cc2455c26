/*
 * Every test builds on this harness. launch points the SDK's API and log hosts at a fresh
 * SdkServer, clears the recorded native calls and the leftover static state, then creates, starts
 * and resumes the launcher activity. callFromNative reaches JniMomo's static entries by
 * reflection. settle and settleUntil pump the main looper and the GL thread so posted work and
 * replies can land. launch has to come before settle, because settle posts to
 * chinarailway.getThis().
 */
package com.garrilix.chinarailway;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvetra.gamesdk.http.manager.HostConfig;
import com.talvetra.gamesdk.manager.MsgManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.SdkServer;
import standin.ShadowJniMomo;

/**
 * Does what Android and the game's native side do around the Java code under Robolectric: points
 * the SDK at the stand-in server, launches the launcher activity, calls JniMomo's entries as the
 * native code would, and lets the GL thread and the main thread run what was posted.
 */
public class GameHost {

    public static ActivityController<chinarailway> launch() throws Exception {
        String base = SdkServer.start();
        // Both hosts go to the same server, so API and log requests land in one request log.
        HostConfig.apiBaseUrl = base;
        HostConfig.logApiBaseUrl = base;
        ShadowJniMomo.clear();
        // Static, and they outlive a test in Robolectric's sandbox: a new launch starts in front
        // anew, with no floating logo of an earlier test's game shown.
        chinarailway.isActive = false;
        // Clearing MsgManager's singleton makes the SDK build a new one for this launch.
        Field logo = MsgManager.class.getDeclaredField("instance");
        logo.setAccessible(true);
        logo.set(null, null);
        return Robolectric.buildActivity(chinarailway.class).setup();
    }

    /** Calls a JniMomo entry as the native code does (most are private). */
    public static Object callFromNative(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = JniMomo.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        // The receiver is null, so only static entries work; an exception thrown inside the entry
        // arrives wrapped in an InvocationTargetException, and primitive results come back boxed.
        return m.invoke(null, args);
    }

    /**
     * Runs what the main looper and the GL thread have queued, over about the given real time (the
     * clock of instrumented code is Robolectric's, so this counts rounds of 20 ms).
     */
    public static void settle(long millis) throws Exception {
        // Integer division sets the round count: settle(40) runs 2 rounds, and settle(10) runs
        // none, leaving only the final idle.
        for (long round = 0; round < millis / 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Once the latch counts down, the GL thread has reached this runnable; the wait is
            // capped at 2 s, and a timeout is ignored.
            final CountDownLatch gl = new CountDownLatch(1);
            chinarailway.getThis().runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    gl.countDown();
                }
            });
            gl.await(2, TimeUnit.SECONDS);
            // Real sleep gives background threads, such as HTTP calls to the server, time to
            // progress.
            Thread.sleep(20);
        }
        // The last idle runs whatever the final round's work posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Settles in rounds of the given length until the condition holds, for at most the given number
     * of rounds; answers whether it holds.
     */
    public static boolean settleUntil(int rounds, long millis, Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round and once more at the end; for example, 400
        // rounds of 20 ms allow about 8 s.
        for (int round = 0; round < rounds && !condition.call(); round++) {
            settle(millis);
        }
        return condition.call();
    }

    public static void stop() {
        SdkServer.stop();
    }
}
