/*
 * Posts conversion events to a server through a ConversionController and acts on only two
 * AnalyticsPoster events, session start and appstore open; every other event does nothing. init
 * must be called first with a controller and a poster, because both active methods use the
 * controller and the session start path forwards a returned conversion to that poster. A private
 * SharedPreferences flag records that the start event was accepted, so later session starts skip
 * the post. Both active methods are @Background, so their blocking controller calls run off the
 * caller's thread.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;
import android.content.SharedPreferences;

import com.velteno.liboffers.http.ConversionController;
import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.user.UuidManager;
import com.velteno.liboffers.utils.DeviceUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.util.HashMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ConversionAnalyticsPoster implements AnalyticsPoster {

    @RootContext
    Context context;

    @Bean
    UuidManager uuidManager;



    private static final String PREFS_NAME = "ConversionAnalyticsPoster";
    private static final String PREFS_KEY_START = "start";

    String appName;
    String appVersion;

    /**
     * Set only by init; until then this and analyticsPoster are null.
     */
    private ConversionController conversionController;

    private AnalyticsPoster analyticsPoster;


    /**
     * Rejects null arguments, then resolves the app name and version from the context once; a null
     * from DeviceUtils becomes "Unknown", so the name sent with later posts is not null.
     */
    public void init(ConversionController conversionController, AnalyticsPoster analyticsPoster) {
        if (conversionController == null) {
            throw new IllegalArgumentException("Conversion controller not supplied");
        }

        if (analyticsPoster == null) {
            throw new IllegalArgumentException("No analytics poster supplied");
        }

        this.appName = DeviceUtils.getApplicationName(context);
        // if the appName is still null, then set it to something
        if (appName == null) {
            appName = "Unknown";
        }

        this.appVersion = DeviceUtils.getApplicationVersion(context);
        // if the appVersion is still null, then set it to something
        if (appVersion == null) {
            appVersion = "Unknown";
        }


        this.analyticsPoster = analyticsPoster;
        this.conversionController = conversionController;
    }


    @Override
    public boolean isActivatedByOfferConfig(OfferConfig offerConfig) {
        // Reads only the conversion switch from the config; AnalyticsPostController asks this on
        // each changed config before calling init.
        return offerConfig.telemetryStreamsConversionEnabled();
    }

    @Override
    public void logAdvertisingIdAvailabilityEvent() {
        // no-op
    }



    /**
     * apply() updates the in-memory prefs at once and writes to disk asynchronously, so the next
     * read of this key sees the new value.
     */
    private void setPrefs(final String key, boolean value) {
        SharedPreferences rp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor rpe = rp.edit();
        rpe.putBoolean(key, value);
        rpe.apply();

        OffersLog.d("Offers", "Conversion - Saved prefs [" + key + " / " + value + "]");
    }




    // Session Events.
    @Override
    @Background
    public void logSessionStartEventWithData(HashMap<String, String> data) {

        // Check parameters
        if (data != null) {
            // A URL in the data replaces the controller's server URL before anything is posted, so
            // the start post below already goes to it; null data or a missing key leaves the
            // current URL.
            String conversionServerUrl = data.get("conversionServerUrl");
            if (conversionServerUrl != null) {
                conversionController.updateConversionServerUrl(conversionServerUrl);
            }
        }

        // Record start event only once
        String adId = uuidManager.advertisingIdentifier();
        // Without an advertising id nothing is posted and the flag stays unset, so a later session
        // start tries again.
        if (adId == null) {
            OffersLog.w("Offers", "Advertising id unavailable for session start event");
        } else {
            SharedPreferences rp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // The flag defaults to false, so the first run posts; once true, no further start
            // events are posted while the prefs keep it.
            boolean hasPosted = rp.getBoolean(PREFS_KEY_START, false);
            if (!hasPosted) {
                // Send the start event
                OffersLog.d("Offers", "Conversion - posting session start event [app " + appName + "]");

                CallbackContainer<ConversionResponse> container = new CallbackContainer<ConversionResponse>();
                // Success, reason and result are read from the container right after this call
                // returns.
                conversionController.postStartEvent(container, adId, appName);

                // On failure the flag stays false, so the next session start posts again.
                if (!container.getSuccess()) {
                    OffersLog.e("Offers", "Conversion - failed to post session start [err " + container.getReason() + "]");
                } else {
                    // track that the event was successfully sent
                    OffersLog.d("Offers", "Conversion - successfully sent the session start event [isConv " + (container.getResult() != null) + "]");
                    // The flag is set after any successful post, with or without a conversion
                    // result, so a plain acknowledgement also stops further start posts.
                    setPrefs(PREFS_KEY_START, true);

                    // Report the conversion
                    if (container.getResult() != null) {
                        // A non-null result is a conversion: sourceId is always put, even when
                        // null, while imageName and splitGroup are added only when present, so a
                        // result with sourceId s1 and only a split group g yields {sourceId=s1,
                        // splitGroup=g}.
                        HashMap<String, Object> eventdata = new HashMap<String, Object>();
                        String sourceId = container.getResult().getSourceId();
                        eventdata.put("sourceId", sourceId);

                        String imageName = container.getResult().getImageName();
                        if (imageName != null) {
                            eventdata.put("imageName", imageName);
                        }

                        String splitGroup = container.getResult().getSplitGroup();
                        if (splitGroup != null) {
                            eventdata.put("splitGroup", splitGroup);
                        }

                        // Goes to the poster given to init, since this class's own
                        // logPurchaseConversionEventWithData does nothing.
                        analyticsPoster.logPurchaseConversionEventWithData(eventdata);
                    }
                }
            }
        }
    }

    @Override
    public void logPurchaseConversionEventWithData(HashMap<String, Object> data) {
        // no-op
    }

    @Override
    public void logDisplayEventForOffer(Offer offer, HashMap<String, Object> data) {
        // no-op
    }

    @Override
    public void logReleaseEventForOffer(Offer offer, HashMap<String, Object> data) {
        // no-op
    }

    @Override
    @Background
    public void logAppstoreOpenEventForOffer(Offer offer, HashMap<String, Object> data) {
        // extract the offer image index for this event
        int nImageIndex = 0;
        // The iconIndex value must be an Integer; null data or a missing key selects image index
        // 0.
        if (data != null && data.containsKey("iconIndex")) {
            nImageIndex = (Integer)data.get("iconIndex");
        }
        // The offer is dereferenced here, before any id or bundle check, so it must not be null.
        String offerImageName = offer.offerImageName(nImageIndex);

        String adId = uuidManager.advertisingIdentifier();
        // A missing advertising id drops this event with a warning; nothing is queued for later.
        if (adId == null) {
            OffersLog.w("Offers", "Advertising id unavailable for appstore open event");
        } else {
            // Send the open event
            OffersLog.d("Offers", "Conversion - posting appstore open event [offer " + offer.getName() + "][target " + offer.getTargetBundleId() + "][id " + adId + "][appName " + appName + "]");
            // A null or empty target bundle id drops the event before any network call.
            if (offer.getTargetBundleId() == null || offer.getTargetBundleId().isEmpty()) {
                OffersLog.e("Offers", "Conversion - unable to get target bundle info from offer, dropping out [offer " + offer + "]");
                return;
            }
            CallbackContainer<String> container = new CallbackContainer<String>();
            // Posts the ad id, app name, target bundle, chosen image name, split group and
            // affiliate redirect URL; the outcome is only logged and never retried.
            conversionController.postStoreEvent(container, adId, appName, offer.getTargetBundleId(), offerImageName, offer.getSplitGroup(), offer.getAffiliateRedirectUrl());

            if (container.getSuccess()) {
                OffersLog.d("Offers", "Conversion - successfully posted the appstore event");
            } else {
                OffersLog.e("Offers", "Conversion - failed to post appstore event [err " + container.getReason() + "]");
            }
        }
    }

    @Override
    public void logActivateEventForOffer(Offer offer, HashMap<String, Object> data) {
        // no-op
    }

    @Override
    public void logWebpageOpenEventForOffer(Offer offer, HashMap<String, Object> data) {
        // no-op
    }

    @Override
    public void logInterstitialOpenEventForOffer(Offer offer, HashMap<String, Object> data) {
        // no-op
    }

    @Override
    public void logInterstitialCloseEventForOffer(Offer offer, HashMap<String, Object> data) {

    }

    @Override
    public void logInterstitialClickThruEventForOffer(Offer offer, HashMap<String, Object> data) {
        // no-op
    }

    @Override
    public void logEmbedCloseForUrl(String url) {
        // no-op
    }

    @Override
    public void logEmbedOpenForUrl(String url) {
        // no-op
    }

    @Override
    public void logEmbedActivateForUrl(String url) {
        // no-op
    }

    @Override
    public void logEmbedActivateForGameId(String gameId) {
        // no-op

    }

    @Override
    public void logEmbedActivateForFacebook() {
        // no-op
    }

    @Override
    public void logEmbedActivateForTwitter() {
        // no-op
    }

    @Override
    public void flushEvents() {

    }
}
