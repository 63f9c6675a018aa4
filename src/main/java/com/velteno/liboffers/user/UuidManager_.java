/*
 * Factory subclass that fills the inherited context field from the given Context, making a new
 * manager on each getInstance_ call.
 */
package com.velteno.liboffers.user;

import android.content.Context;

public final class UuidManager_
    extends UuidManager
{

    private Context context_;

    private UuidManager_(Context context) {
        context_ = context;
        init_();
    }

    public static UuidManager_ getInstance_(Context context) {
        return new UuidManager_(context);
    }

    private void init_() {
        context = context_;
    }

}
