package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

/**
 * Stand-in for the Facebook SDK's ShareDialog: starts the share screen (FacebookActivity) for a
 * result with the photos, and hands its answer to the callback registered through the
 * CallbackManager.
 */
public class ShareDialog
{
    /**
     * Only AUTOMATIC here; the SDK's Mode also offers NATIVE, WEB and FEED.
     */
    public enum Mode
    {
        AUTOMATIC
    }

    static final int REQUEST_CODE = 7102;
    private final Activity activity;

    public ShareDialog( Activity activity )
    {
        this.activity = activity;
    }

    public void registerCallback( CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback )
    {
        callbackManager.register( REQUEST_CODE, new CallbackManager.Handler() {
            public void onActivityResult( int resultCode, Intent data )
            {
                FacebookActivity.answer( resultCode, data, callback, new Sharer.Result() );
            }
        } );
    }

    /**
     * The mode is ignored here, while the SDK's ShareDialog uses it to choose native, web or feed
     * display.
     */
    public void show( SharePhotoContent content, Mode mode )
    {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        boolean[] userGenerated = new boolean[ content.getPhotos().size() ];
        for ( SharePhoto photo : content.getPhotos() )
        {
            userGenerated[ bitmaps.size() ] = photo.getUserGenerated();
            bitmaps.add( photo.getBitmap() );
        }
        Intent intent = new Intent( activity, FacebookActivity.class )
                .putExtra( FacebookActivity.EXTRA_ACTION, "share" )
                .putParcelableArrayListExtra( FacebookActivity.EXTRA_PHOTOS, bitmaps )
                .putExtra( FacebookActivity.EXTRA_USER_GENERATED, userGenerated );
        activity.startActivityForResult( intent, REQUEST_CODE );
    }
}
