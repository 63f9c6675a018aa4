package com.alvora;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.engine.Engine;

/** Starts MainActivity as a fresh process would see it and plays the window system's part. */
final class GameRun {
    private GameRun() {
    }

    static ActivityController<MainActivity> start() throws Exception {
        set("cwayInitialized", false);
        set("focusLost", true);
        set("shouldResume", false);
        set("backJustPressed", false);
        set("backJustReleased", false);
        set("backIsPressed", false);
        set("globalPointerId", 0);
        set("pointerIdMap", new HashMap<Integer, Integer>());
        MainActivity.isInBackground = true;
        Engine.clear();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void set(String name, Object value) throws Exception {
        Field field = GLView.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void surface(MainActivity game, int width, int height) {
        game.glView.surfaceCreated(game.glView.getHolder());
        game.glView.surfaceChanged(game.glView.getHolder(), PixelFormat.RGBA_8888, width, height);
    }

    /** Runs the main looper until the engine has had the call, at most 5 s. */
    static void waitFor(String call) throws InterruptedException {
        for (int i = 0; i < 500 && !Engine.calls().contains(call); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the GL thread draw a few frames. */
    static void frames() throws InterruptedException {
        Thread.sleep(120);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
