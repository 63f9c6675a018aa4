/*
 * Factory subclass whose getInstance_ makes a new instance on each call, so each caller's server
 * URL is held separately.
 */
package com.velteno.liboffers.http;

import android.content.Context;

public final class ConversionControllerImpl_
    extends ConversionControllerImpl
{

    private Context context_;

    private ConversionControllerImpl_(Context context) {
        context_ = context;
        init_();
    }

    public static ConversionControllerImpl_ getInstance_(Context context) {
        return new ConversionControllerImpl_(context);
    }

    private void init_() {
    }

}
