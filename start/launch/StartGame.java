package launch;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.alvora.MainActivity;
import com.velteno.gekiyabarunner.android.gplay.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.billing.PlayStore;
import standin.engine.Engine;

/**
 * The start: launches MainActivity under Robolectric, plays the window system's part (a GL surface
 * of 1280x720, then window focus), lets frames run for a second, then pauses, stops and destroys
 * the activity, and prints the calls that reached the engine stand-in in order.
 * Run it with: mvn -B -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws InterruptedException {
        PlayStore.bind();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        GLSurfaceView view = (GLSurfaceView) game.get().findViewById(R.id.cwayGLView);
        SurfaceHolder holder = view.getHolder();
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, 1280, 720);
        runFor(100);
        game.windowFocusChanged(true);
        runFor(1000);
        game.pause().stop();
        runFor(200);
        game.destroy();

        List<String> calls = Engine.calls();
        for (int i = 0; i < calls.size(); i++) {
            int repeats = 1;
            while (i + 1 < calls.size() && calls.get(i + 1).equals(calls.get(i))) {
                repeats++;
                i++;
            }
            System.out.println("engine: " + calls.get(i) + (repeats > 1 ? " x " + repeats : ""));
        }
    }

    /** Lets the GL thread draw while the main looper runs what is posted to it. */
    private static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
