/*
 * Reads, writes and deletes two small text files, one for the token and one for the user name, in
 * the files dir of SDKKit's context. Reads give "" for a missing or unreadable file, and writes
 * log failures instead of throwing, so callers never see an exception. SDKKit must hold its
 * context before any call.
 */
package com.talvetra.gamesdk.utils;

import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.log.MoMoLog;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the quick-login token and user name in files of the app's internal storage, besides
 * MDKAuthentication's preferences, so they can be asked for when the preferences hold nothing.
 */
public class QuickSaveAndGetFromFileUtil {

    private static final String TOKEN_FILE_NAME = "mdk_quick_token";

    private static final String NAME_FILE_NAME = "mdk_quick_name";

    public static String getTokenFromFile() {
        return read(TOKEN_FILE_NAME);
    }

    public static void writeTokenToFile(String token) {
        write(TOKEN_FILE_NAME, token);
    }

    public static void deleteTokenQuickFile() {
        // The result of delete is ignored, so deleting a file that is not there does nothing.
        getFile(TOKEN_FILE_NAME).delete();
    }

    public static String getNameFromFile() {
        return read(NAME_FILE_NAME);
    }

    public static void writeNameToFile(String name) {
        write(NAME_FILE_NAME, name);
    }

    public static void deleteNameQuickFile() {
        getFile(NAME_FILE_NAME).delete();
    }

    private static File getFile(String fileName) {
        // The path is rebuilt on every call from SDKKit's current context.
        return new File(SDKKit.defaultkit().getContext().getFilesDir(), fileName);
    }

    /**
     * The file's text, or "" when there is no file.
     */
    private static String read(String fileName) {
        File file = getFile(fileName);
        if (!file.exists()) {
            return "";
        }
        try {
            // The text is returned as stored, without trimming.
            return FileUtils.readStr(file);
        } catch (IOException e) {
            MoMoLog.e(e);
            return "";
        }
    }

    private static void write(String fileName, String text) {
        try {
            // A null value is written as "", which reads back the same as a missing file.
            FileUtils.writeStr(getFile(fileName), text == null ? "" : text);
        } catch (IOException e) {
            MoMoLog.e(e);
        }
    }
}
