package com.velteno.liboffers.model;

import java.util.List;

/**
 * The part of the offers configuration that telemetry reads: the names of the telemetry streams
 * to run ("conversion", "googleanalytics") and the Google Analytics tracking id.
 */
public class OfferConfig {

    public static final String STREAM_CONVERSION = "conversion";
    public static final String STREAM_GOOGLE_ANALYTICS = "googleanalytics";

    private final List<String> telemetryStreams;
    private final String googleAnalyticsTrackingId;

    public OfferConfig(List<String> telemetryStreams, String googleAnalyticsTrackingId) {
        this.telemetryStreams = telemetryStreams;
        this.googleAnalyticsTrackingId = googleAnalyticsTrackingId;
    }

    public List<String> getTelemetryStreams() {
        return telemetryStreams;
    }

    public boolean telemetryStreamsConversionEnabled() {
        return telemetryStreams.contains(STREAM_CONVERSION);
    }

    public boolean telemetryStreamsGoogleAnalyticsEnabled() {
        return telemetryStreams.contains(STREAM_GOOGLE_ANALYTICS);
    }

    public String getGoogleAnalyticsTrackingId() {
        return googleAnalyticsTrackingId;
    }
}
