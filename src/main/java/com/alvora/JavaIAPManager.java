/*
 * Bridges the Play Store in-app billing service to native code. initIAP binds the service, and the
 * connection callbacks keep the bound IInAppBillingService in mService, which every billing call
 * uses. Ids queued with addProductId are fetched by requestProducts, which reports each product
 * and then completion through native callbacks. Purchases start in buyProduct and finish in
 * onActivityResult, which the activity must forward; restorePurchases reports owned items page by
 * page, and consumePurchase takes the purchase token those callbacks pass as the receipt. Calls
 * made before the service connects fail inside their try blocks, and only restorePurchases then
 * reports a failure to native code.
 */
package com.alvora;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Currency;

import org.json.JSONObject;

public class JavaIAPManager
{
    private static String TAG = "CWay java";
    /**
     * Null until the bind from initIAP connects, and set back to null on disconnect.
     */
    private static IInAppBillingService mService;
    /**
     * Ids waiting for the next requestProducts; the whole list is sent as ITEM_ID_LIST and cleared
     * only once that query finishes without an exception, so ids stay queued if it throws.
     */
    private static ArrayList<String> skuList = new ArrayList<String>();
    private static ServiceConnection mServiceConn = new ServiceConnection() 
    {
       @Override
       public void onServiceDisconnected(ComponentName name) 
       {
           mService = null;
       }

       @Override
       public void onServiceConnected(ComponentName name, IBinder service) 
       {
           mService = IInAppBillingService.Stub.asInterface(service);
       }
    };
    
    public static native void iapProductRecieved(String prodId, String title, String description, String priceClean, String priceAndSymbol, String currencySymbol, String currencyCode);
    public static native void iapProductRecievedComplete();
    public static native void iapTransactionInProgress(String prodId);
    public static native void iapTransactionComplete(String prodId, String receipt);
    public static native void iapTransactionRestored(String prodId, String receipt);
    public static native void iapTransactionFailed(String prodId, String receipt);
    public static native void iapRestoreComplete();
    public static native void iapRestoreFailed();
    
