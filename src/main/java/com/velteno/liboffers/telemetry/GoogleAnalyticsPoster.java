/*
 * Turns each telemetry event into a Google Analytics event hit, built as a raw parameter map and
 * sent through a Tracker. init must run before any log or flush call, since send uses the tracker
 * and flushEvents uses the GoogleAnalytics instance, and both are null until then.
 * isActivatedByOfferConfig reads only the config's stream list, so it works before init.
 */
package com.velteno.liboffers.telemetry;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EBean;

/**
 * Sends every event as a Google Analytics event hit (category "offers", the event as action, the
 * offer, url or data as label) to a tracker for the config's tracking id. Hits wait in Google
 * Analytics until flushEvents dispatches them.
 */
@EBean
public class GoogleAnalyticsPoster implements AnalyticsPoster {

    /**
     * Kept only for dispatchLocalHits in flushEvents.
     */
    private GoogleAnalytics googleAnalytics;
    private Tracker tracker;

    /** Each config rebuild calls this again with a fresh tracker for the config's id. */
    public void init(OfferConfig offerConfig, Context context, GoogleAnalytics googleAnalytics) {
        this.googleAnalytics = googleAnalytics;
        // The tracker comes from the config's tracking id; a later init replaces both fields.
        this.tracker = googleAnalytics.newTracker(offerConfig.getGoogleAnalyticsTrackingId());
    }

    /**
     * Keys are Measurement Protocol parameters: &t hit type, &ec category, &ea action, &el label.
     * A null label leaves &el out, and any other object becomes text through String.valueOf; for
     * example, Integer 5 becomes "5".
     */
    private void send(String action, Object label) {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "event");
        hit.put("&ec", "offers");
        hit.put("&ea", action);
        if (label != null) {
            hit.put("&el", String.valueOf(label));
        }
        tracker.send(hit);
    }

    @Override
    public void flushEvents() {
        googleAnalytics.dispatchLocalHits();
    }

    @Override
    public boolean isActivatedByOfferConfig(OfferConfig offerConfig) {
        return offerConfig.telemetryStreamsGoogleAnalyticsEnabled();
    }

    @Override
    public void logAdvertisingIdAvailabilityEvent() {
        send("advertisingIdAvailable", null);
    }

    @Override
    public void logSessionStartEventWithData(HashMap<String, String> data) {
        send("sessionStart", null);
    }

    @Override
    public void logPurchaseConversionEventWithData(HashMap<String, Object> data) {
        // The label is whatever the map holds under sourceId; a null map or a missing key sends
        // the hit without a label.
        send("purchaseConversion", data == null ? null : data.get("sourceId"));
    }

    @Override
    public void logDisplayEventForOffer(Offer offer, HashMap<String, Object> data) {
        // Offer events use only the offer's name as label and ignore the data map; a null offer
        // throws NullPointerException.
        send("display", offer.getName());
    }

    @Override
    public void logReleaseEventForOffer(Offer offer, HashMap<String, Object> data) {
        send("release", offer.getName());
    }

    @Override
    public void logAppstoreOpenEventForOffer(Offer offer, HashMap<String, Object> data) {
        send("appstoreOpen", offer.getName());
    }

    @Override
    public void logActivateEventForOffer(Offer offer, HashMap<String, Object> data) {
        send("activate", offer.getName());
    }

    @Override
    public void logWebpageOpenEventForOffer(Offer offer, HashMap<String, Object> data) {
        send("webpageOpen", offer.getName());
    }

    @Override
    public void logInterstitialOpenEventForOffer(Offer offer, HashMap<String, Object> data) {
        send("interstitialOpen", offer.getName());
    }

    @Override
    public void logInterstitialCloseEventForOffer(Offer offer, HashMap<String, Object> data) {
        send("interstitialClose", offer.getName());
    }

    @Override
    public void logInterstitialClickThruEventForOffer(Offer offer, HashMap<String, Object> data) {
        send("interstitialClickThru", offer.getName());
    }

    @Override
    public void logEmbedCloseForUrl(String url) {
        // A null url sends the hit without a label.
        send("embedClose", url);
    }

    @Override
    public void logEmbedOpenForUrl(String url) {
        send("embedOpen", url);
    }

    @Override
    public void logEmbedActivateForUrl(String url) {
        send("embedActivate", url);
    }

    @Override
    public void logEmbedActivateForGameId(String gameId) {
        // The game id becomes the label as given.
        send("embedActivateGame", gameId);
    }

    @Override
    public void logEmbedActivateForFacebook() {
        send("embedActivateFacebook", null);
    }

    @Override
    public void logEmbedActivateForTwitter() {
        // The Facebook and Twitter activations differ only in action, and both carry no label.
        send("embedActivateTwitter", null);
    }
}
