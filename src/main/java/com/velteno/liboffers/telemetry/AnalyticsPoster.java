package com.velteno.liboffers.telemetry;

import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;

import java.util.HashMap;

/**
 * One telemetry stream. AnalyticsPostController picks the implementations per offer config and
 * callers reach them through AnalyticsPosterProxy. An implementation may ignore any event:
 * ConversionAnalyticsPoster leaves most of them as no-ops. Data maps may be null, and
 * implementations check for that before reading keys. Values are looked up by fixed string keys
 * such as "conversionServerUrl" (String) and "iconIndex" (Integer), so a value of another type for
 * "iconIndex" fails at the cast.
 */
public interface AnalyticsPoster {

    /**
     * ConversionAnalyticsPoster leaves this empty.
     */
    void flushEvents();




    /**
     * Access any data from the offer configuration that informs this poster that it should be activated.
     * @param offerConfig The offerconfig.
     * @return Whether this poster should be activated.
     */
    boolean isActivatedByOfferConfig(OfferConfig offerConfig);

    /**
     * Called after an advertising identifier has become available, until the stage where ad tracking has been resolved.
     */
    void logAdvertisingIdAvailabilityEvent();

    /**
     * Called every time a session start event is triggered. Note, this may be called multiple times during a single
     * session. For example, when offer wall is launched. Use this method to signal the start of a session.
     * @param data <ul>
     *             <li>(String) key: "conversionServerUrl" - The conversion url, supplied by the library itself.
     *             </ul>
     */
    void logSessionStartEventWithData(HashMap<String, String> data);

    /**
     * Method called when a purchase event occurs resulting from an embed link click-thru.
     *
     * @param data {@link OfferConfigConstants}
     */
    void logPurchaseConversionEventWithData(HashMap<String, Object> data);

    /**
     * Method called when an offer is shown in the view that would result in display of full screen ad or marketing
     * material. Used for recording impressions.
     *
     * @param offer An object sub-classing {@link Offer}
     * @param data
     */
    void logDisplayEventForOffer(Offer offer, HashMap<String, Object> data);

    /**
     * Called when an offer is clicked, indicating that a download will start or the game will be opened.
     *
     * @param offer An object sub-classing {@link Offer}
     * @param data <ul>
     *             <li>(Integer) key: {@link OfferConfigConstants#KEY_ICON_INDEX} - a 0 indexed integer value indicating which icon
     *             rendition was instrumental in the generation of this event.
     *             <li>(String) other key - A parent Offer/Campaign key value, added by the clienting parsing the json response
     *             from the server. The library itself supports nothing on this parameter.
     *             </ul>
     */
    void logReleaseEventForOffer(Offer offer, HashMap<String, Object> data);

    /**
     * Generally called when an AppStore is opened as a direct result of an offer click. See {@link ApplicationInterface#launchNativeAppstore}.
     *
     * @param offer An object sub-classing {@link Offer}
     * @param data <ul>
     *             <li>(Integer)key: {@link OfferConfigConstants#KEY_ICON_INDEX} - a 0 indexed integer value indicating which icon
     *             rendition was instrumental in the generation of this event.
     *             <li>(String) other key - A parent Offer/Campaign key value, added by the clienting parsing the json response
     *             from the server. The library itself supports nothing on this parameter.
     *             </ul>
     */
    void logAppstoreOpenEventForOffer(Offer offer, HashMap<String, Object> data);

    /**
     * Generally called when an installed app is opened by the user. See  {@link ApplicationInterface#launchGameForOffer}.
     *
     * @param offer An object sub-classing {@link Offer}
     * @param data <ul>
     *             <li>(Integer)key: {@link OfferConfigConstants#KEY_ICON_INDEX} - a 0 indexed integer value indicating which icon
     *             rendition was instrumental in the generation of this event.
     *             <li>(String) other key - A parent Offer/Campaign key value, added by the clienting parsing the json response
     *             from the server. The library itself supports nothing on this parameter.
     *             </ul>
     */
    void logActivateEventForOffer(Offer offer, HashMap<String, Object> data);

    /**
     * Generally used when an embedded webpage is opened in response to a banner click.
     *
     * @param offer An object sub-classing {@link Offer}
     * @param data (String) key: {@link OfferConfigConstants#KEY_ASSOCIATED_EXTERNAL_ID} - A parent Offer/Campaign key value,
     *             added by the clienting parsing the json response from the server. The library itself supports nothing on
     *             this parameter.
     */
    void logWebpageOpenEventForOffer(Offer offer, HashMap<String, Object> data);

    /**
     * Generally used when an interstitial is opened.
     *
     * @param offer An object sub-classing {@link Offer}
     * @param data <ul>
     *             <li>(Integer)key: {@link OfferConfigConstants#KEY_ICON_INDEX} - a 0 indexed integer value indicating which icon
     *             rendition was instrumental in the generation of this event.
     *             <li>(String) other key - A parent Offer/Campaign key value, added by the clienting parsing the json response
     *             from the server. The library itself supports nothing on this parameter.
     *             </ul>
     */
    void logInterstitialOpenEventForOffer(Offer offer, HashMap<String, Object> data);

    /**
     * Used when an interstitial is closed.
     *
     * @param offer An object sub-classing {@link Offer}
     * @param data <ul>
     *             <li>(Integer)key: {@link OfferConfigConstants#KEY_ICON_INDEX} - a 0 indexed integer value indicating which icon
     *             rendition was instrumental in the generation of this event.
     *             <li>(String) other key - A parent Offer/Campaign key value, added by the client parsing the json response
     *             from the server. The library itself supports nothing on this parameter.
     *             </ul>
     */
    void logInterstitialCloseEventForOffer(Offer offer, HashMap<String, Object> data);

    /**
     * Used when an interstitial click through is triggered (i.e. generally an interstitial has been closed as a result of the
     * ad in the interstitial being clicked).
     *
     * @param offer An object sub-classing {@link Offer}
     * @param data
     */
    void logInterstitialClickThruEventForOffer(Offer offer, HashMap<String, Object> data);

    /**
     * Used when an embedded offer view is closed for a given url.
     *
     * @param url The url encapsulating the offer. This is one of the embed urls defined by the client.
     */
    void logEmbedCloseForUrl(String url);

    /**
     * Used when an embedded offer view is opened for a given url.
     *
     * @param url The url encapsulating the offer. This is one of the embed urls defined by the client.
     */
    void logEmbedOpenForUrl(String url);

    /**
     * Used when an embedded offer is clicked through for a given url.
     *
     * @param url The url encapsulating the offer. This is one of the embed urls defined by the client.
     */
    void logEmbedActivateForUrl(String url);

    /**
     * Used when an embedded offer is clicked through for a given game id.
     *
     * @param gameId The gameId encapsulating the offer. This is one of the embed gameIds defined by the client.
     */
    void logEmbedActivateForGameId(String gameId);

    /**
     * Used when an embedded offer has a facebook intent triggered for its click event.
     */
    void logEmbedActivateForFacebook();

    /**
     * Used when an embedded offer has a twitter intent triggered for its click event.
     */
    void logEmbedActivateForTwitter();

}
