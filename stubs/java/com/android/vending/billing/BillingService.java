/*
 * Serves the billing binder from static in-memory maps: the catalogue, owned purchases keyed by
 * product id, and one-shot paid marks that pay consumes.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service (bound for
 * "com.android.vending.billing.InAppBillingService.BIND" in package com.android.vending).
 * It keeps everything in memory: a product catalogue a run sets, the items owned, and which
 * products a test has marked paid. Nothing is paid unless a test marks it so: the purchase
 * screen (PurchaseActivity) answers canceled otherwise. Owned items are listed in pages.
 */
public class BillingService extends Service {
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
            DEVELOPER_ERROR = 5, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    static final String EXTRA_SKU = "sku", EXTRA_PAYLOAD = "payload";

    private static final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();
    private static final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
    private static final Set<String> paid = new HashSet<String>();
    private static int pageSize = 20;

    /** Adds a product to the catalogue (or replaces one with the same id). */
    public static synchronized void setProduct(String id, String title, String description, long priceMicros, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        try {
            catalogue.put(id, new JSONObject().put("productId", id).put("type", "inapp")
                    .put("price", format.format(priceMicros / 1000000.0)).put("price_amount_micros", priceMicros)
                    .put("price_currency_code", currencyCode).put("title", title).put("description", description));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The next purchase of this product is paid for. */
    public static synchronized void markPaid(String productId) {
        paid.add(productId);
    }

    public static synchronized void setPageSize(int size) {
        pageSize = size;
    }

    /** Empties the catalogue, the owned items and the paid marks. */
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        paid.clear();
        pageSize = 20;
    }

    /** The purchase screen's payment: the purchase data if the product was marked paid, else null. */
    static synchronized String pay(String sku, String payload) {
        if (!paid.remove(sku) || !catalogue.containsKey(sku) || owned.containsKey(sku)) {
            return null;
        }
        try {
            JSONObject purchase = new JSONObject().put("orderId", "GPA." + UUID.randomUUID()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload == null ? "" : payload)
                    .put("purchaseToken", UUID.randomUUID().toString());
            owned.put(sku, purchase);
            return purchase.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle result = new Bundle();
            ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (apiVersion < 3) {
                result.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            } else if (ids == null) {
                result.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            } else {
                ArrayList<String> details = new ArrayList<String>();
                synchronized (BillingService.class) {
                    for (String id : ids) {
                        if (catalogue.containsKey(id)) {
                            details.add(catalogue.get(id).toString());
                        }
                    }
                }
                result.putInt("RESPONSE_CODE", OK);
                result.putStringArrayList("DETAILS_LIST", details);
            }
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle result = new Bundle();
            synchronized (BillingService.class) {
                if (apiVersion < 3) {
                    result.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                    return result;
                } else if (!catalogue.containsKey(sku)) {
                    result.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
                    return result;
                } else if (owned.containsKey(sku)) {
                    result.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                    return result;
                }
            }
            Intent screen = new Intent(BillingService.this, PurchaseActivity.class)
                    .putExtra(EXTRA_SKU, sku).putExtra(EXTRA_PAYLOAD, developerPayload);
            result.putInt("RESPONSE_CODE", OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, sku.hashCode(), screen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle result = new Bundle();
            synchronized (BillingService.class) {
                int start;
                try {
                    start = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
                } catch (NumberFormatException e) {
                    start = -1;
                }
                if (apiVersion < 3 || start < 0 || start > owned.size()) {
                    result.putInt("RESPONSE_CODE", apiVersion < 3 ? BILLING_UNAVAILABLE : DEVELOPER_ERROR);
                    return result;
                }
                ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
                int i = 0;
                for (Map.Entry<String, JSONObject> item : owned.entrySet()) {
                    if (i >= start && i < start + pageSize) {
                        skus.add(item.getKey());
                        data.add(item.getValue().toString());
                        // Each signature is an empty string here, unlike the Play Store, which
                        // returns a signature for each purchase's data.
                        signatures.add("");
                    }
                    i++;
                }
                result.putInt("RESPONSE_CODE", OK);
                result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                if (start + pageSize < owned.size()) {
                    result.putString("INAPP_CONTINUATION_TOKEN", Integer.toString(start + pageSize));
                }
            }
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (BillingService.class) {
                for (Map.Entry<String, JSONObject> item : owned.entrySet()) {
                    if (item.getValue().optString("purchaseToken").equals(purchaseToken)) {
                        owned.remove(item.getKey());
                        return OK;
                    }
                }
            }
            return ITEM_NOT_OWNED;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
