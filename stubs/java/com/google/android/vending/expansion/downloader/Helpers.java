package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the Play expansion downloader library's file helpers: expansion files are named
 * {@code main|patch.<version>.<package>.obb} and live in external storage's
 * {@code Android/obb/<package>/}.
 */
public class Helpers {
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
        return new File(dir, fileName).getPath();
    }

    /** True when the file is there with exactly fileSize bytes; a file of another size is deleted if asked. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (!file.exists()) {
            return false;
        }
        if (file.length() == fileSize) {
            return true;
        }
        if (deleteFileOnMismatch) {
            file.delete();
        }
        return false;
    }
}
