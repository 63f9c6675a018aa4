package com.velteno.liboffers.session;

import com.velteno.liboffers.model.OfferConfig;

/** Told each time the offers session has a new offer config. */
public interface OfferConfigUpdateObserver {

    void offerConfigUpdated(OfferConfig offerConfig);
}
