package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's FacebookActivity: the login, share and invite screen. The
 * starter puts what the screen shows into the extras below. Here the user accepts at once:
 * the screen answers RESULT_OK and closes. A screen that fails answers with EXTRA_ERROR.
 */
public class FacebookActivity extends Activity
{
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_USER_GENERATED = "user_generated";
    public static final String EXTRA_APPLINK_URL = "applink_url";
    public static final String EXTRA_PREVIEW_IMAGE_URL = "preview_image_url";
    public static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setResult( RESULT_OK );
        finish();
    }

    /** Hands a screen's answer to the callback: an error extra is an error, else OK or cancel. */
    public static <RESULT> void answer( int resultCode, Intent data, FacebookCallback<RESULT> callback, RESULT success )
    {
        String error = data == null ? null : data.getStringExtra( EXTRA_ERROR );
        if ( error != null )
        {
            callback.onError( new FacebookException( error ) );
        } else if ( resultCode == RESULT_OK )
        {
            callback.onSuccess( success );
        } else
        {
            callback.onCancel();
        }
    }
}
