package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;

/**
 * Stand-in for Google Play services' AdvertisingIdClient: the device's advertising id is whatever
 * a run set with setAdvertisingId; while none is set, Play services count as unreachable and the
 * call throws IOException. Like the real client it refuses to block the main thread.
 */
public class AdvertisingIdClient {

    private static volatile Info current;

    /** For runs: a null id makes the id unavailable again. */
    public static void setAdvertisingId(String id, boolean limitAdTracking) {
        current = id == null ? null : new Info(id, limitAdTracking);
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        Info info = current;
        if (info == null) {
            throw new IOException("Google Play services not reachable");
        }
        return info;
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
