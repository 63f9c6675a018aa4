package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk: it must be initialised before the login manager
 * is used, as in the SDK.
 */
public final class FacebookSdk
{
    private static volatile Context context;

    private FacebookSdk()
    {
    }

    public static void sdkInitialize( Context applicationContext )
    {
        context = applicationContext.getApplicationContext();
    }

    public static boolean isInitialized()
    {
        return context != null;
    }
}