    public static void initIAP()
    {
        // Binding completes asynchronously, so mService stays null until onServiceConnected runs;
        // the package restricts the bind to the Play Store app.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        MainActivity.getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }
    public static void addProductId(String prodId)
    {
        skuList.add(prodId);
    }
    public static void requestProducts()
    {
        MainActivity.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                // getSkuDetails is a blocking remote call, so it runs on a new worker thread
                // rather than on the UI thread this runnable was posted to.
                Thread t = new Thread(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        try
                        {
                            for (String productId : skuList)
                            {
                                Log.i(TAG, "requesting IAP product "+productId);
                            }
                            Bundle querySkus = new Bundle();
                            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                            
                            // API version 3 query for "inapp" products; the returned bundle's
                            // RESPONSE_CODE is 0 on success.
                            Bundle skuDetails = mService.getSkuDetails(3, MainActivity.getActivity().getPackageName(), "inapp", querySkus);
    
                            int response = skuDetails.getInt("RESPONSE_CODE");
                            if (response == 0) 
                            {
                               ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                               
                               for (String thisResponse : responseList) 
                               {
                                  JSONObject object = new JSONObject(thisResponse);
                                  Log.i(TAG, "IAP product recieved "+object.getString("productId"));
                                  String title = object.getString("title");
                                  // Drops everything from the first "(" on: "Coins (My Game)"
                                  // becomes "Coins " with the trailing space kept, while a title
                                  // that starts with "(" (index 0) or has none stays whole.
                                  int appNameStart = title.indexOf("(");
                                  if (appNameStart > 0)
                                  {
                                      title = title.substring(0, appNameStart);
                                  }
                                  String priceWithSymbol = object.getString("price");
                                  String currencyCode = object.getString("price_currency_code");
                                  // Currency.getInstance throws for a code it doesn't recognise,
                                  // which aborts the whole loop into the catch block.
                                  String currencySymbol = Currency.getInstance(currencyCode).getSymbol();
                                  // Micros are millionths of the currency unit: "1990000" parses
                                  // to 1.99 and priceClean becomes "1.99", while priceWithSymbol
                                  // keeps the store's formatted string.
                                  double priceVal = Long.parseLong(object.getString("price_amount_micros")) / 1000000.0;
                                  String priceClean = Double.toString(priceVal);
                                  Log.i(TAG, "\tpriceWithSymbol " + priceWithSymbol + " currencyCode " + currencyCode + " currencySymbol " + currencySymbol + " priceClean " + priceClean);
                                  iapProductRecieved(object.getString("productId"), title, 
                                          object.getString("description"), priceClean, priceWithSymbol, currencySymbol, currencyCode);
                               }
                            } 
                            else 
                            {
                                Log.i(TAG, "IAP product recieve failed");
                            }
                            // Completion is reported after both a success and a non-zero response
                            // code, but not when an exception skips past here.
                            iapProductRecievedComplete();
                            skuList.clear();
                            
                        } catch (Exception e) 
                        {
                            e.printStackTrace();
                        }         
                    }
                });
                t.start();
            }
        });
        
       
        
    }
    public static void buyProduct(String productId)
    {
        final String _productId = productId;
        MainActivity.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                try
                {
                    Bundle buyIntentBundle = mService.getBuyIntent(3, MainActivity.getActivity().getPackageName(), _productId, "inapp", null);
                    // The pending intent opens the store's purchase screen; its result arrives in
                    // the activity's onActivityResult, which must forward it to this class's
                    // onActivityResult.
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    MainActivity.getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                    // Reported as soon as the purchase screen is launched, before the user
                    // decides; the outcome comes later as complete or failed.
                    iapTransactionInProgress(_productId);
                } 
                catch (Exception e) 
                {
                    e.printStackTrace();
                }         
            }
        });
       
    }
    
    public static void restorePurchases()
    {
        // Unlike requestProducts, the billing calls here run directly on the UI thread.
        MainActivity.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                try
                {
                    Log.i(TAG, "IAP restoring purchases");
                    Bundle ownedItems;
                    ownedItems = mService.getPurchases(3, MainActivity.getActivity().getPackageName(), "inapp", null);

                    int response = ownedItems.getInt("RESPONSE_CODE");
                    // Reads results page by page. The loop ends when a page has no continuation
                    // token or a later page returns a non-zero code, so a zero response after the
                    // loop means every page was read.
                    while (response == 0) 
                    {
                       ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                       ArrayList<String>  purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                       ArrayList<String>  signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                       String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                       // The three lists are parallel, with index i describing one purchase; the
                       // purchase token from the JSON is sent as the receipt.
                       for (int i = 0; i < purchaseDataList.size(); ++i) 
                       {
                          String purchaseData = purchaseDataList.get(i);
                          String signature = signatureList.get(i);
                          String sku = ownedSkus.get(i);
                          JSONObject jo = new JSONObject(purchaseData);
                          String token = jo.getString("purchaseToken");
                          Log.i(TAG, "IAP restored "+sku);
                          iapTransactionRestored(sku, token);
                       }

                       // if continuationToken != null, call getPurchases again 
                       // and pass in the token to retrieve more items
                       if (continuationToken == null)
                       {
                           break;
                       }
                       ownedItems = mService.getPurchases(3, MainActivity.getActivity().getPackageName(), "inapp", continuationToken);
                       response = ownedItems.getInt("RESPONSE_CODE");
                    }   
                    
                    if (response == 0)
                    {
                        // Blocks for 2000 ms before reporting completion.
                        Thread.sleep(2000);
                        iapRestoreComplete();
                        Log.i(TAG, "IAP restorePurchases complete");
                    }
                    else
                    {
                        iapRestoreFailed();
                        Log.e(TAG, "IAP restorePurchases failed");
                    } 
                    
                } catch (Exception e) 
                {
                    e.printStackTrace();
                    // Any exception, including one from a null mService, ends the restore as
                    // failed.
                    iapRestoreFailed();
                }         
            }
        });
    }
    
    public static void consumePurchase(String token)
    {
        final String _token = token;
        MainActivity.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run() 
            {
                try
                {
                    // The token is the purchase token that the complete and restored callbacks
                    // pass as their receipt; a failure is only logged, with no callback to native
                    // code.
                    mService.consumePurchase(3, MainActivity.getActivity().getPackageName(), _token);
                }
                catch (Exception e) 
                {
                    Log.i(TAG, "consumePurchase failed");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * requestCode isn't checked, so any result forwarded here is treated as a purchase result.
     * RESULT_OK reports the transaction complete with the purchase token as receipt; any other
     * result code reports it failed with the same sku and token.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        try
        {
            JSONObject jo = new JSONObject(purchaseData);
            String sku = jo.getString("productId");
            String token = jo.getString("purchaseToken");
            Log.i(TAG, "IAP onActivityResult "+resultCode+" sku "+sku);
            if (resultCode == Activity.RESULT_OK)
            {
                iapTransactionComplete(sku, token);
            }
            else
            {
                iapTransactionFailed(sku, token);
            }
        } 
        catch (Exception e) 
        {
            // When the purchase data can't be parsed the product is unknown, so failure is
            // reported with empty strings.
            Log.i(TAG, "IAP transaction failed");
            iapTransactionFailed("", "");
            e.printStackTrace();
        }
    }
    public static void onDestroy()
    {
        // Unbinds only while a connected service is held, i.e. after onServiceConnected and before
        // any disconnect.
        if (mService != null) 
        {
            MainActivity.getActivity().unbindService(mServiceConn);
        }
    }
}
