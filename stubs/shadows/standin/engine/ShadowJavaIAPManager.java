/*
 * Each method replaces the real static one under Robolectric. Product fields and receipts go to
 * Engine.record unchanged and unchecked, nulls included.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native engine stand-in: records each call that Java makes into the engine through {@code JavaIAPManager}. */
@Implements(com.alvora.JavaIAPManager.class)
public class ShadowJavaIAPManager {
    @Implementation
    protected static void iapProductRecieved(String prodId, String title, String description, String priceClean, String priceAndSymbol, String currencySymbol, String currencyCode) { Engine.record("iapProductRecieved", prodId, title, description, priceClean, priceAndSymbol, currencySymbol, currencyCode); }

    @Implementation
    protected static void iapProductRecievedComplete() { Engine.record("iapProductRecievedComplete"); }

    @Implementation
    protected static void iapTransactionInProgress(String prodId) { Engine.record("iapTransactionInProgress", prodId); }

    @Implementation
    protected static void iapTransactionComplete(String prodId, String receipt) { Engine.record("iapTransactionComplete", prodId, receipt); }

    @Implementation
    protected static void iapTransactionRestored(String prodId, String receipt) { Engine.record("iapTransactionRestored", prodId, receipt); }

    @Implementation
    protected static void iapTransactionFailed(String prodId, String receipt) { Engine.record("iapTransactionFailed", prodId, receipt); }

    @Implementation
    protected static void iapRestoreComplete() { Engine.record("iapRestoreComplete"); }

    @Implementation
    protected static void iapRestoreFailed() { Engine.record("iapRestoreFailed"); }
}
