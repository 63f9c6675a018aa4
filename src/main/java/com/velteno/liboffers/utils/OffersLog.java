/*
 * Thin wrapper over android.util.Log that passes tag and message on unchanged at debug, warning
 * and error levels.
 */
package com.velteno.liboffers.utils;

import android.util.Log;

public final class OffersLog {

    private OffersLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
