/*
 * Factory subclass whose getInstance_ makes a new poster on each call, still without a tracker, so
 * init must be called on it before it sends.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

public final class GoogleAnalyticsPoster_
    extends GoogleAnalyticsPoster
{

    private Context context_;

    private GoogleAnalyticsPoster_(Context context) {
        context_ = context;
        init_();
    }

    public static GoogleAnalyticsPoster_ getInstance_(Context context) {
        return new GoogleAnalyticsPoster_(context);
    }

    private void init_() {
    }

}
