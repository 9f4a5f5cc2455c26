/*
 * Saves and deletes the cached ad reply as one file in the app's files dir, and gives the current
 * time as a string. The single instance comes from a holder class and is created on the first call
 * to defaultAdUtils.
 */
package com.talvetra.gamesdk.utils;

import android.content.Context;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The cached reply of /2/gamead/ad, kept in the app's files dir.
 */
public class AdUtils {

    private static final String AD_FILE_NAME = "mdk_game_ad";

    /**
     * The holder class is loaded only on first use, and the JVM runs its initializer once even
     * with concurrent callers.
     */
    private static class InstanceHolder {
        private static final AdUtils INSTANCE = new AdUtils();
    }

    private AdUtils() {
    }

    public static AdUtils defaultAdUtils() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss", the form the ad preferences keep.
     */
    public static String getcurrentTime() {
        // A new formatter is built on each call, so no SimpleDateFormat is shared between threads;
        // Locale.US keeps the digits ASCII, and the device's time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Replaces the cached ad data with adData.
     */
    public void saveToFile(String adData) {
        try {
            // Uses SDKKit's context, so SDKKit must already hold one; a failed write is only
            // logged, and the caller gets no signal.
            FileUtils.writeStr(new File(SDKKit.defaultkit().getContext().getFilesDir(), AD_FILE_NAME), adData);
        } catch (IOException e) {
            MoMoLog.e(e);
        }
    }

    public void deleteAdFile(Context context) {
        // The boolean result of delete is dropped, so a missing file is not an error.
        new File(context.getFilesDir(), AD_FILE_NAME).delete();
    }
}
