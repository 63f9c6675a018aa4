package com.velteno.liboffers.http;

import com.velteno.liboffers.model.CallbackContainer;
import com.velteno.liboffers.model.ConversionResponse;

/**
 * Talks to the conversion server. Each post blocks until the answer is in and fills the container
 * it is given, so callers run it off the UI thread.
 */
public interface ConversionController {

    void updateConversionServerUrl(String conversionServerUrl);

    /** Result: the conversion the server matched to this install, or null when there is none. */
    void postStartEvent(CallbackContainer<ConversionResponse> container, String adId, String appName);

    /** Result: the id the server gave the recorded appstore open. */
    void postStoreEvent(CallbackContainer<String> container, String adId, String appName, String targetBundleId,
                        String imageName, String splitGroup, String affiliateRedirectUrl);
}
