/*
 * Connects the native side to the libterms Terms library. The *OnUIThread methods store their
 * settings and post the real work to the Activity's UI thread. The Terms instance created there
 * answers the URL and button-text getters, and the library's age-verification and country events
 * are forwarded to native callbacks. The Activity is kept in a static field shared by all
 * instances, so setActivity or the one-argument constructor must run before any UI-thread call.
 */
package com.velteno.termsnativeplugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.velteno.libterms.Terms;
import com.velteno.libterms.TermsFactory;
import com.velteno.libterms.TermsListener;
import com.velteno.libterms.TermsUIConfig;

public class TermsNative implements TermsListener {
	private static final String LOG_TAG = "TermsNative";
	
	private Terms terms;
	private boolean preCOPPA = false;
	private Terms.TermsComplianceLevel complianceLevel;
	private boolean useCustomSkin = false;
	private TermsUIConfig termsConfig;
	private String resourcePackageName = null;
	
	/**
	 * Static, so the last Activity set by any constructor or setActivity is used by every
	 * instance; if none was set, the UI-thread calls throw a NullPointerException.
	 */
	private static Activity mActivity;

	public TermsNative()
	{
		Log.i(LOG_TAG,"Default constructor called");		
	}
	
	public TermsNative(Activity activity_)
	{
		Log.i(LOG_TAG,"Constructor called with currentActivity = " + activity_);
		mActivity = activity_;		
	}
	
	public static void setActivity(Activity activity_)
	{
		Log.i(LOG_TAG,"Assigning currentActivity: " + activity_);
		mActivity = activity_;		
	}
	
	// Initialise the terms session on the UI thread
	public void initialiseTermsSessionOnUIThread(boolean preCOPPA_, boolean useCustomSkin_, int complianceLevel_, String resourcePackageName_)
	{
		Log.d(LOG_TAG, "initialiseTermsSessionOnUIThread");
		preCOPPA 			= preCOPPA_;
		useCustomSkin 		= useCustomSkin_;
		// The int is an ordinal index into TermsComplianceLevel; one outside its range throws on
		// the caller's thread before anything is posted.
		complianceLevel 	= com.velteno.libterms.Terms.TermsComplianceLevel.values()[complianceLevel_];
		resourcePackageName = resourcePackageName_;
		// The session is built later on the UI thread, so the getters below can still return null
		// right after this call returns.
		mActivity.runOnUiThread(new Runnable(){ @Override public void run(){initialiseTermsSession();}});
	}

	// Close the terms session on the UI thread
	public void closeTermsSessionOnUIThread()
	{
		Log.d(LOG_TAG, "closeTermsSessionOnUIThread");
		mActivity.runOnUiThread(new Runnable(){ @Override public void run(){closeTermsSession();}});
	}
	
	// Show the Terms UI on the UI thread
	public void showTermsUIOnUIThread()
	{
		Log.d(LOG_TAG, "showTermsUIOnUIThread");
		mActivity.runOnUiThread(new Runnable(){ @Override public void run(){showTermsUI();}});
	}

	public void initialiseTermsSession()
	{
		Log.d(LOG_TAG, "initialiseTermsSession");
		if (useCustomSkin)
		{
		}
		try
		{
			// termsConfig is passed exactly as stored in the field; nothing in this class assigns
			// it.
			this.terms = TermsFactory.getInstance(mActivity, this, this.preCOPPA, this.complianceLevel, this.termsConfig, this.resourcePackageName);
		}
		catch (Throwable e) 
		{
			Log.e(LOG_TAG, "Failed to initialise terms session");
			e.printStackTrace();			
		}
	}

	public void closeTermsSession()
	{
		Log.d(LOG_TAG, "closeTermsSession");
		try
		{
			// Dropping the reference makes every later getter return null and makes showTermsUI
			// fail until the session is initialised again.
			this.terms = null;
		}
		catch (Throwable e) 
		{
			Log.e(LOG_TAG, "Failed to close terms session");
			e.printStackTrace();			
		}
	}

	public void showTermsUI()
	{
		Log.d(LOG_TAG, "showTermsUI");
		try
		{
			// A null terms throws a NullPointerException here, which the catch below logs with the
			// manifest message.
			Intent intent = terms.intentForTermsDialogActivity();
			if (intent != null)
			{
				Log.d(LOG_TAG, "Starting Terms activity intent");
				// With FLAG_ACTIVITY_NO_HISTORY, the terms activity is not kept in the back stack
				// once the user leaves it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				mActivity.startActivity(intent);
			}
		}
		catch (Throwable e) 
		{
			Log.e(LOG_TAG, "Failed to get intent for terms Activity - is this set in the manifest?");
			e.printStackTrace();
		}
		
	}
	
	public String urlForEULA()
	{
		// Each URL is the data string of the intent that the library returns for that document.
		return terms != null ? terms.intentForEndUserLicenseAgreement().getDataString() : null;
	}

	public String urlForTOS()
	{
		return terms != null ? terms.intentForTermsOfService().getDataString() : null;
	}

	public String urlForPrivacyPolicy()
	{
		return terms != null ? terms.intentForPrivacyPolicy().getDataString() : null;
	}
	
	public String textForEULAButton()
	{
		return terms != null ? terms.textForEndUserLicenseAgreementButton() : null;
	}

	public String textForTOSButton()
	{
		return terms != null ? terms.textForTermsOfServiceButton() : null;
	}

	public String textForPrivacyPolicyButton()
	{
		return terms != null ? terms.textForPrivacyPolicyButton() : null;
	}
	
    // ----------- CALLBACKS FROM LIBTERMS ------------
	
	@Override
	public void ageVerificationCriteriaMet()
	{
		Log.i(LOG_TAG, "ageVerificationCriteriaMet");
		ageVerificationCriteriaMetCallback();
	}

	@Override
	public void ageVerificationCriteriaNotMet()
	{
		Log.i(LOG_TAG, "ageVerificationCriteriaNotMet");
		ageVerificationCriteriaNotMetCallback();
	}

	@Override
	public void ageVerificationPendingDialogDisplay()
	{
		Log.i(LOG_TAG, "ageVerificationPendingDialogDisplay");
		ageVerificationPendingDialogDisplayCallback();
	}

	@Override
	public void countryIsRealNameSensitive() {
		Log.i(LOG_TAG, "countryIsRealNameSensitive");
		countryIsRealNameSensitiveCallback();
	}
	
	/**
	 * Implemented natively; each library callback above logs and then calls the matching one of
	 * these.
	 */
	public native void ageVerificationCriteriaMetCallback();
	public native void ageVerificationCriteriaNotMetCallback();
	public native void ageVerificationPendingDialogDisplayCallback();
	public native void countryIsRealNameSensitiveCallback();
	
}
