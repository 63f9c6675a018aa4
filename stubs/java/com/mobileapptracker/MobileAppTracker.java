package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MobileAppTracker (ad tracking, not rebuilt): nothing is sent anywhere. Each measured
 * event or session is kept, in order, with the Facebook user id in force when it was measured and,
 * for a session, the package that started the activity given to setReferralSources.
 */
public class MobileAppTracker
{
    /** One measurement: an event, or a session (event null). */
    public static class Measured
    {
        public final MATEvent event;
        public final String facebookUserId;
        public final String referralSource;

        Measured( MATEvent event, String facebookUserId, String referralSource )
        {
            this.event = event;
            this.facebookUserId = facebookUserId;
            this.referralSource = referralSource;
        }
    }

    private static final List< Measured > measured = new ArrayList< Measured >();

    public final String advertiserId;
    public final String conversionKey;
    private String facebookUserId;
    private String referralSource;

    private MobileAppTracker( String advertiserId, String conversionKey )
    {
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static MobileAppTracker init( Context context, String advertiserId, String conversionKey )
    {
        return new MobileAppTracker( advertiserId, conversionKey );
    }

    /** Everything measured by any tracker so far, oldest first. */
    public static synchronized List< Measured > measured()
    {
        return new ArrayList< Measured >( measured );
    }

    public static synchronized void clear()
    {
        measured.clear();
    }

    public String getSDKVersion()
    {
        return "stand-in";
    }

    public void setFacebookUserId( String id )
    {
        facebookUserId = id;
    }

    public void setReferralSources( Activity activity )
    {
        referralSource = activity.getCallingPackage();
    }

    public void measureEvent( MATEvent event )
    {
        keep( new Measured( event, facebookUserId, null ) );
    }

    public void measureSession()
    {
        keep( new Measured( null, facebookUserId, referralSource ) );
    }

    private static synchronized void keep( Measured m )
    {
        measured.add( m );
    }
}
