/*
 * Runs the game start once under Robolectric as a printout rather than a check. It launches the
 * game, sends GetVersionInfo as the native side would, settles, and then prints four things: the
 * native calls the game made, the visible view tree with sizes, the next screen it started, and
 * the paths SdkServer was asked for. There are no assertions, so it fails only if something
 * throws.
 */
package com.garrilix.chinarailway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;
import standin.ShadowJniMomo;

/**
 * The start: launches the game under Robolectric as Android would (the application, then the
 * launcher activity to resumed), with the SDK pointed at the stand-in server, lets the native side
 * ask for the version, and prints what the game was told and what shows.
 * Run it with: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @After
    public void tearDown() {
        GameHost.stop();
    }

    @Test
    public void start() throws Exception {
        Activity game = GameHost.launch().get();
        GameHost.callFromNative("GetVersionInfo", new Class<?>[0]);
        // A long settle gives the version request and any startup work time to finish before
        // anything is printed.
        GameHost.settle(1500);

        System.out.println("== the game started: " + game.getClass().getName()
                + " (" + game.getApplication().getClass().getSimpleName() + ")");
        System.out.println("== the game was told (JniMomo native calls):");
        for (ShadowJniMomo.Call call : ShadowJniMomo.getCalls()) {
            System.out.println("   " + call);
        }
        System.out.println("== what shows:");
        print(game.getWindow().getDecorView(), "   ");
        // peek leaves the intent queued, so reading it does not change the activity's state.
        Intent next = shadowOf(game).peekNextStartedActivity();
        System.out.println("   next screen: " + (next == null ? "none" : next.getComponent()));
        System.out.println("== the SDK's server was asked:");
        for (SdkServer.Request r : SdkServer.requests()) {
            System.out.println("   " + r.path);
        }
    }

    /**
     * An invisible or gone view is skipped along with all its children. Each level of depth adds
     * two spaces of indent.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
