package com.velteno.gekiyabarunner.android.gplay;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
