/*
 * Verifies the order and content of the calls that MainActivity and its GL view make into Engine,
 * which records each call as a string. GameRun starts the activity, hands it surfaces and runs
 * frames. Since the GL thread runs on its own, the tests wait for a given call to be recorded
 * before asserting. The tests cover the paths given at launch, the lifecycle sequence and its
 * dependence on window focus, back-key handling, and the mapping of touch pointers to ids that are
 * never reused.
 */
package com.alvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchTellsTheEngineTheActivityAndItsPaths() throws Exception {
        // With storage mounted, the third setPaths argument is the external files directory; with
        // it unmounted, the engine gets null instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity game = GameRun.start().get();
        // The recorded calls must start afresh with each GameRun.start, since the second launch
        // also finds its setPaths at index 1.
        assertEquals(Arrays.asList("activityCreated(" + game + ")", "setPaths(" + game.getPackageCodePath() + ", "
                + game.getFilesDir().getAbsolutePath() + ", " + game.getExternalFilesDir(null).getAbsolutePath() + ")"),
                Engine.calls().subList(0, 2));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        game = GameRun.start().get();
        assertEquals("setPaths(" + game.getPackageCodePath() + ", " + game.getFilesDir().getAbsolutePath() + ", null)",
                Engine.calls().get(1));
    }

    @Test
    public void lifecycleReachesTheEngineOnTheGlThread() throws Exception {
        ActivityController<MainActivity> run = GameRun.start();
        GameRun.surface(run.get(), 640, 480);
        GameRun.waitFor("apkExpansionFilesReady(false, null, null)");
        run.windowFocusChanged(true);
        GameRun.waitFor("update()");
        run.get().onLowMemory();
        // restart brings onRestart and onStart but no resume, so no second onResume is expected
        // later.
        run.pause().stop().restart();
        GameRun.waitFor("onRestart()");
        GameRun.frames();
        run.destroy();
        List<String> calls = Engine.calls();
        // The density goes to the engine as a float, so a density of 160 dpi is expected as 160.0.
        String winCreated = "winCreated(640, 480, " + (float) run.get().getResources().getDisplayMetrics().densityDpi + ")";
        // Indices 0 and 1 hold activityCreated and setPaths from launch, so the lifecycle calls
        // begin at index 2.
        assertEquals(Arrays.asList("onStart()", winCreated, "androidStart()",
                "apkExpansionFilesReady(false, null, null)", "onResume()", "update()"), calls.subList(2, 8));
        // winCreated must appear exactly once even though the activity is paused and restarted.
        assertEquals(1, calls.stream().filter(winCreated::equals).count());
        // onLowMemory must reach the engine as onMemoryWarning before the pause.
        assertTrue(calls.indexOf("onMemoryWarning()") < calls.indexOf("onPause()"));
        List<String> tail = calls.subList(calls.indexOf("onPause()"), calls.size());
        // After the restart's onStart only destroy's androidEnd may follow.
        assertEquals(Arrays.asList("onPause()", "onStop()", "onRestart()", "onStart()", "androidEnd()"), tail);
    }

    @Test
    public void resumeWaitsForWindowFocusAndASecondSurfaceStartsNothing() throws Exception {
        ActivityController<MainActivity> run = GameRun.start();
        GameRun.surface(run.get(), 640, 480);
        GameRun.frames();
        // A surface without window focus must give neither onResume nor any update.
        assertFalse(Engine.calls().contains("onResume()"));
        assertFalse(Engine.calls().contains("update()"));

        run.windowFocusChanged(true);
        GameRun.waitFor("update()");
        // A second surface with another size must not repeat the start sequence.
        GameRun.surface(run.get(), 800, 600);
        GameRun.frames();
        List<String> calls = Engine.calls();
        assertEquals(1, calls.stream().filter("onResume()"::equals).count());
        assertEquals(1, calls.stream().filter("androidStart()"::equals).count());
        assertTrue(calls.indexOf("onResume()") < calls.indexOf("update()"));
    }

    @Test
    public void backIsHandedOnTheNextFrameAndRepeatsAreFiltered() throws Exception {
        ActivityController<MainActivity> run = GameRun.start();
        GameRun.surface(run.get(), 640, 480);
        run.windowFocusChanged(true);
        GameRun.waitFor("update()");
        GLView view = run.get().glView;
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed, while the same event with repeat count 1 returns false
        // and is not passed on.
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, down));
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(down, 1, 1)));
        // 4 is the value of KEYCODE_BACK.
        GameRun.waitFor("keyDown(4)");
        view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameRun.waitFor("keyUp(4)");
        // Volume keys return false so the platform handles them, and the expected key list below
        // has no call for them.
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        GameRun.frames();
        List<String> keys = Engine.calls().stream().filter(c -> c.startsWith("key") || c.startsWith("esc"))
                .collect(Collectors.toList());
        // Each back event, down or up, is preceded by escWorkAsBack.
        assertEquals(Arrays.asList("escWorkAsBack()", "keyDown(4)", "escWorkAsBack()", "keyUp(4)"), keys);
    }

    @Test
    public void touchesGetFreshGlobalIds() throws Exception {
        GLView view = GameRun.start().get().glView;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 10;
        coords[0].y = 20;
        coords[1].x = 30;
        coords[1].y = 40;
        // ACTION_POINTER_UP (6) with pointer index 1 shifted left by 8 gives 262; the pointer-down
        // line gives 261 the same way.
        int pointerUp1 = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int pointerDown1 = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Each pair is an action and a pointer count; pointer 0 has id 0 at (10, 20), and pointer
        // 1 has id 1 at (30, 40).
        int[][] actions = {{MotionEvent.ACTION_DOWN, 1}, {pointerDown1, 2}, {MotionEvent.ACTION_MOVE, 2}, {pointerUp1, 2},
                {MotionEvent.ACTION_UP, 1}, {MotionEvent.ACTION_DOWN, 1}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1},
                {MotionEvent.ACTION_DOWN, 1}, {MotionEvent.ACTION_CANCEL, 1}};
        GameRun.waitFor("onStart()");
        // The GL thread is held while the second touch moves and lifts, so its move runs after the lift.
        Semaphore glThread = new Semaphore(0);
        for (int n = 0; n < actions.length; n++) {
            // Before the second gesture, a task that blocks the GL thread is queued; it is
            // released only after event 7 is sent, so events 5 to 7 pile up behind it.
            if (n == 5) {
                view.queueEvent(glThread::acquireUninterruptibly);
            }
            int before = Engine.calls().size();
            // Every event has event time 5, which the engine gets as the last value of each touch
            // call.
            view.onTouchEvent(MotionEvent.obtain(0, 5, actions[n][0], actions[n][1], props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            if (n == 7) {
                glThread.release();
            }
            // Waits up to 5 s (500 × 10 ms) for each event's engine call, except events 5 to 7,
            // which can't be handled while the GL thread is blocked.
            for (int i = 0; i < 500 && (n < 5 || n > 7) && Engine.calls().size() == before; i++) {
                Thread.sleep(10);
            }
        }
        GameRun.waitFor("touchesCancel([4], [10.0], [20.0], [5])");
        // Ids climb from 1 and are not reused: the third and fourth downs both use Android pointer
        // id 0, yet they become 3 and 4.
        assertEquals(Arrays.asList("touchesBegin(1, 10.0, 20.0, 5)", "touchesBegin(2, 30.0, 40.0, 5)",
                "touchesMove([1, 2], [10.0, 30.0], [20.0, 40.0], [5, 5])", "touchesEnd(2, 30.0, 40.0, 5)",
                "touchesEnd(1, 10.0, 20.0, 5)", "touchesBegin(3, 10.0, 20.0, 5)", "touchesMove([3], [10.0], [20.0], [5])",
                "touchesEnd(3, 10.0, 20.0, 5)", "touchesBegin(4, 10.0, 20.0, 5)", "touchesCancel([4], [10.0], [20.0], [5])"),
                Engine.calls().stream().filter(c -> c.startsWith("touches")).collect(Collectors.toList()));
    }
}
