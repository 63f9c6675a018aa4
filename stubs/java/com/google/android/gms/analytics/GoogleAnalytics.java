package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleAnalytics: one instance per process that makes trackers
 * and, on dispatchLocalHits, moves every tracker's waiting hits to its dispatched list. Nothing
 * leaves the device.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final List<Tracker> trackers = new ArrayList<Tracker>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public synchronized void dispatchLocalHits() {
        for (Tracker tracker : trackers) {
            tracker.dispatch();
        }
    }

    /** For runs: the trackers made so far for this id, oldest first. */
    public synchronized List<Tracker> trackersFor(String trackingId) {
        List<Tracker> found = new ArrayList<Tracker>();
        for (Tracker tracker : trackers) {
            if (tracker.trackingId.equals(trackingId)) {
                found.add(tracker);
            }
        }
        return found;
    }
}
