/*
 * Asks the package manager about other apps and starts the system installer for an APK file. Both
 * queries treat NameNotFoundException as meaning the app is not installed.
 */
package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class PackageUtils {

    /**
     * The installed package's versionCode, or 0 when it is not installed.
     */
    public static int getAppVersionCode(Context context, String packageName) {
        try {
            // Flags 0 asks only for the basic PackageInfo, which is enough for versionCode.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isPkgInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the system installer for the APK at filePath; false when the file does not exist.
     */
    public static boolean installNormal(Context context, String filePath) {
        File file = new File(filePath);
        // isFile rejects both a missing path and a folder.
        if (!file.isFile()) {
            return false;
        }
        // A file Uri is handed to the installer, and FLAG_ACTIVITY_NEW_TASK lets a context that is
        // not an Activity start the intent.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
