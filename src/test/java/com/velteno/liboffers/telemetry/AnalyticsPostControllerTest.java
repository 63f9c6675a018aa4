/*
 * Tests the telemetry controller that sends offer events to Google Analytics trackers and to a
 * conversion server, depending on the streams named in the offer config. A ConversionServer
 * records each request as its path followed by its JSON body, and the advertising id is fixed for
 * each test. Background work is routed to a single executor thread so that drain can wait for it.
 * The tests cover the wiring through OffersNative and the activity lifecycle, and when
 * session-start and store-open posts are sent, skipped or retried. They also check that a config
 * naming the same streams changes only the stored config.
 */
package com.velteno.liboffers.telemetry;

import static org.junit.Assert.*;

import android.content.Context;
import com.alvora.MainActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velteno.liboffers.http.ConversionControllerImpl;
import com.velteno.liboffers.model.*;
import com.velteno.offersnativeplugin.OffersNative;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.*;
import org.androidannotations.api.BackgroundExecutor;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import standin.conversion.ConversionServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPostControllerTest {
    private static final String APP = "com.velteno.gekiyabarunner.android.gplay";
    private static final String START = "/start {\"adId\":\"ad-1\",\"appName\":\"" + APP + "\"}";
    private final Context app = RuntimeEnvironment.getApplication();
    private ConversionServer server;
    /**
     * One thread runs background posts in the order they are queued, which both drain and the
     * expected request order rely on.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @Before public void setUp() throws Exception {
        server = new ConversionServer();
        AdvertisingIdClient.setAdvertisingId("ad-1", false);
        BackgroundExecutor.setExecutor(background);
    }

    @After public void tearDown() { server.stop(); background.shutdown(); }

    /** Waits (at most 10 s) for the background work queued so far. */
    private static void drain() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The executor has one thread, so this latch task runs only after everything queued before
        // it.
        BackgroundExecutor.execute(new Runnable() { public void run() { done.countDown(); } });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private static OfferConfig config(String id, String... streams) { return new OfferConfig(Arrays.asList(streams), id); }

    private static HashMap<String, String> url(String url) {
        HashMap<String, String> d = new HashMap<String, String>();
        d.put("conversionServerUrl", url);
        return d;
    }

    private Tracker tracker(String id) {
        List<Tracker> t = GoogleAnalytics.getInstance(app).trackersFor(id);
        // Gives the newest tracker made for the id, or null when none was made.
        return t.isEmpty() ? null : t.get(t.size() - 1);
    }

    private static String events(List<Map<String, String>> hits) {
        StringBuilder b = new StringBuilder();
        // Each hit becomes action=label, read from its &ea and &el parameters.
        for (Map<String, String> h : hits) b.append(h.get("&ea")).append('=').append(h.get("&el")).append(' ');
        return b.toString();
    }

    @Test public void offersNativeTelemetryReportsConversionAndFollowsLifecycle() throws Exception {
        ConversionControllerImpl otherApp = new ConversionControllerImpl();
        otherApp.updateConversionServerUrl(server.url());
        // Another app's store open that targets this app is posted first as request 0, so the
        // session start is request 1, and the conversion reports com.other.
        otherApp.postStoreEvent(new CallbackContainer<String>(), "ad-1", "com.other", APP, "icon1", "B", null);
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        // The controller OffersNative holds is in a private static field, reached by reflection so
        // a config can be pushed into it.
        Field f = OffersNative.class.getDeclaredField("telemetry");
        f.setAccessible(true);
        AnalyticsPostController telemetry = (AnalyticsPostController) f.get(null);
        telemetry.offerConfigUpdated(config("UA-1", "googleanalytics", "conversion"));
        telemetry.getAnalyticsPoster().logSessionStartEventWithData(url(server.url()));
        drain();
        assertEquals(START, server.requests().get(1));
        Tracker t = tracker("UA-1");
        assertEquals("advertisingIdAvailable=null sessionStart=null purchaseConversion=com.other ", events(t.waitingHits()));
        // A pause and resume dispatches the three waiting hits and logs a new sessionStart that
        // waits in turn.
        game.pause().resume();
        assertEquals(3, t.dispatchedHits().size());
        assertEquals("sessionStart=null ", events(t.waitingHits()));
        game.pause().stop().destroy();
    }

    @Test public void conversionStartPostsOnceRetriesAndStoreNeedsTarget() throws Exception {
        AnalyticsPostController c = AnalyticsPostController_.getInstance_(app);
        AnalyticsPoster p = c.getAnalyticsPoster();
        c.offerConfigUpdated(config(null, "conversion"));
        AdvertisingIdClient.setAdvertisingId(null, false);
        p.logSessionStartEventWithData(url(server.url()));   // no advertising id: nothing posted
        drain();
        assertTrue(server.requests().isEmpty());
        AdvertisingIdClient.setAdvertisingId("ad-1", false);
        p.logSessionStartEventWithData(url(server.url() + "/down"));   // 404: flag stays unset
        drain();
        assertFalse(app.getSharedPreferences("ConversionAnalyticsPoster", 0).getBoolean("start", false));
        // The first of these two succeeds and sets the start flag, so the second posts nothing;
        // the expected list has only one START without the /down prefix.
        p.logSessionStartEventWithData(url(server.url()));
        p.logSessionStartEventWithData(url(server.url()));
        HashMap<String, Object> icon = new HashMap<String, Object>();
        icon.put("iconIndex", 1);
        // An offer with an empty package id has no target, so no store post is expected for it;
        // only the second offer gives /store.
        p.logAppstoreOpenEventForOffer(new Offer("Game2", "", "B", "http://aff", "i0", "i1"), icon);
        p.logAppstoreOpenEventForOffer(new Offer("Game2", "com.game2", "B", "http://aff", "i0", "i1"), icon);
        drain();
        assertTrue(app.getSharedPreferences("ConversionAnalyticsPoster", 0).getBoolean("start", false));
        assertEquals(Arrays.asList("/down" + START, START, "/store {\"adId\":\"ad-1\",\"appName\":\"" + APP
                + "\",\"targetBundleId\":\"com.game2\",\"imageName\":\"i1\",\"splitGroup\":\"B\",\"affiliateRedirectUrl\":\"http:\\/\\/aff\"}"),
                server.requests());
    }

    @Test public void unchangedStreamsOnlyStoreConfigAndAnalyticsFlushDispatches() {
        AnalyticsPostController c = AnalyticsPostController_.getInstance_(app);
        c.offerConfigUpdated(config("UA-2", "googleanalytics"));
        OfferConfig same = config("UA-3", "googleanalytics");
        // The stream list is the same but the id differs, so only currentOfferConfig may change
        // and no tracker is made for UA-3.
        c.offerConfigUpdated(same);
        assertSame(same, c.currentOfferConfig);
        assertNull(tracker("UA-3"));
        Tracker t = tracker("UA-2");
        c.getAnalyticsPoster().logDisplayEventForOffer(new Offer("Game2", "com.game2", null, null), null);
        assertEquals("advertisingIdAvailable=null display=Game2 ", events(t.waitingHits()));
        // Flushing moves the waiting hits to dispatched, leaving none waiting.
        c.getAnalyticsPoster().flushEvents();
        assertEquals("advertisingIdAvailable=null display=Game2 ", events(t.dispatchedHits()));
        assertTrue(t.waitingHits().isEmpty());
    }
}
