package com.facebook.share.model;

import android.graphics.Bitmap;

/** Stand-in for the Facebook SDK's SharePhoto: one picture to share. */
public final class SharePhoto
{
    /**
     * Bitmap and user-generated flag only; the SDK's SharePhoto also holds an image URL and
     * caption.
     */
    private final Bitmap bitmap;
    private final boolean userGenerated;

    private SharePhoto( Builder builder )
    {
        bitmap = builder.bitmap;
        userGenerated = builder.userGenerated;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public boolean getUserGenerated()
    {
        return userGenerated;
    }

    public static final class Builder
    {
        private Bitmap bitmap;
        private boolean userGenerated;

        public Builder setBitmap( Bitmap bitmap )
        {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setUserGenerated( boolean userGenerated )
        {
            this.userGenerated = userGenerated;
            return this;
        }

        public SharePhoto build()
        {
            return new SharePhoto( this );
        }
    }
}
