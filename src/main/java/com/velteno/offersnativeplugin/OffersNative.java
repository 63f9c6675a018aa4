package com.velteno.offersnativeplugin;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.velteno.liboffers.telemetry.AnalyticsPostController;
import com.velteno.liboffers.telemetry.AnalyticsPostController_;

/**
 * Hands the host activity's lifecycle on to the offers telemetry built for that activity. Its
 * poster forwards to no stream until the offers library gives the controller a config.
 */
public class OffersNative {
	private static final String LOG_TAG = "OffersNative";

	/**
	 * Static, so the last assignment wins. The lifecycle calls do nothing until setActivity has
	 * run.
	 */
	private static Activity mActivity;
	private static AnalyticsPostController telemetry;

	public static void setActivity(Activity activity_)
	{
		Log.i(LOG_TAG,"Assigning currentActivity: " + activity_);
		mActivity = activity_;
		telemetry = AnalyticsPostController_.getInstance_(activity_);
	}

	// A new activity gets new telemetry; the same activity keeps its own (and its config).
	private static void pointAt(Activity activity_)
	{
		if (activity_ != mActivity)
		{
			setActivity(activity_);
		}
	}

	public static void onPause()
	{
		Log.d(LOG_TAG, "onPause");
		if (telemetry != null)
		{
			telemetry.getAnalyticsPoster().flushEvents();
		}
	}

	public static void onResume()
	{
		Log.d(LOG_TAG, "onResume");
		if (telemetry != null)
		{
			// No data: the conversion server URL stays the one the library gave last.
			telemetry.getAnalyticsPoster().logSessionStartEventWithData(null);
		}
	}

	public static void onSaveInstanceState(Activity activity_, Bundle outState)
	{
		pointAt(activity_);
	}

	public static void onRestoreInstanceState(Activity activity_, Bundle savedInstanceState)
	{
		pointAt(activity_);
	}

	public static void onConfigurationChanged(Activity activity_, Configuration newConfig)
	{
		pointAt(activity_);
	}
}
