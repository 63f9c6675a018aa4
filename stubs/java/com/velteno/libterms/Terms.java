package com.velteno.libterms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Stand-in for libterms' Terms (not rebuilt): one terms session. It gives the intent of the terms
 * screen (TermsActivity) and the three documents as ACTION_VIEW links under DOCUMENTS_URL (with the
 * app's package and the default locale's language), and a button text for each document.
 */
public class Terms
{
    /** How strictly the age check is applied (see TermsFactory for the rule). */
    public enum TermsComplianceLevel { NONE, AGE_GATE, STRICT }

    static final String DOCUMENTS_URL = "https://terms.velteno.example/";
    static final String[] DOCUMENTS = { "eula", "tos", "privacy" };
    static final String[] BUTTON_TEXTS = { "End User License Agreement", "Terms of Service", "Privacy Policy" };

    private final Activity activity;

    Terms( Activity activity )
    {
        this.activity = activity;
    }

    public Intent intentForTermsDialogActivity()
    {
        Intent intent = new Intent( activity, TermsActivity.class );
        for ( int i = 0; i < DOCUMENTS.length; i++ )
        {
            intent.putExtra( DOCUMENTS[ i ], documentIntent( i ).getDataString() );
            intent.putExtra( DOCUMENTS[ i ] + ".text", BUTTON_TEXTS[ i ] );
        }
        return intent;
    }

    public Intent intentForEndUserLicenseAgreement() { return documentIntent( 0 ); }
    public Intent intentForTermsOfService() { return documentIntent( 1 ); }
    public Intent intentForPrivacyPolicy() { return documentIntent( 2 ); }

    public String textForEndUserLicenseAgreementButton() { return BUTTON_TEXTS[ 0 ]; }
    public String textForTermsOfServiceButton() { return BUTTON_TEXTS[ 1 ]; }
    public String textForPrivacyPolicyButton() { return BUTTON_TEXTS[ 2 ]; }

    private Intent documentIntent( int document )
    {
        Uri uri = Uri.parse( DOCUMENTS_URL + DOCUMENTS[ document ] ).buildUpon()
                .appendQueryParameter( "app", activity.getPackageName() )
                .appendQueryParameter( "lang", Locale.getDefault().getLanguage() ).build();
        return new Intent( Intent.ACTION_VIEW, uri );
    }
}
