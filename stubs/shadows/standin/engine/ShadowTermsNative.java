/*
 * No instance is recorded, so calls from separate TermsNative objects look identical.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native engine stand-in: records each call that Java makes into the engine through {@code TermsNative}. */
@Implements(com.velteno.termsnativeplugin.TermsNative.class)
public class ShadowTermsNative {
    @Implementation
    protected void ageVerificationCriteriaMetCallback() { Engine.record("ageVerificationCriteriaMetCallback"); }

    @Implementation
    protected void ageVerificationCriteriaNotMetCallback() { Engine.record("ageVerificationCriteriaNotMetCallback"); }

    @Implementation
    protected void ageVerificationPendingDialogDisplayCallback() { Engine.record("ageVerificationPendingDialogDisplayCallback"); }

    @Implementation
    protected void countryIsRealNameSensitiveCallback() { Engine.record("countryIsRealNameSensitiveCallback"); }
}
