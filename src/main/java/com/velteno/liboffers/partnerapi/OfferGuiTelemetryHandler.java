package com.velteno.liboffers.partnerapi;

/**
 * What the offers screens hold to report their events. AnalyticsPosterProxy is the one
 * implementation; the events themselves are the AnalyticsPoster methods it carries.
 */
public interface OfferGuiTelemetryHandler {
}
