/*
 * Each native method of CWayEngineLib is replaced under Robolectric by a recording into Engine, so
 * tests read the calls back in arrival order while no engine code runs.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native engine stand-in: records each call that Java makes into the engine through {@code CWayEngineLib}. */
@Implements(com.alvora.CWayEngineLib.class)
public class ShadowCWayEngineLib {
    @Implementation
    protected static void activityCreated(Object instance) { Engine.record("activityCreated", instance); }

    @Implementation
    protected static void winCreated(int width, int height, float screenDensity) { Engine.record("winCreated", width, height, screenDensity); }

    @Implementation
    protected static void androidStart() { Engine.record("androidStart"); }

    @Implementation
    protected static void androidEnd() { Engine.record("androidEnd"); }

    @Implementation
    protected static void update() { Engine.record("update"); }

    @Implementation
    protected static void onStart() { Engine.record("onStart"); }

    @Implementation
    protected static void onRestart() { Engine.record("onRestart"); }

    @Implementation
    protected static void onStop() { Engine.record("onStop"); }

    @Implementation
    protected static void onResume() { Engine.record("onResume"); }

    @Implementation
    protected static void onPause() { Engine.record("onPause"); }

    @Implementation
    protected static void onMemoryWarning() { Engine.record("onMemoryWarning"); }

    @Implementation
    protected static void setPaths(String internalPath, String externalPath, String obbPath) { Engine.record("setPaths", internalPath, externalPath, obbPath); }

    @Implementation
    protected static void apkExpansionFilesReady(boolean errorOccurred, String mainObbFileName, String patchObbFileName) { Engine.record("apkExpansionFilesReady", errorOccurred, mainObbFileName, patchObbFileName); }

    @Implementation
    protected static void apkExpansionFilesDownloadStart() { Engine.record("apkExpansionFilesDownloadStart"); }

    @Implementation
    protected static void apkExpansionFilesDownloadProgress(float progress, float bytesPerSecond, float timeRemaining) { Engine.record("apkExpansionFilesDownloadProgress", progress, bytesPerSecond, timeRemaining); }

    /**
     * This one and keyDown and keyUp always answer true here, because Engine.record always returns
     * true, whatever the key or state.
     */
    @Implementation
    protected static boolean escWorkAsBack() { return Engine.record("escWorkAsBack"); }

    @Implementation
    protected static boolean keyDown(int keyCode) { return Engine.record("keyDown", keyCode); }

    @Implementation
    protected static boolean keyUp(int keyCode) { return Engine.record("keyUp", keyCode); }

    @Implementation
    protected static void touchesBegin(int touchId, float x, float y, long timestamp) { Engine.record("touchesBegin", touchId, x, y, timestamp); }

    @Implementation
    protected static void touchesEnd(int touchId, float x, float y, long timestamp) { Engine.record("touchesEnd", touchId, x, y, timestamp); }

    @Implementation
    protected static void touchesMove(int[] touches, float[] x, float[] y, long[] timestamps) { Engine.record("touchesMove", touches, x, y, timestamps); }

    @Implementation
    protected static void touchesCancel(int[] touches, float[] x, float[] y, long[] timestamps) { Engine.record("touchesCancel", touches, x, y, timestamps); }
}
