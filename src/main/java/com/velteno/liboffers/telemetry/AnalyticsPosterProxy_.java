/*
 * Factory subclass whose getInstance_ returns a new proxy with an empty poster list on each call,
 * so posters set on one instance are not shared.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

public final class AnalyticsPosterProxy_
    extends AnalyticsPosterProxy
{

    private Context context_;

    private AnalyticsPosterProxy_(Context context) {
        context_ = context;
        init_();
    }

    public static AnalyticsPosterProxy_ getInstance_(Context context) {
        return new AnalyticsPosterProxy_(context);
    }

    private void init_() {
    }

}
