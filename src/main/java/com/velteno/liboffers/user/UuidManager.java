package com.velteno.liboffers.user;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.velteno.liboffers.utils.OffersLog;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class UuidManager {

    @RootContext
    Context context;

    /**
     * The device's advertising id from Google Play services, or null while it is unavailable or
     * when the user limits ad tracking. Blocks, so it must not run on the UI thread.
     */
    public String advertisingIdentifier() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info.isLimitAdTrackingEnabled() ? null : info.getId();
        } catch (Exception e) {
            OffersLog.w("Offers", "UuidManager - advertising id unavailable [" + e + "]");
            return null;
        }
    }
}
