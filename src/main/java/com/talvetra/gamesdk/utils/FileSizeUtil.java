/*
 * Adds up file sizes recursively and reports the total in megabytes.
 */
package com.talvetra.gamesdk.utils;

import java.io.File;

public class FileSizeUtil {

    /**
     * Total size in MB of everything under the folder; 0 when it does not exist.
     */
    public static double getCrashFolderSize(String path) {
        return getSize(new File(path)) / 1024.0 / 1024.0;
    }

    private static long getSize(File file) {
        // A plain file ends the recursion, and so does a missing path, whose length is 0; a folder
        // adds up its children, and one that cannot be listed counts as 0. For example, 1572864
        // bytes give 1.5 MB.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }
}
