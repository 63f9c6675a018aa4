/*
 * Under Robolectric, each @Implementation here runs in place of the real static method, so the
 * real body never runs. Name and arguments reach Engine.record as passed, nulls included.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native engine stand-in: records each call that Java makes into the engine through {@code JavaFacebookManager}. */
@Implements(com.alvora.JavaFacebookManager.class)
public class ShadowJavaFacebookManager {
    @Implementation
    protected static void pictureRecievedCallback(String userId, int width, int height, byte[] pixels) { Engine.record("pictureRecievedCallback", userId, width, height, pixels); }

    @Implementation
    protected static void friendInfoRecievedCallback(String userId, String name, String first_name, String last_name, String bithday) { Engine.record("friendInfoRecievedCallback", userId, name, first_name, last_name, bithday); }

    @Implementation
    protected static void friendsRequestCompleteCallback(boolean success) { Engine.record("friendsRequestCompleteCallback", success); }

    @Implementation
    protected static void meInfoRecievedCallback(String userId, String name, String first_name, String last_name, String bithday) { Engine.record("meInfoRecievedCallback", userId, name, first_name, last_name, bithday); }

    @Implementation
    protected static void scoreInfoRecievedCallback(String userId, String name, int score) { Engine.record("scoreInfoRecievedCallback", userId, name, score); }

    @Implementation
    protected static void scoreInfoRequestCompleteCallback(boolean success) { Engine.record("scoreInfoRequestCompleteCallback", success); }

    @Implementation
    protected static void scoreUploadCompleteCallback(boolean success) { Engine.record("scoreUploadCompleteCallback", success); }

    @Implementation
    protected static void permisionsRequestCallback(boolean granted) { Engine.record("permisionsRequestCallback", granted); }

    @Implementation
    protected static void loggedIn() { Engine.record("loggedIn"); }

    @Implementation
    protected static void loggedOut() { Engine.record("loggedOut"); }
}
