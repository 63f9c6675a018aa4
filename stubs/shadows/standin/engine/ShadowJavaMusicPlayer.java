package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native engine stand-in: records each call that Java makes into the engine through {@code JavaMusicPlayer}. */
@Implements(com.alvora.JavaMusicPlayer.class)
public class ShadowJavaMusicPlayer {
    @Implementation
    protected static void playbackFinished(String playerId) { Engine.record("playbackFinished", playerId); }
}
