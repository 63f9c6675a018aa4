package com.velteno.libterms;

/** Stand-in for libterms' TermsListener: the answer of a session's age check. */
public interface TermsListener
{
    void ageVerificationCriteriaMet();
    void ageVerificationCriteriaNotMet();
    void ageVerificationPendingDialogDisplay();
    void countryIsRealNameSensitive();
}
