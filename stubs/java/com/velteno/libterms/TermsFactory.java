package com.velteno.libterms;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * Stand-in for libterms' TermsFactory: makes a terms session and runs its age check, whose answer
 * is posted to the listener on the UI thread. The rule, in order:
 * - the default locale's country is a real-name country (CN, KR): countryIsRealNameSensitive;
 * - preCOPPA (the player was there before the age rules): ageVerificationCriteriaMet;
 * - level NONE: ageVerificationCriteriaMet; AGE_GATE: ageVerificationPendingDialogDisplay (the terms
 *   screen would ask the age); STRICT: ageVerificationCriteriaNotMet (no age known yet).
 * The UI config and resource package are not used: the stand-in has no skins or resources.
 */
public class TermsFactory
{
    public static Terms getInstance( Activity activity, final TermsListener listener, final boolean preCOPPA,
            final Terms.TermsComplianceLevel level, TermsUIConfig config, String resourcePackageName )
    {
        final String country = Locale.getDefault().getCountry();
        new Handler( Looper.getMainLooper() ).post( new Runnable() { public void run() {
            if ( country.equals( "CN" ) || country.equals( "KR" ) )
                listener.countryIsRealNameSensitive();
            else if ( preCOPPA || level == Terms.TermsComplianceLevel.NONE )
                listener.ageVerificationCriteriaMet();
            else if ( level == Terms.TermsComplianceLevel.AGE_GATE )
                listener.ageVerificationPendingDialogDisplay();
            else
                listener.ageVerificationCriteriaNotMet();
        } } );
        return new Terms( activity );
    }
}
