/*
 * Returns a device id from one of two stores, making a random one the first time each store is
 * asked. getDeviceIdSP keeps its id in private preferences and getDeviceIdFile in a hidden file,
 * so the two ids are made separately and usually differ. Both are 32-character hex strings taken
 * from a random UUID.
 */
package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvetra.gamesdk.log.MoMoLog;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Two device ids, each made once and then kept: one in the app's preferences (gone with the
 * app's data), one in a file in the SDK's folder on external storage (kept across reinstalls;
 * the app's files dir when external storage is not mounted).
 */
public class DeviceIdUtils {

    private static final String PREFERENCE_NAME = "mdk_device_id";

    private static final String KEY_DEVICE_ID = "device_id";

    private static final String FILE_NAME = ".mdk_device_id";

    private Context context;

    public DeviceIdUtils(Context context) {
        // Keeps the application context, so an Activity passed in is not held.
        this.context = context.getApplicationContext();
    }

    public String getDeviceIdSP() {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(KEY_DEVICE_ID, "");
        // A missing key reads as "", so an empty stored value also leads to a new id.
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = newDeviceId();
            // commit writes synchronously, so the id is on disk before it is returned.
            preferences.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }

    public String getDeviceIdFile() {
        // The folder is chosen on each call, so an id saved while external storage was mounted is
        // not found while it is not, and a new one is made in the files dir.
        File dir = FileUtils.isExternalAvaliable() ? new File(FileUtils.PATH_APP_HOME) : context.getFilesDir();
        File file = new File(dir, FILE_NAME);
        try {
            if (file.exists()) {
                // Trimmed so that spaces or a newline around the stored text do not change the id;
                // an empty file is treated like no file.
                String deviceId = FileUtils.readStr(file).trim();
                if (!StringUtils.isEmpty(deviceId)) {
                    return deviceId;
                }
            }
            String deviceId = newDeviceId();
            dir.mkdirs();
            FileUtils.writeStr(file, deviceId);
            return deviceId;
        } catch (IOException e) {
            MoMoLog.e(e);
            // Any read or write failure gives "" instead of an id, and nothing is kept.
            return "";
        }
    }

    private static String newDeviceId() {
        // Removing the four dashes from a random UUID leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
