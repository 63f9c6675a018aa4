package com.alvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.SignInActivity;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameServicesManagerTest {

    @Before
    public void reset() throws Exception {
        // These three static flags live as long as the JVM, so they are set back to false to match
        // a fresh process.
        for (String flag : new String[] {"mResolvingConnectionFailure", "mSignInClicked", "mAutoStartSignInFlow"}) {
            Field f = GameServicesManager.class.getDeclaredField(flag);
            f.setAccessible(true);
            f.set(null, false);
        }
        // A null account means nobody is signed in, so start's own connect attempt fails and the
        // sign-in screen is needed.
        SignInActivity.account = null;
        Games.Leaderboards.scores.clear();
        Games.Achievements.unlocked.clear();
        Games.Achievements.steps.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player asks to connect; returns the sign-in screen started for a result. */
    private static IntentForResult askToConnect(MainActivity game) {
        GameServicesManager.connect();
        idle();
        // Each call consumes the recorded start, so later calls only see intents started after
        // this one.
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(SignInActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(9001, started.requestCode);
        return started;
    }

    private static IntentForResult next(MainActivity game, int requestCode, String screen) {
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(screen, started.intent.getStringExtra("screen"));
        return started;
    }

    @Test
    public void playerSignsInThenScoresAchievementsAndScreensWork() throws Exception {
        ActivityController<MainActivity> run = GameRun.start();
        MainActivity game = run.get();
        idle();
        assertNull(shadowOf(game).getNextStartedActivityForResult()); // start's failed connect only logs
        IntentForResult signInIntent = askToConnect(game);
        // The real SignInActivity is built from the captured intent and its OK button is clicked.
        // Its result code is then handed back to the game, as Android would do.
        ActivityController<SignInActivity> screen = Robolectric.buildActivity(SignInActivity.class, signInIntent.intent).setup();
        Activity signIn = screen.get();
        signIn.findViewById(android.R.id.button1).performClick();
        shadowOf(game).receiveResult(signInIntent.intent, shadowOf(signIn).getResultCode(), null);
        idle();
        assertTrue(GameServicesManager.isConnected());

        GameServicesManager.submitScore(1200, "board");
        // After 1200 and then 900, the stored score is still 1200, so a lower submission does not
        // overwrite a higher one.
        GameServicesManager.submitScore(900, "board");
        GameServicesManager.submitAchievement("a");
        GameServicesManager.submitIncrementalAchievement("b", 3);
        // Every entry is keyed by the account name player.
        assertEquals(Collections.singletonMap("player", 1200L), Games.Leaderboards.scores.get("board"));
        assertEquals(Collections.singleton("a"), Games.Achievements.unlocked.get("player"));
        assertEquals(Collections.singletonMap("b", 3), Games.Achievements.steps.get("player"));

        GameServicesManager.showAchievements();
        // 98223 opens achievements and 98222 opens a leaderboard; a null board id shows the list
        // of all leaderboards instead of one board.
        next(game, 98223, "achievements");
        GameServicesManager.showLeaderboard("board");
        assertEquals("board", next(game, 98222, "leaderboard").intent.getStringExtra("leaderboardId"));
        GameServicesManager.showLeaderboard(null);
        next(game, 98222, "leaderboards");

        GameServicesManager.disconnect();
        assertFalse(GameServicesManager.isConnected());
        askToConnect(game); // signed out: the sign-in screen is needed again
        screen.destroy();
        run.destroy();
    }

    @Test
    public void failedSignInShowsTheDialogForItsResultCode() throws Exception {
        ActivityController<MainActivity> run = GameRun.start();
        MainActivity game = run.get();
        idle();
        // Each row pairs a result code with the start of the dialog text it must produce; null
        // means a cancel shows no dialog at all.
        Object[][] cases = {
            {GamesActivityResultCodes.RESULT_SIGN_IN_FAILED, "Failed to sign in. Please check your network connection and try again."},
            {GamesActivityResultCodes.RESULT_LICENSE_FAILED, "License check failed."},
            {GamesActivityResultCodes.RESULT_APP_MISCONFIGURED, "The application is incorrectly configured."},
            {Activity.RESULT_CANCELED, null}};
        for (Object[] c : cases) {
            // Cleared each round so getLatestAlertDialog cannot return the dialog left by the
            // previous case.
            ShadowAlertDialog.reset();
            Intent signIn = askToConnect(game).intent;
            shadowOf(game).receiveResult(signIn, (Integer) c[0], null);
            idle();
            assertFalse(GameServicesManager.isConnected());
            if (c[1] == null) {
                assertNull(ShadowAlertDialog.getLatestAlertDialog());
            } else {
                assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
                // startsWith lets the message carry more text after the fixed sentence.
                assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith((String) c[1]));
            }
        }
        run.destroy();
    }

    @Test
    public void nothingIsStoredWhileDisconnected() throws Exception {
        SignInActivity.account = "player";
        ActivityController<MainActivity> run = GameRun.start();
        idle();
        assertTrue(GameServicesManager.isConnected()); // start connects a signed-in account
        // Follows Android's pause-then-stop order before checking that the connection is gone.
        run.pause().stop();
        assertFalse(GameServicesManager.isConnected()); // stop disconnects
        GameServicesManager.submitScore(1200, "board");
        GameServicesManager.submitAchievement("a");
        GameServicesManager.submitIncrementalAchievement("b", 3);
        // All three maps stay empty, so none of the submit calls reached Games while disconnected.
        assertTrue(Games.Leaderboards.scores.isEmpty());
        assertTrue(Games.Achievements.unlocked.isEmpty());
        assertTrue(Games.Achievements.steps.isEmpty());
        run.destroy();
    }
}
