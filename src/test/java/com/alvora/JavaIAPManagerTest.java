package com.alvora;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.android.vending.billing.BillingService;
import com.android.vending.billing.PurchaseActivity;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import standin.billing.PlayStore;
import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class JavaIAPManagerTest {
    private ActivityController<MainActivity> game;

    @Before public void catalogue() {
        // mService is static; setting it to null keeps a binding from an earlier test from being
        // reused.
        ReflectionHelpers.setStaticField(JavaIAPManager.class, "mService", null);
        BillingService.reset();
        // Prices are in millionths of the currency: 990000 is 0.99 USD and 1990000 is 1.99 USD.
        BillingService.setProduct("gold", "Gold (Game)", "A pile of gold", 990000, "USD");
        BillingService.setProduct("gems", "Gems", "Shiny", 1990000, "USD");
    }

    @After public void stop() { if (game != null) game.destroy(); }

    private void start(boolean playStore) throws Exception {
        if (playStore) PlayStore.bind();
        game = GameRun.start();
        shadowOf(Looper.getMainLooper()).idle();
        Engine.clear();
    }

    private static List<String> iap(String last) throws Exception {
        // last names the call that ends the exchange; waiting for it lets delayed replies arrive
        // before the list is read, and the calls are cleared afterwards.
        if (last != null) GameRun.waitFor(last);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> r = new ArrayList<String>();
        for (String c : Engine.calls()) if (c.startsWith("iap")) r.add(c);
        Engine.clear();
        return r;
    }

    /** Buys through the purchase screen and hands its answer to MainActivity; gives the engine's calls. */
    private List<String> buy(String sku) throws Exception {
        JavaIAPManager.buyProduct(sku);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult req = shadowOf(game.get()).getNextStartedActivityForResult();
        assertEquals(1001, req.requestCode);
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, req.intent).setup().get();
        shadowOf(game.get()).receiveResult(req.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return iap(null);
    }

    /**
     * Takes the text between the first ", " and the closing parenthesis, so
     * iapTransactionComplete(gold, t1) gives t1.
     */
    private static String token(String call) { return call.substring(call.indexOf(", ") + 2, call.length() - 1); }

    @Test public void productsThenPaidPurchase() throws Exception {
        start(true);
        JavaIAPManager.addProductId("gold");
        JavaIAPManager.addProductId("none");
        JavaIAPManager.addProductId("gems");
        JavaIAPManager.requestProducts();
        // The unknown id none yields no product. The (Game) suffix is cut from gold's title, which
        // leaves Gold with a trailing space, and the $ symbol goes with USD.
        assertEquals(Arrays.asList("iapProductRecieved(gold, Gold , A pile of gold, 0.99, $0.99, $, USD)",
                "iapProductRecieved(gems, Gems, Shiny, 1.99, $1.99, $, USD)", "iapProductRecievedComplete()"),
                iap("iapProductRecievedComplete()"));
        JavaIAPManager.requestProducts();
        // A second request reports only completion, so products already received are not sent
        // again.
        assertEquals(Arrays.asList("iapProductRecievedComplete()"), iap("iapProductRecievedComplete()"));
        BillingService.markPaid("gold");
        List<String> calls = buy("gold");
        assertEquals(2, calls.size());
        assertEquals("iapTransactionInProgress(gold)", calls.get(0));
        assertTrue(calls.get(1), calls.get(1).matches("iapTransactionComplete\\(gold, .+\\)"));
        JavaIAPManager.restorePurchases();
        assertEquals(Arrays.asList("iapTransactionRestored(gold, " + token(calls.get(1)) + ")", "iapRestoreComplete()"),
                iap("iapRestoreComplete()"));
    }

    @Test public void unpaidPurchaseFails() throws Exception {
        start(true);
        // Without markPaid the purchase fails, and the failure call has two empty arguments.
        assertEquals(Arrays.asList("iapTransactionInProgress(gold)", "iapTransactionFailed(, )"), buy("gold"));
    }

    @Test public void restoreReadsEveryPageAndConsumedItemsGo() throws Exception {
        start(true);
        // A page size of 1 makes restore fetch one purchase per page, so seeing both items shows
        // that every page was read.
        BillingService.setPageSize(1);
        BillingService.markPaid("gold");
        BillingService.markPaid("gems");
        String gold = token(buy("gold").get(1)), gems = token(buy("gems").get(1));
        JavaIAPManager.restorePurchases();
        assertEquals(Arrays.asList("iapTransactionRestored(gold, " + gold + ")", "iapTransactionRestored(gems, " + gems + ")",
                "iapRestoreComplete()"), iap("iapRestoreComplete()"));
        // Consuming gold by its token removes it from later restores, while gems stays.
        JavaIAPManager.consumePurchase(gold);
        JavaIAPManager.restorePurchases();
        assertEquals(Arrays.asList("iapTransactionRestored(gems, " + gems + ")", "iapRestoreComplete()"),
                iap("iapRestoreComplete()"));
    }

    @Test public void restoreWithoutPlayStoreFails() throws Exception {
        start(false);
        JavaIAPManager.restorePurchases();
        // Without PlayStore.bind the service is not bound, so restore fails.
        assertEquals(Arrays.asList("iapRestoreFailed()"), iap("iapRestoreFailed()"));
    }

    @Test public void destroyUnbinds() throws Exception {
        start(true);
        game.destroy();
        game = null;
        // Destroying the activity unbinds the one service connection it made.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
