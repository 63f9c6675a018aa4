package com.alvora;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.fusepowered.FuseSDK;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class JavaFuseboxxManagerTest {
    private ActivityController<MainActivity> game;

    @Before public void start() throws Exception {
        FuseSDK.reset();
        java.lang.reflect.Field f = JavaFuseboxxManager.class.getDeclaredField("sessionStarted");
        f.setAccessible(true);
        // Reset so a session flag left by an earlier test does not carry over.
        f.set(null, false);
        game = Robolectric.buildActivity(MainActivity.class).setup();
        Engine.clear();
    }

    /**
     * game is null when a test has already destroyed the activity itself.
     */
    @After public void stop() { if (game != null) game.destroy(); }

    private static List<String> fuse() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> r = new ArrayList<String>();
        for (String c : Engine.calls()) if (c.startsWith("fuseboxx")) r.add(c);
        return r;
    }

    @Test public void sessionConfigurationAndRewardedAd() {
        HashMap<String, String> cfg = new HashMap<String, String>();
        cfg.put("lives", "5");
        FuseSDK.setGameConfiguration("app1", cfg);
        FuseSDK.setAdForZone("video", true);
        JavaFuseboxxManager.initFuseBoxx("app1");
        // Starting the session also delivers the configuration set for app1, in that order.
        assertEquals(Arrays.asList("fuseboxxSessionStarted()", "fuseboxxGameConfigRecieved()"), fuse());
        assertEquals("5", JavaFuseboxxManager.getFuseCfgVal("lives"));
        assertArrayEquals(new String[] {"lives"}, JavaFuseboxxManager.getAllFuseCfgKeys());
        Engine.clear();
        JavaFuseboxxManager.preloadAdForZone("video");
        assertTrue(JavaFuseboxxManager.checkAdAvailable("video"));
        JavaFuseboxxManager.displayAd("video");
        // Availability is reported as 1 for true with an empty second argument, and the rewarded
        // zone reports completion before the close.
        assertEquals(Arrays.asList("fuseboxxAdAvaibility(1, )", "fuseboxxRewardedVideoCompleted()",
                "fuseboxxAdWillClose()"), fuse());
        JavaFuseboxxManager.addEventVariableI("coins", 3);
        assertTrue(JavaFuseboxxManager.registerEvent("level"));
        // registerEvent empties the pending event variables, so coins is not sent again with the
        // next event.
        assertTrue(JavaFuseboxxManager.eventVariables.isEmpty());
    }

    @Test public void loginErrorLeavesNoConfiguration() {
        // An empty app id gives a login error and no configuration, so the key list is null rather
        // than empty.
        JavaFuseboxxManager.initFuseBoxx("");
        assertEquals(Arrays.asList("fuseboxxLoginError()"), fuse());
        assertNull(JavaFuseboxxManager.getAllFuseCfgKeys());
    }

    @Test public void zoneWithoutAd() {
        FuseSDK.setAdForZone("video", false);
        JavaFuseboxxManager.initFuseBoxx("app1");
        fuse();
        Engine.clear();
        JavaFuseboxxManager.preloadAdForZone("banner");
        assertFalse(JavaFuseboxxManager.checkAdAvailable("banner"));
        JavaFuseboxxManager.displayAd("banner");
        JavaFuseboxxManager.displayAd("video");
        // Together, the preload and the two displays give one unavailable report, one display
        // failure and one close.
        assertEquals(Arrays.asList("fuseboxxAdAvaibility(0, )", "fuseboxxAdDisplayFailed()",
                "fuseboxxAdWillClose()"), fuse());
    }

    @Test public void lifecycleReachesSessionOnlyAfterInit() {
        // Before initFuseBoxx, pausing and resuming leave the session at NONE.
        game.pause().resume();
        assertEquals(FuseSDK.SessionState.NONE, FuseSDK.getSessionState());
        JavaFuseboxxManager.initFuseBoxx("app1");
        game.pause();
        assertEquals(FuseSDK.SessionState.PAUSED, FuseSDK.getSessionState());
        game.resume();
        assertEquals(FuseSDK.SessionState.STARTED, FuseSDK.getSessionState());
        // Destroying ends the session; game is set to null so the After method does not destroy it
        // a second time.
        game.pause().stop().destroy();
        game = null;
        assertEquals(FuseSDK.SessionState.ENDED, FuseSDK.getSessionState());
    }
}
