/*
 * Reports app events to the MobileAppTracker SDK through static methods. initHasOffers creates the
 * shared tracker and stores the advertiser id. After that, the purchase, level and login calls
 * send named events, and onResume records a session. Until initHasOffers has run the tracker is
 * null, and every reporting method does nothing.
 */
package com.alvora;

import android.util.Log;

import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;

public class JavaHasOffersManager 
{
    
    private static String TAG = "CWay java";
    private static MobileAppTracker mobileAppTracker = null;
    private static String advertiserRefId = null;
    
    public static native void iapProductRecieved(String productId, String title, String description, String price);
    
    public static void initHasOffers(String advertiserId, String conversionKey)
    {
        // Kept for registerPurchase, which tags each purchase event with it as the advertiser
        // reference id.
        advertiserRefId = advertiserId;
        mobileAppTracker = MobileAppTracker.init(MainActivity.getActivity(), advertiserId, conversionKey);
        Log.i(TAG, "HasOffers initHasOffers version: " + mobileAppTracker.getSDKVersion());
    }
    
    public static void registerPurchase(String productId, String transactionIdentifier, float price, String currency, int qty, String facebookId)
    {
        if (mobileAppTracker != null)
        {
            Log.i(TAG, "HasOffers registerPurchase");
            // facebookId must be non-null; an empty string leaves the tracker's Facebook user id
            // unchanged.
            if (facebookId.length() > 0)
            {
                mobileAppTracker.setFacebookUserId(facebookId);
            }
            ArrayList<MATEventItem> items = new ArrayList<MATEventItem>();
            // Revenue is quantity times unit price and is set on both the item and the event, e.g.
            // qty 3 at 0.99 gives about 2.97.
            items.add(new MATEventItem(productId).withUnitPrice(price).withQuantity(qty).withRevenue(qty * price));
            mobileAppTracker.measureEvent((new MATEvent("IAPpurchase")).withEventItems(items).withRevenue(qty * price).withCurrencyCode(currency).withAdvertiserRefId(advertiserRefId));
        }
    }
    public static void registerLevel(int levelId, String facebookId)
    {
        if (mobileAppTracker != null)
        {
            Log.i(TAG, "HasOffers registerLevel");
            if (facebookId.length() > 0)
            {
                mobileAppTracker.setFacebookUserId(facebookId);
            }
            mobileAppTracker.measureEvent((new MATEvent("FirstTimeLevelStart")).withLevel(levelId));
        }
    }
    public static void registerFacebookLogin(String facebookId)
    {
        if (mobileAppTracker != null)
        {
            Log.i(TAG, "HasOffers registerFacebookLogin " + facebookId);
            mobileAppTracker.setFacebookUserId(facebookId);
            mobileAppTracker.measureEvent(new MATEvent("FacebookLogin"));
        }
    }
    public static void onResume()
    {
        if (mobileAppTracker != null)
        {
            // Referral sources are read from the current activity before the session is measured.
            mobileAppTracker.setReferralSources(MainActivity.getActivity());
            mobileAppTracker.measureSession();
        }
    }
   
}
