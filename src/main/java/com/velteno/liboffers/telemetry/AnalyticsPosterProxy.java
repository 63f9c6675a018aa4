/*
 * Fans each AnalyticsPoster call out to a list of posters, so callers hold one object however many
 * telemetry streams run. setPosterImplementations copies the given list and publishes the copy
 * through a volatile field. Each loop reads that field once, when its iterator is made. Before any
 * set the list is empty, so every log call does nothing and isActivatedByOfferConfig answers
 * false.
 */
package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.partnerapi.OfferGuiTelemetryHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * Hands every call to each poster it was given, in order. The set is swapped whole, so a call
 * running on another thread finishes on the set it started with.
 */
@EBean
public class AnalyticsPosterProxy implements AnalyticsPoster, OfferGuiTelemetryHandler {

    /**
     * Only replaced, never changed in place, so no loop meets a concurrent modification.
     */
    private volatile List<AnalyticsPoster> posters = new ArrayList<AnalyticsPoster>(0);

    public void setPosterImplementations(List<AnalyticsPoster> posterImplementations) {
        // Because of the copy, later changes to the caller's list don't reach the proxy. A null
        // argument throws NullPointerException from the ArrayList constructor.
        this.posters = new ArrayList<AnalyticsPoster>(posterImplementations);
    }

    @Override
    public void flushEvents() {
        // An exception from one poster ends the loop, so the posters after it miss that call.
        for (AnalyticsPoster p : posters) {
            p.flushEvents();
        }
    }

    /** True when any of its posters is activated. */
    @Override
    public boolean isActivatedByOfferConfig(OfferConfig offerConfig) {
        // Stops at the first poster answering true. Example: posters answering false then true
        // give true after both are asked, and an empty list gives false.
        for (AnalyticsPoster p : posters) {
            if (p.isActivatedByOfferConfig(offerConfig)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void logAdvertisingIdAvailabilityEvent() {
        for (AnalyticsPoster p : posters) {
            p.logAdvertisingIdAvailabilityEvent();
        }
    }

    @Override
    public void logSessionStartEventWithData(HashMap<String, String> data) {
        // Every poster receives the same map instance, so a poster that changes it changes what
        // later posters see.
        for (AnalyticsPoster p : posters) {
            p.logSessionStartEventWithData(data);
        }
    }

    @Override
    public void logPurchaseConversionEventWithData(HashMap<String, Object> data) {
        for (AnalyticsPoster p : posters) {
            p.logPurchaseConversionEventWithData(data);
        }
    }

    @Override
    public void logDisplayEventForOffer(Offer offer, HashMap<String, Object> data) {
        // The same Offer and data objects go to each poster in list order.
        for (AnalyticsPoster p : posters) {
            p.logDisplayEventForOffer(offer, data);
        }
    }

    @Override
    public void logReleaseEventForOffer(Offer offer, HashMap<String, Object> data) {
        for (AnalyticsPoster p : posters) {
            p.logReleaseEventForOffer(offer, data);
        }
    }

    @Override
    public void logAppstoreOpenEventForOffer(Offer offer, HashMap<String, Object> data) {
        for (AnalyticsPoster p : posters) {
            p.logAppstoreOpenEventForOffer(offer, data);
        }
    }

    @Override
    public void logActivateEventForOffer(Offer offer, HashMap<String, Object> data) {
        for (AnalyticsPoster p : posters) {
            p.logActivateEventForOffer(offer, data);
        }
    }

    @Override
    public void logWebpageOpenEventForOffer(Offer offer, HashMap<String, Object> data) {
        for (AnalyticsPoster p : posters) {
            p.logWebpageOpenEventForOffer(offer, data);
        }
    }

    @Override
    public void logInterstitialOpenEventForOffer(Offer offer, HashMap<String, Object> data) {
        for (AnalyticsPoster p : posters) {
            p.logInterstitialOpenEventForOffer(offer, data);
        }
    }

    @Override
    public void logInterstitialCloseEventForOffer(Offer offer, HashMap<String, Object> data) {
        for (AnalyticsPoster p : posters) {
            p.logInterstitialCloseEventForOffer(offer, data);
        }
    }

    @Override
    public void logInterstitialClickThruEventForOffer(Offer offer, HashMap<String, Object> data) {
        for (AnalyticsPoster p : posters) {
            p.logInterstitialClickThruEventForOffer(offer, data);
        }
    }

    @Override
    public void logEmbedCloseForUrl(String url) {
        // URL events pass the string on unchanged, null included.
        for (AnalyticsPoster p : posters) {
            p.logEmbedCloseForUrl(url);
        }
    }

    @Override
    public void logEmbedOpenForUrl(String url) {
        for (AnalyticsPoster p : posters) {
            p.logEmbedOpenForUrl(url);
        }
    }

    @Override
    public void logEmbedActivateForUrl(String url) {
        for (AnalyticsPoster p : posters) {
            p.logEmbedActivateForUrl(url);
        }
    }

    @Override
    public void logEmbedActivateForGameId(String gameId) {
        for (AnalyticsPoster p : posters) {
            p.logEmbedActivateForGameId(gameId);
        }
    }

    @Override
    public void logEmbedActivateForFacebook() {
        for (AnalyticsPoster p : posters) {
            p.logEmbedActivateForFacebook();
        }
    }

    @Override
    public void logEmbedActivateForTwitter() {
        // Events without arguments reach every poster in list order, like the rest.
        for (AnalyticsPoster p : posters) {
            p.logEmbedActivateForTwitter();
        }
    }
}
