package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Play Store's purchase screen, started from BillingService's buy intent. No one
 * pays here: it answers RESULT_CANCELED with RESPONSE_CODE 1 (user canceled) and no purchase data,
 * unless a test marked the product paid, in which case the item becomes owned and the screen
 * answers RESULT_OK with the purchase data.
 */
public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String purchase = BillingService.pay(getIntent().getStringExtra(BillingService.EXTRA_SKU),
                getIntent().getStringExtra(BillingService.EXTRA_PAYLOAD));
        Intent data = new Intent();
        if (purchase == null) {
            data.putExtra("RESPONSE_CODE", BillingService.USER_CANCELED);
            setResult(RESULT_CANCELED, data);
        } else {
            data.putExtra("RESPONSE_CODE", BillingService.OK);
            data.putExtra("INAPP_PURCHASE_DATA", purchase);
            data.putExtra("INAPP_DATA_SIGNATURE", "");
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
