/*
 * Unlike the SDK's class, extends no ShareContent: photos only, no content URL.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook SDK's SharePhotoContent: the photos a share dialog posts. */
public final class SharePhotoContent
{
    private final List<SharePhoto> photos;

    private SharePhotoContent( Builder builder )
    {
        photos = new ArrayList<SharePhoto>( builder.photos );
    }

    public List<SharePhoto> getPhotos()
    {
        return photos;
    }

    public static final class Builder
    {
        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        public Builder addPhoto( SharePhoto photo )
        {
            photos.add( photo );
            return this;
        }

        public SharePhotoContent build()
        {
            return new SharePhotoContent( this );
        }
    }
}
