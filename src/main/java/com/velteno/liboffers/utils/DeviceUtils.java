package com.velteno.liboffers.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The app's name as the conversion server knows it: its package name, the id offers name as
     * their target bundle id.
     */
    public static String getApplicationName(Context context) {
        return context.getPackageName();
    }

    /** The app's versionName, or null when the package manager cannot tell. */
    public static String getApplicationVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
