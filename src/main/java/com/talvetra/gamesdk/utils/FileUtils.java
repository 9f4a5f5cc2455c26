/*
 * Static file helpers: checks for existence and for external storage, lists and deletes files,
 * converts sizes to megabytes, copies an asset out, and reads or writes whole files as UTF-8 text.
 * Streams are always closed through IOUtils.closeQuietly, so close errors never reach the caller.
 * PATH_APP_HOME is built once from the external storage root when the class loads.
 */
package com.talvetra.gamesdk.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * The SDK's own folder on external storage.
     */
    public static final String PATH_APP_HOME = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/gamesdk";

    public static boolean isExternalAvaliable() {
        // Only the mounted state counts; read-only media report a different state and give false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Absolute paths of the plain files directly inside dirPath; null when it is not a directory.
     */
    public static List<String> getFilesPath(String dirPath) {
        File dir = new File(dirPath);
        // listFiles returns null for a missing path, a plain file or an unreadable folder, and
        // each of these gives null rather than an empty list.
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        List<String> paths = new ArrayList<String>();
        for (File file : files) {
            // Subfolders are skipped, and their contents are not searched.
            if (file.isFile()) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * True when the directory holds at least one plain file.
     */
    public static boolean isThereFile(String dirPath) {
        List<String> paths = getFilesPath(dirPath);
        // A null from getFilesPath, meaning no folder could be listed, counts as no file.
        return paths != null && !paths.isEmpty();
    }

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /**
     * The file's size in MB.
     */
    public static double getFileSize(File file) {
        // Divides the byte count by 1024 twice; a missing file has length 0 and so gives 0.
        return file.length() / 1024.0 / 1024.0;
    }

    public static boolean deleteFile(String path) {
        // False when the file is missing, is a non-empty folder, or cannot be deleted.
        return new File(path).delete();
    }

    /**
     * Deletes the file (null is ignored). With a context, the media scanner is told so that
     * galleries drop a deleted picture.
     */
    public static boolean deleteFile(Context context, File file) {
        // The scanner is told only after a delete that succeeded.
        if (file == null || !file.delete()) {
            return false;
        }
        if (context != null) {
            // No callback is passed, so the caller does not wait for the scan.
            MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
        }
        return true;
    }

    /**
     * Copies assets/assetName to destDir/assetName; false when the asset is missing or the copy
     * fails.
     */
    public static boolean copyApkFromAssets(Context context, String assetName, String destDir) {
        File dir = new File(destDir);
        // The result of mkdirs is not checked; a folder that could not be made shows up as an
        // IOException when the output file is opened.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            // The copy keeps the asset's name, so an assetName containing folders needs those
            // folders to exist under destDir.
            out = new FileOutputStream(new File(dir, assetName));
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed in finally, on success and on failure alike, and close
            // errors are dropped.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * The whole file as UTF-8 text.
     */
    public static String readStr(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // The buffer is sized from the length at the start, and the loop stops when the buffer
            // is full or the stream ends.
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            // Only the offset bytes actually read are decoded, so an unfilled tail never becomes
            // text.
            return new String(data, 0, offset, "UTF-8");
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Replaces the file's content with the UTF-8 text.
     */
    public static void writeStr(File file, String str) throws IOException {
        // Opening the stream creates the file or truncates an existing one; the parent folder must
        // already exist.
        OutputStream out = new FileOutputStream(file);
        try {
            // A null str throws NullPointerException here, after the file has already been
            // emptied.
            out.write(str.getBytes("UTF-8"));
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
}
