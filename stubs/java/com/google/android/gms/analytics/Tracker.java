package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: keeps each hit sent (a copy of its parameter map) until
 * GoogleAnalytics.dispatchLocalHits moves it to the dispatched list.
 */
public class Tracker {

    final String trackingId;
    private final List<Map<String, String>> waiting = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> dispatched = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void send(Map<String, String> params) {
        waiting.add(new HashMap<String, String>(params));
    }

    synchronized void dispatch() {
        dispatched.addAll(waiting);
        waiting.clear();
    }

    /** For runs: hits sent and not yet dispatched. */
    public synchronized List<Map<String, String>> waitingHits() {
        return new ArrayList<Map<String, String>>(waiting);
    }

    /** For runs: hits dispatched so far. */
    public synchronized List<Map<String, String>> dispatchedHits() {
        return new ArrayList<Map<String, String>>(dispatched);
    }
}
