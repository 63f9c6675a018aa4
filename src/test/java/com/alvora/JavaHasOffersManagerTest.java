/*
 * Checks that JavaHasOffersManager turns level, purchase and Facebook login calls into
 * MobileAppTracker measurements in call order, and that resuming the activity measures a session.
 * Before each test, the manager's tracker field is set to null and the recorded list is cleared,
 * so nothing from an earlier test is counted.
 */
package com.alvora;

import static org.junit.Assert.*;

import com.mobileapptracker.*;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JavaHasOffersManagerTest {
    private ActivityController<MainActivity> game;

    @Before public void start() throws Exception {
        java.lang.reflect.Field f = JavaHasOffersManager.class.getDeclaredField("mobileAppTracker");
        f.setAccessible(true);
        f.set(null, null);
        MobileAppTracker.clear();
        game = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After public void stop() { game.destroy(); }

    @Test public void levelPurchaseLoginAndSession() {
        JavaHasOffersManager.initHasOffers("adv", "key");
        JavaHasOffersManager.registerLevel(3, "");
        JavaHasOffersManager.registerPurchase("gold", "tx", 0.99f, "USD", 2, "fb1");
        JavaHasOffersManager.registerFacebookLogin("fb2");
        game.pause().resume();
        List<MobileAppTracker.Measured> m = MobileAppTracker.measured();
        assertEquals(4, m.size());
        assertEquals("FirstTimeLevelStart", m.get(0).event.getName());
        assertEquals(3, m.get(0).event.getLevel());
        // The empty Facebook id given with the level is recorded as null.
        assertNull(m.get(0).facebookUserId);
        MATEvent buy = m.get(1).event;
        assertEquals("IAPpurchase fb1 USD adv 1", buy.getName() + " " + m.get(1).facebookUserId + " "
                + buy.getCurrencyCode() + " " + buy.getAdvertiserRefId() + " " + buy.getEventItems().size());
        // Revenue is unit price times quantity, 0.99 * 2 = 1.98, compared within 1e-5 because the
        // price starts as a float.
        assertEquals(1.98, buy.getRevenue(), 1e-5);
        MATEventItem item = buy.getEventItems().get(0);
        assertEquals("gold 2", item.getItem() + " " + item.getQuantity());
        assertEquals(0.99, item.getUnitPrice(), 1e-5);
        assertEquals(1.98, item.getRevenue(), 1e-5);
        assertEquals("FacebookLogin fb2", m.get(2).event.getName() + " " + m.get(2).facebookUserId);
        assertNull(m.get(3).event); // the session, measured on resume
        // The session carries the id from the latest Facebook login, fb2, not the purchase's fb1.
        assertEquals("fb2", m.get(3).facebookUserId);
    }

    @Test public void nothingMeasuredBeforeInit() {
        // Before initHasOffers nothing is measured at all, including the session on resume.
        game.pause().resume();
        JavaHasOffersManager.registerPurchase("gold", "tx", 0.99f, "USD", 2, "fb1");
        JavaHasOffersManager.registerLevel(3, "fb1");
        JavaHasOffersManager.registerFacebookLogin("fb1");
        assertTrue(MobileAppTracker.measured().isEmpty());
    }
}
