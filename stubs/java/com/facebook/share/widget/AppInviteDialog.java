package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's AppInviteDialog: starts the invite screen (FacebookActivity)
 * for a result with the app link and preview image, and hands its answer to the callback
 * registered through the CallbackManager.
 */
public class AppInviteDialog
{
    public static final class Result
    {
    }

    static final int REQUEST_CODE = 7103;
    private final Activity activity;

    public AppInviteDialog( Activity activity )
    {
        this.activity = activity;
    }

    public void registerCallback( CallbackManager callbackManager, final FacebookCallback<Result> callback )
    {
        callbackManager.register( REQUEST_CODE, new CallbackManager.Handler() {
            public void onActivityResult( int resultCode, Intent data )
            {
                FacebookActivity.answer( resultCode, data, callback, new Result() );
            }
        } );
    }

    public void show( AppInviteContent content )
    {
        Intent intent = new Intent( activity, FacebookActivity.class )
                .putExtra( FacebookActivity.EXTRA_ACTION, "invite" )
                .putExtra( FacebookActivity.EXTRA_APPLINK_URL, content.getApplinkUrl() )
                .putExtra( FacebookActivity.EXTRA_PREVIEW_IMAGE_URL, content.getPreviewImageUrl() );
        activity.startActivityForResult( intent, REQUEST_CODE );
    }
}
