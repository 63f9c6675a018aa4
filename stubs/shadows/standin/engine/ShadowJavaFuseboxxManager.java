/*
 * Robolectric runs these bodies in place of the real static methods, so only Engine.record
 * happens.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native engine stand-in: records each call that Java makes into the engine through {@code JavaFuseboxxManager}. */
@Implements(com.alvora.JavaFuseboxxManager.class)
public class ShadowJavaFuseboxxManager {
    @Implementation
    protected static void fuseboxxAdAvaibility(int result, String accountName) { Engine.record("fuseboxxAdAvaibility", result, accountName); }

    @Implementation
    protected static void fuseboxxAdDisplayFailed() { Engine.record("fuseboxxAdDisplayFailed"); }

    @Implementation
    protected static void fuseboxxAdWillClose() { Engine.record("fuseboxxAdWillClose"); }

    @Implementation
    protected static void fuseboxxGameConfigRecieved() { Engine.record("fuseboxxGameConfigRecieved"); }

    @Implementation
    protected static void fuseboxxLoginError() { Engine.record("fuseboxxLoginError"); }

    @Implementation
    protected static void fuseboxxRewardedVideoCompleted() { Engine.record("fuseboxxRewardedVideoCompleted"); }

    @Implementation
    protected static void fuseboxxSessionStarted() { Engine.record("fuseboxxSessionStarted"); }
}
