/*
 * Shows messages as toasts from any thread by posting to the main looper. The last toast is kept
 * in a static field so that each new message cancels it. doEnable is optional; without it each
 * call uses the SDK kit's context.
 */
package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talvetra.gamesdk.api.SDKKit;

/**
 * One toast at a time: a new message replaces the one still showing.
 */
public class Toaster {

    private static Context appContext;

    private static Toast toast;

    /**
     * Lets the Toaster show its toasts through this context's application.
     */
    public static void doEnable(Context context) {
        // Only the application context is stored, so this static field keeps no activity alive.
        appContext = context.getApplicationContext();
    }

    /**
     * Cancels the toast still showing and shows the message for duration (Toast.LENGTH_SHORT or
     * LENGTH_LONG), on the main thread. Without doEnable the SDK's context is used.
     */
    public static void showInvalidate(final CharSequence message, final int duration) {
        final Context context = appContext != null ? appContext : SDKKit.defaultkit().getContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // toast is only touched inside posted runnables, so replacements happen in call
                // order on the main thread.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context, message, duration);
                toast.show();
            }
        });
    }
}
