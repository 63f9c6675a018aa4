// Stand-in for Google Play services' GooglePlayServicesUtil: the services are always present here,
// and an error code is turned into a dialog telling the user about it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return getErrorDialog(errorCode, activity, requestCode, null);
    }

    /** A dialog about errorCode, or null when errorCode is SUCCESS. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
                                        DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        String message = errorCode == ConnectionResult.SIGN_IN_REQUIRED
                ? "Please sign in to Google Play Games."
                : "Google Play services could not be used (error " + errorCode + ").";
        return new AlertDialog.Builder(activity).setMessage(message)
                .setNeutralButton("Ok", null).setOnCancelListener(cancelListener).create();
    }
}
