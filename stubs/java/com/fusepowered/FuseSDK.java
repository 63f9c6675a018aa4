package com.fusepowered;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for the Fuse SDK's FuseSDK (ad service, not rebuilt). Nothing is served by default: a run
 * sets the game configuration of an app id and the ad zones that have an ad (and which of them are
 * rewarded). Every listener call is posted to the main thread. An empty app id is a login error;
 * otherwise the session starts and the configuration of that app id arrives. Showing an ad on a zone
 * that has one completes it (rewarded zones first report the reward) and closes it; otherwise it fails.
 */
public class FuseSDK
{
    public enum SessionState { NONE, STARTED, PAUSED, ENDED }

    private static final HashMap< String, HashMap< String, String > > configurations = new HashMap< String, HashMap< String, String > >();
    private static final HashMap< String, Boolean > zones = new HashMap< String, Boolean >(); // zone -> rewarded
    private static HashMap< String, String > configuration = new HashMap< String, String >();
    private static FuseSDKListener listener;
    private static SessionState state = SessionState.NONE;

    /** A run's setting: the game configuration served for an app id. */
    public static synchronized void setGameConfiguration( String appId, HashMap< String, String > values )
    {
        configurations.put( appId, new HashMap< String, String >( values ) );
    }

    /** A run's setting: the zone has an ad to show. */
    public static synchronized void setAdForZone( String zone, boolean rewarded )
    {
        zones.put( zone, rewarded );
    }

    public static synchronized SessionState getSessionState()
    {
        return state;
    }

    /** Forgets every setting and the session. */
    public static synchronized void reset()
    {
        configurations.clear();
        zones.clear();
        configuration = new HashMap< String, String >();
        listener = null;
        state = SessionState.NONE;
    }

    public static synchronized void startSession( final String appId, Activity activity, FuseSDKListener sessionListener, HashMap< String, String > options )
    {
        listener = sessionListener;
        if ( appId == null || appId.length() == 0 )
        {
            post( new Runnable() { public void run() { listener().sessionLoginError( FuseError.INVALID_APP_ID ); } } );
            return;
        }
        state = SessionState.STARTED;
        post( new Runnable() { public void run() {
            FuseSDKListener l = listener();
            l.sessionStartReceived();
            synchronized ( FuseSDK.class )
            {
                HashMap< String, String > values = configurations.get( appId );
                configuration = values != null ? new HashMap< String, String >( values ) : new HashMap< String, String >();
            }
            l.gameConfigurationReceived();
        } } );
    }

    public static synchronized void pauseSession()
    {
        state = SessionState.PAUSED;
    }

    public static synchronized void resumeSession( Activity activity )
    {
        state = SessionState.STARTED;
    }

    public static synchronized void endSession()
    {
        state = SessionState.ENDED;
    }

    public static synchronized HashMap< String, String > getGameConfiguration()
    {
        return new HashMap< String, String >( configuration );
    }

    public static synchronized String getGameConfigurationValue( String key )
    {
        return configuration.get( key );
    }

    public static synchronized boolean isAdAvailableForZoneID( String zone )
    {
        return zones.containsKey( zone );
    }

    public static void preloadAdForZoneID( String zone )
    {
        final boolean available = isAdAvailableForZoneID( zone );
        // The zone's number is not kept here; 0 stands for it.
        post( new Runnable() { public void run() { listener().adAvailabilityResponse( available, 0 ); } } );
    }

    public static synchronized void showAdForZoneID( String zone, HashMap< String, String > options )
    {
        final Boolean rewarded = zones.get( zone );
        post( new Runnable() { public void run() {
            FuseSDKListener l = listener();
            if ( rewarded == null )
            {
                l.adFailedToDisplay();
                return;
            }
            if ( rewarded )
            {
                l.rewardedAdCompleteWithObject( new RewardedInfo() );
            }
            l.adWillClose();
        } } );
    }

    private static synchronized FuseSDKListener listener()
    {
        return listener;
    }

    // Posts to the main thread; nothing is told while no session listener is set.
    private static void post( final Runnable call )
    {
        new Handler( Looper.getMainLooper() ).post( new Runnable() { public void run() {
            if ( listener() != null )
            {
                call.run();
            }
        } } );
    }
}
