package standin.billing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Play Store stand-in, test side: makes the billing intent
 * "com.android.vending.billing.InAppBillingService.BIND" (package com.android.vending) bind to
 * the in-memory BillingService. Its catalogue, paid marks and page size are set on BillingService.
 */
public final class PlayStore {
    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    private PlayStore() {
    }

    public static void bind() {
        Intent intent = new Intent(ACTION).setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", BillingService.class.getName()),
                Robolectric.setupService(BillingService.class).onBind(intent));
    }
}
