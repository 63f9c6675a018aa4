/*
 * Exercises JavaFacebookManager's static login, permission, sharing and Graph calls inside a live
 * MainActivity. Facebook is replaced by LocalGraph, a fake app 777 with three users in which 1 and
 * 2 are friends and 1 is logged in. FacebookActivity is the screen that each login, share or
 * invite starts for a result. The helper answer takes the next started FacebookActivity and feeds
 * a chosen result back, which is how each login completes. What the manager reports is read from
 * Engine.calls as strings such as loggedIn(), after idling the main looper so that posted work
 * runs.
 */
package com.alvora;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.alvora.JavaFacebookManager.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.facebook.FacebookActivity;
import com.facebook.LocalGraph;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
// Native graphics: the legacy Bitmap shadow reads copyPixelsFromBuffer as ARGB ints. The host's
// Skia keeps B,G,R,A where Android keeps R,G,B,A, so the photo below has R == B in every pixel.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JavaFacebookManagerTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before public void setUp() throws Exception {
        // Drops callbackManager, empties both permission lists and clears the two login flags, so
        // each test starts from the static state of a fresh process.
        field("callbackManager").set(null, null);
        ((List<?>) field("readPermissions").get(null)).clear();
        ((List<?>) field("publishPermissions").get(null)).clear();
        JavaFacebookManager.loginPublishPermissions = JavaFacebookManager.loginProgress = false;
        LocalGraph.reset("777");
        LocalGraph.addUser("1", "Ann Lee", "Ann", "Lee", "01/02/1990");
        LocalGraph.addUser("2", "Bo Kim", "Bo", "Kim", "03/04/1991");
        LocalGraph.addUser("3", "Cy Ray", "Cy", "Ray", "");
        LocalGraph.addFriends("1", "2");
        LocalGraph.logInAs("1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Cleared after setup so calls made while the activity starts do not show up in the
        // assertions.
        Engine.clear();
    }

    private static java.lang.reflect.Field field(String name) throws Exception {
        java.lang.reflect.Field f = JavaFacebookManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @After public void tearDown() { controller.pause().stop().destroy(); }

    private IntentForResult started() { return shadowOf(activity).getNextStartedActivityForResult(); }

    private IntentForResult answer(int resultCode, Intent data) {
        IntentForResult r = started();
        assertEquals(FacebookActivity.class.getName(), r.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(r.intent, resultCode, data);
        return r;
    }

    /**
     * Answers the next screen with OK and returns the permissions that screen was asked for.
     */
    private List<String> asked() {
        return answer(Activity.RESULT_OK, null).intent.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
    }

    private void signIn() {
        JavaFacebookManager.initWithReadPermissions();
        JavaFacebookManager.login();
        answer(Activity.RESULT_OK, null);
        // Drops the loggedIn() call so the test sees only the calls from the Graph requests that
        // follow.
        Engine.clear();
    }

    private List<String> idleCalls() {
        shadowOf(Looper.getMainLooper()).idle();
        return Engine.calls();
    }

    @Test public void loginGivesTokenWithPermissionsAndLogoutDropsIt() {
        // Calling login before initWithReadPermissions starts no screen, which the next line
        // confirms.
        login();
        assertNull(started());
        addReadPermission("email");
        initWithReadPermissions();
        login();
        answer(Activity.RESULT_OK, null);
        assertTrue(haveAccesToken());
        assertTrue(isPermissionGranted("email"));
        assertFalse(isPermissionGranted("user_friends"));
        logout();
        assertFalse(haveAccesToken());
        // The first login, made before init, added no call; only the second login and the logout
        // did.
        assertEquals(Arrays.asList("loggedIn()", "loggedOut()"), Engine.calls());
    }

    @Test public void cancelOrErrorLogsOut() {
        initWithReadPermissions();
        login();
        // A cancel, and also an OK that carries an error extra, both count as failure, and each
        // gives loggedOut().
        answer(Activity.RESULT_CANCELED, null);
        login();
        answer(Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_ERROR, "denied"));
        assertFalse(haveAccesToken());
        assertEquals(Arrays.asList("loggedOut()", "loggedOut()"), Engine.calls());
    }

    @Test public void publishLoginFollowsReadLoginAfter300ms() throws Exception {
        addReadPermission("email");
        addPublishPermission("publish_actions");
        initWithReadPermissions();
        // The read login goes first and asks only for email; the publish login is scheduled 300 ms
        // later on the main looper.
        loginWithPublishPermissions();
        assertEquals(Arrays.asList("email"), asked());
        // At 299 ms no new screen has started, and the OK answer to the read login alone has given
        // no token yet; one more millisecond reaches the 300 ms mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertNull(started());
        assertFalse(haveAccesToken());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("publish_actions"), asked());
        assertTrue(haveAccesToken());
        assertTrue(isPermissionGranted("email") && isPermissionGranted("publish_actions"));
        // Two logins together give only one loggedIn(), which comes after the publish step.
        assertEquals(Arrays.asList("loggedIn()"), Engine.calls());
        // Without read permissions the publish login comes alone.
        logout();
        ((List<?>) field("readPermissions").get(null)).clear();
        Engine.clear();
        loginWithPublishPermissions();
        assertEquals(Arrays.asList("publish_actions"), asked());
        assertEquals(Arrays.asList("loggedIn()"), Engine.calls());
    }

    @Test public void shareAndInviteStartScreensAndCanPostPhotosNeedsKatana() {
        initWithReadPermissions();
        byte f = (byte) 255;
        // Four RGBA pixels with R equal to B, as the class comment requires: green, magenta, white
        // and black, row by row.
        byte[] rgba = {0, f, 0, f, f, 0, f, f, f, f, f, f, 0, 0, 0, f};
        showSharePictureDialog(rgba, 2, 2);
        IntentForResult share = answer(Activity.RESULT_OK, null);
        ArrayList<Bitmap> photos = share.intent.getParcelableArrayListExtra(FacebookActivity.EXTRA_PHOTOS);
        Bitmap photo = photos.get(0);
        assertEquals(Arrays.asList(Color.GREEN, Color.MAGENTA, Color.WHITE, Color.BLACK),
                Arrays.asList(photo.getPixel(0, 0), photo.getPixel(1, 0), photo.getPixel(0, 1), photo.getPixel(1, 1)));
        // The first shared photo is marked as user generated.
        assertTrue(share.intent.getBooleanArrayExtra(FacebookActivity.EXTRA_USER_GENERATED)[0]);
        showInviteFriendsDialog("https://fb.me/game", "https://example.com/p.png");
        IntentForResult invite = answer(Activity.RESULT_CANCELED, null);
        assertEquals("https://fb.me/game", invite.intent.getStringExtra(FacebookActivity.EXTRA_APPLINK_URL));
        assertEquals("https://example.com/p.png", invite.intent.getStringExtra(FacebookActivity.EXTRA_PREVIEW_IMAGE_URL));
        // Neither the share's OK nor the invite's cancel makes any engine call.
        assertEquals(Arrays.asList(), Engine.calls());
        // canPostPhotos turns true only once a package named com.facebook.katana is installed.
        assertFalse(canPostPhotos());
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        katana.applicationInfo = new ApplicationInfo();
        katana.applicationInfo.packageName = katana.packageName;
        shadowOf(activity.getPackageManager()).installPackage(katana);
        assertTrue(canPostPhotos());
    }

    @Test public void graphMeFriendsAndScores() {
        signIn();
        requestMeInfo();
        requestFriendsInfo();
        // Me info gives user 1's fields. The friends request lists only friend 2, not the unlinked
        // user 3, and then reports completion.
        assertEquals(Arrays.asList("meInfoRecievedCallback(1, Ann Lee, Ann, Lee, 01/02/1990)",
                "friendInfoRecievedCallback(2, Bo Kim, Bo, Kim, 03/04/1991)", "friendsRequestCompleteCallback(true)"), idleCalls());
        Engine.clear();
        LocalGraph.putScore("777", "2", 900);
        LocalGraph.putScore("777", "3", 5000);
        // The score is stored for the logged-in user 1 in app 777.
        publishScore(1500);
        assertEquals(Arrays.asList("scoreUploadCompleteCallback(true)"), idleCalls());
        assertEquals(Integer.valueOf(1500), LocalGraph.score("777", "1"));
        Engine.clear();
        requestScoresForMeAndFriends();
        // Only user 1 and friend 2 are listed, so user 3's 5000 is left out even though it is the
        // highest score.
        assertEquals(Arrays.asList("scoreInfoRecievedCallback(1, Ann Lee, 1500)", "scoreInfoRecievedCallback(2, Bo Kim, 900)",
                "scoreInfoRequestCompleteCallback(true)"), idleCalls());
        Engine.clear();
        requestUserScore("2");
        assertEquals(Arrays.asList("scoreInfoRecievedCallback(2, Bo Kim, 900)", "scoreInfoRequestCompleteCallback(true)"), idleCalls());
    }

    @Test public void noFriendsStillCompletesAndGraphErrorFailsScores() {
        // User 3 has no friends, so the friends request still completes with true but gives no
        // friendInfo callback. User 999 does not exist, so the score request completes with false.
        LocalGraph.logInAs("3");
        signIn();
        requestFriendsInfo();
        requestUserScore("999");
        assertEquals(Arrays.asList("friendsRequestCompleteCallback(true)", "scoreInfoRequestCompleteCallback(false)"), idleCalls());
    }
}
