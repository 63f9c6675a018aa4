/*
 * Exercises the static music-player API of JavaMusicPlayer under Robolectric, moving playback time
 * forward on the main looper and reading the calls recorded by Engine. Each test starts with an
 * empty player map and an unsuspended state, reset by reflection on private static fields, and
 * every shadow media player reports a one-second length. The three tests cover asset playback and
 * completion, expansion-file players being replaced and removed, and unsuspend resuming only the
 * players that were playing.
 */
package com.alvora;

import static com.alvora.JavaMusicPlayer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.android.vending.expansion.zipfile.APKExpansionSupport;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class JavaMusicPlayerTest {
    private ActivityController<MainActivity> run;
    private Map<?, ?> players;

    @Before
    public void setUp() throws Exception {
        // Every data source gets a 1000 ms duration and a 0 ms preparation delay, so idling 1000
        // ms after play reaches the end and fires completion.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The player map and the suspended flag are static and outlive a test, so clearing them
        // here keeps one test's players out of the next.
        Field f = JavaMusicPlayer.class.getDeclaredField("playersMap");
        f.setAccessible(true);
        players = (Map<?, ?>) f.get(null);
        players.clear();
        f = JavaMusicPlayer.class.getDeclaredField("isSuspended");
        f.setAccessible(true);
        f.set(null, false);
        run = GameRun.start();
    }

    @After
    public void tearDown() {
        run.pause().stop().destroy();
    }

    /**
     * Advances the main looper's clock by ms, running any posted work and media-player callbacks
     * that fall due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void assetPlayerPlaysPausesAndTellsTheEngineWhenFinished() {
        createPlayer("/assets/music.ogg", false, "m", false, 0.5f, 0f);
        assertEquals(0.5f, getVolume("m"), 0f);
        play("m");
        assertTrue(isPlaying("m"));
        idle(100);
        pause("m");
        assertTrue(isPaused("m"));
        setVolume("m", 0.2f);
        assertEquals(0.2f, getVolume("m"), 0f);
        play("m");
        // Play resumes from about 100 ms in, so idling a full 1000 ms passes the 1000 ms end, and
        // the engine must have been told of completion by now.
        idle(1000);
        assertTrue(Engine.calls().toString(), Engine.calls().contains("playbackFinished(m)"));
        // The shadow is set to emulate how a real player reacts to calls made in an invalid state,
        // so play after stop goes through the player code's own recovery.
        shadowOf((MediaPlayer) players.get("m")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        stop("m");
        play("m");
        assertTrue(isPlaying("m"));
    }

    @Test
    public void expansionPlayerIsReplacedRemovedAndUnknownPathsMakeNone() throws Exception {
        File zip = CWayExpansionDownloaderTest.zip(new File(run.get().getCacheDir(), "x.obb"), "music/a.ogg", "abc");
        run.get().expansionDownloader.zipResurceFile = APKExpansionSupport.getResourceZipFile(new String[] {zip.getPath()});
        createPlayer("/music/a.ogg", true, "e", false, 1f, 0f);
        assertTrue(playerCreated("e"));
        play("e");
        MediaPlayer replaced = (MediaPlayer) players.get("e");
        createPlayer("assets/music.ogg", false, "e", false, 1f, 0f);
        // Creating a player under a name already in use must release the old player, which the
        // shadow reports as END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(replaced).getState());
        idle(1100);
        // The released player was playing, but after more than its full length no completion for e
        // may reach the engine.
        assertFalse(Engine.calls().toString(), Engine.calls().contains("playbackFinished(e)"));
        assertTrue(playerCreated("e"));
        MediaPlayer removed = (MediaPlayer) players.get("e");
        removePlayer("e");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(removed).getState());
        assertFalse(playerCreated("e"));
        // Neither a bare name missing from the assets nor a path missing from the expansion zip
        // may leave a player registered under n.
        createPlayer("nowhere.ogg", false, "n", false, 1f, 0f);
        createPlayer("/music/none.ogg", true, "n", false, 1f, 0f);
        assertFalse(playerCreated("n"));
    }

    @Test
    public void unsuspendResumesOnlyThePlayersThatWerePlaying() {
        createPlayer("music.ogg", false, "a", true, 1f, 0f);
        createPlayer("music.ogg", false, "b", true, 1f, 0f);
        play("a");
        play("b");
        idle(100);
        pause("b");
        suspend();
        assertFalse(isPlaying("a"));
        unsuspend();
        assertTrue(isPlaying("a"));
        assertFalse(isPlaying("b"));
    }
}
