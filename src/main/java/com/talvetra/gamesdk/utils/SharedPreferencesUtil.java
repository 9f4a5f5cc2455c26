/*
 * Reads and writes single values in private SharedPreferences, either in the default file or in a
 * file the caller names, and stores whole objects as Base64 text. Every write opens an editor,
 * puts one value and commits synchronously, so each call is one disk write and has finished when
 * it returns. Reading a key that was stored as a different type throws ClassCastException from
 * SharedPreferences.
 */
package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.talvetra.gamesdk.log.MoMoLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences helpers. The plain saveValue/getXxxValue methods use one default file; the
 * ...OfFile/TOFile methods take the file name from the caller.
 */
public class SharedPreferencesUtil {

    /**
     * The default file. clearAll empties it, so everything kept here (ad stamps, dropzone
     * position) goes together.
     */
    public static final String DEFAULT_FILE_NAME = "mdk_sharedPreferences";

    private static SharedPreferences getPreferences(Context context, String fileName) {
        // MODE_PRIVATE limits the file to this app; Android returns the same cached instance for a
        // given name, so repeated lookups do not reload the file.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void saveValue(Context context, String key, int value) {
        // The result of commit is dropped, so a failed write is not reported.
        getPreferences(context, DEFAULT_FILE_NAME).edit().putInt(key, value).commit();
    }

    public static void saveValue(Context context, String key, boolean value) {
        getPreferences(context, DEFAULT_FILE_NAME).edit().putBoolean(key, value).commit();
    }

    public static void saveValue(Context context, String key, String value) {
        getPreferences(context, DEFAULT_FILE_NAME).edit().putString(key, value).commit();
    }

    public static int getIntValue(Context context, String key, int defValue) {
        // defValue is returned when the key is absent.
        return getPreferences(context, DEFAULT_FILE_NAME).getInt(key, defValue);
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return getPreferences(context, DEFAULT_FILE_NAME).getBoolean(key, defValue);
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return getPreferences(context, DEFAULT_FILE_NAME).getString(key, defValue);
    }

    /**
     * Removes every value of the default file.
     */
    public static void clearAll(Context context) {
        // Only the default file is cleared; files used through the TOFile methods keep their
        // values.
        getPreferences(context, DEFAULT_FILE_NAME).edit().clear().commit();
    }

    public static void saveValueTOFile(Context context, String key, boolean value, String fileName) {
        getPreferences(context, fileName).edit().putBoolean(key, value).commit();
    }

    public static void saveValueTOFile(Context context, String key, String value, String fileName) {
        getPreferences(context, fileName).edit().putString(key, value).commit();
    }

    public static void saveValueTOFile(Context context, String key, long value, String fileName) {
        // Only the file variants store longs; the default file has no long methods.
        getPreferences(context, fileName).edit().putLong(key, value).commit();
    }

    public static String getStringValueOfFile(Context context, String key, String defValue, String fileName) {
        return getPreferences(context, fileName).getString(key, defValue);
    }

    public static boolean getBooleanValueOfFile(Context context, String key, boolean defValue, String fileName) {
        return getPreferences(context, fileName).getBoolean(key, defValue);
    }

    public static long getLongValueOfFile(Context context, String key, long defValue, String fileName) {
        return getPreferences(context, fileName).getLong(key, defValue);
    }

    /**
     * Stores a Serializable object as the Base64 text of its Java serialization.
     */
    public static void saveObject(Context context, String key, String fileName, Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The object, and everything it refers to, must be Serializable; otherwise writeObject
            // throws NotSerializableException, an IOException, which is only logged, and nothing
            // is stored.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the object stream's buffer into bytes before they are taken.
            out.close();
            // NO_WRAP keeps the text on one line, and getObject decodes with the same flag.
            String text = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            getPreferences(context, fileName).edit().putString(key, text).commit();
        } catch (IOException e) {
            MoMoLog.e(e);
        }
    }

    /**
     * Reads back an object stored by saveObject; null when the key is absent or unreadable.
     */
    public static Object getObject(Context context, String key, String fileName) {
        String text = getPreferences(context, fileName).getString(key, null);
        // An absent key (null) and an empty string both give null without any decoding.
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            Object object = in.readObject();
            in.close();
            // The caller must cast the result to the type it stored.
            return object;
        } catch (Exception e) {
            MoMoLog.e(e);
            return null;
        }
    }
}
