/*
 * Bridges the Fuse SDK to native code. Native code starts a session, preloads and shows ads by
 * zone name and reads game configuration values. A single listener turns SDK events into calls to
 * the native methods at the end. initFuseBoxx must run before the lifecycle methods do anything,
 * because they check the sessionStarted flag it sets. Event variables accumulate in a shared map
 * until an event registration clears it.
 */
package com.alvora;

import android.util.Log;

import com.fusepowered.FuseError;
import com.fusepowered.FuseSDK;
import com.fusepowered.FuseSDKListener;
import com.fusepowered.IAPOfferInfo;
import com.fusepowered.RewardedInfo;
import com.fusepowered.VGOfferInfo;
import com.fusepowered.util.Player;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class JavaFuseboxxManager
{
    private static String TAG = "CWay java";
    static private String appID;

    /**
     * Stores the id, starts the session with the shared listener and marks it started. The flag is
     * set as soon as startSession returns, before sessionStartReceived or sessionLoginError
     * arrives.
     */
    static public void initFuseBoxx( String _appID )
    {
        appID = _appID;
        FuseSDK.startSession( appID, MainActivity.getActivity(), fuseListener, null );
        sessionStarted  = true;
    }

    static public void preloadAdForZone( String adZoneName )
    {
        FuseSDK.preloadAdForZoneID( adZoneName );
    }

    /**
     * Returns the SDK's answer for the zone at the moment of the call. preloadAdForZone is the
     * call that asks the SDK to fetch an ad for a zone.
     */
    static public boolean checkAdAvailable( String adZoneName )
    {
        return FuseSDK.isAdAvailableForZoneID( adZoneName );
    }

    static public void displayAd( String adZoneName )
    {
        Log.i( TAG, "FuseBoxx displayAd " + adZoneName );

        FuseSDK.showAdForZoneID( adZoneName, null );
    }

    /**
     * Pause, resume and destroy are ignored until initFuseBoxx has run.
     */
    static public void onPause()
    {
        if ( sessionStarted )
        {
            Log.d( TAG, "FuseBoxx pause" );
            FuseSDK.pauseSession();
        }
    }

    static public void onResume()
    {
        if ( sessionStarted )
        {
            Log.d( TAG, "FuseBoxx resume" );
            FuseSDK.resumeSession( MainActivity.getActivity() );
        }
    }

    static public void onDestroy()
    {
        if ( sessionStarted )
        {
            FuseSDK.endSession();
        }
    }

    static public String getFuseCfgVal( String key )
    {
        return FuseSDK.getGameConfigurationValue( key );
    }

    /**
     * Returns null when there is no configuration, when it is empty, or when reading it throws.
     * Otherwise it returns one entry per key, in the HashMap's unspecified iteration order.
     */
    static public String[] getAllFuseCfgKeys()
    {
        String[] ret = null;
        {
            try
            {
                HashMap< String, String > my_vals = FuseSDK.getGameConfiguration();
                if ( ( my_vals != null ) && ( my_vals.size() > 0 ) )
                {
                    Set<String> keys = my_vals.keySet();
                    Object[] objectkeys =keys.toArray();
                    ret = new String[ objectkeys.length ];

                    for ( int i = 0; i < objectkeys.length; ++i )
                    {
                        String key = (String) objectkeys[ i ];
                        ret[ i ] = key;
                    }
                }
            } catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Collects numeric variables by name. Ints are boxed as Integer and floats as Float, and a
     * repeated name replaces the earlier value. Both registration methods clear the map.
     */
    static HashMap< String, Number > eventVariables = new HashMap< String, Number >();

    public static void addEventVariableI( String name, int value )
    {
        eventVariables.put( name, value );
    }

    public static void addEventVariableF( String name, float value )
    {
        eventVariables.put(name, value );
    }

    public static boolean registerEvent( String eventName )
    {
        eventVariables.clear();
        return true;
    }

    public static boolean registerEventParams( String eventName, String paramName, String paramValue )
    {
        eventVariables.clear();
        return true;
    }

    /**
     * Created during class initialization, so it exists before initFuseBoxx hands it to the SDK.
     * Events with no native counterpart are left empty.
     */
    private static FuseSDKListener fuseListener = new FuseSDKListener(){
        @Override
        public void adAvailabilityResponse(boolean available, int zoneID)
        {
            // Availability is sent to native code as 1 or 0. zoneID is not passed on.
            if ( available )
            {
                fuseboxxAdAvaibility( 1, "" );
            } else {
                fuseboxxAdAvaibility( 0, "" );
            }
        }

        @Override
        public void accountLoginComplete(int providerID, String fullName)
        {
        }

        @Override
        public void accountLoginError(String message, FuseError error)
        {
        }

        @Override
        public void adDidShow(int networkID, int mediaType)
        {
            Log.d( TAG, "FuseBoxx adDidShow networkID " + networkID + " mediaType " + mediaType );
        }

        @Override
        public void gameConfigurationReceived()
        {
            Log.d( TAG, "FuseBoxx config recieved " );

            // The try/catch means that a failure while reading or logging the configuration still
            // lets fuseboxxGameConfigRecieved run below.
            try
            {
                HashMap<String, String> my_vals = FuseSDK.getGameConfiguration();

                if ( ( my_vals != null ) && ( my_vals.size() > 0 ) )
                {
                    Set<String> keys = my_vals.keySet();

                    Object[] objectkeys =keys.toArray();

                    for ( int i = 0; i < objectkeys.length; ++i )
                    {
                        String key = (String) objectkeys[ i ];
                        String value = my_vals.get( key );

                        Log.d( TAG, "\t\tKey: " + key + ", Value: " + value );
                    }
                }
            } catch ( Exception e )
            {
                e.printStackTrace();
            }

            // Native code is notified even when the configuration is null or empty. It can then
            // read values through getFuseCfgVal or getAllFuseCfgKeys.
            fuseboxxGameConfigRecieved();
        }

        @Override
        public void purchaseVerification(int result, String receiptID, String transactionID)
        {
        }

        @Override
        public void notificationAction(String rawPayload)
        {
        }

        @Override
        public void sessionLoginError(FuseError error)
        {
            // A session login error and a session start each map to one native notification, with
            // no details forwarded.
            fuseboxxLoginError();
        }

        @Override
        public void sessionStartReceived()
        {
            fuseboxxSessionStarted();
        }

        @Override
        public void IAPOfferAcceptedWithObject(IAPOfferInfo offer)
        {
        }

        @Override
        public void didRecieveGCMRegistrationToken(String token)
        {
        }

        @Override
        public void rewardedAdCompleteWithObject(RewardedInfo rewardInfo)
        {
            Log.i( TAG, "FuseBoxx rewardedAdCompleteWithObject " );

            fuseboxxRewardedVideoCompleted();
        }

        @Override
        public void notificationWillClose()
        {
        }

        @Override
        public void adWillClose()
        {
            Log.i( TAG, "FuseBoxx adWillClose " );

            fuseboxxAdWillClose();
        }

        @Override
        public void adFailedToDisplay()
        {
            Log.i( TAG, "FuseBoxx adFailedToDisplay " );

            fuseboxxAdDisplayFailed();
        }

        @Override
        public void virtualGoodsOfferAcceptedWithObject(VGOfferInfo vgOffer)
        {
        }

        @Override
        public void friendsListUpdated(ArrayList<Player> friends)
        {
        }

        @Override
        public void friendsListError(FuseError error)
        {
        }

        @Override
        public void friendAdded(String username, FuseError error)
        {
        }

        @Override
        public void friendRemoved(String username, FuseError error)
        {
        }

        @Override
        public void friendAccepted(String username, FuseError error)
        {
        }

        @Override
        public void friendRejected(String username, FuseError error)
        {
        }

        @Override
        public void friendsMigrated(String username, FuseError err)
        {
        }

        @Override
        public void timeUpdated(Date newTime)
        {
        }
    };

    /**
     * Declared after the listener, but as a static field it is false before any method can run.
     * Only initFuseBoxx sets it.
     */
    static private boolean sessionStarted = false;

    /*
     * JNI section
     */
    public static native void fuseboxxAdAvaibility( int result, String accountName );
    /**
     * Native JNI entry points. Each listener event above calls its matching one on the thread the
     * SDK uses to deliver that event.
     */
    public static native void fuseboxxAdDisplayFailed();
    public static native void fuseboxxAdWillClose();
    public static native void fuseboxxGameConfigRecieved();
    public static native void fuseboxxLoginError();
    public static native void fuseboxxRewardedVideoCompleted();
    public static native void fuseboxxSessionStarted();

    public static void registerForPushNotifications()
    {

    }
}
