/*
 * Builds an AnalyticsPostController without an injection framework: each getInstance_ call makes a
 * new object, fills its collaborators from their own getInstance_ factories using the given
 * Context, then runs the availability check and the stream list setup.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.velteno.liboffers.http.ConversionControllerImpl_;
import com.velteno.liboffers.user.UuidManager_;

public final class AnalyticsPostController_
    extends AnalyticsPostController
{

    private Context context_;

    private AnalyticsPostController_(Context context) {
        context_ = context;
        init_();
    }

    public static AnalyticsPostController_ getInstance_(Context context) {
        return new AnalyticsPostController_(context);
    }

    private void init_() {
        uuidManager = UuidManager_.getInstance_(context_);
        conversionController = ConversionControllerImpl_.getInstance_(context_);
        conversionAnalyticsPoster = ConversionAnalyticsPoster_.getInstance_(context_);
        posterProxy = AnalyticsPosterProxy_.getInstance_(context_);
        googleAnalyticsPoster = GoogleAnalyticsPoster_.getInstance_(context_);
        rootContext = context_;
        // The GoogleAnalytics check runs before afterInject, so a missing library throws out of
        // the constructor before the stream list or the empty proxy is set up.
        checkGoogleAnalyticsAvailability();
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
