/*
 * Connects an Android surface view to the native CWay engine, which is reached only through static
 * CWayEngineLib calls. The nested renderer creates the engine on the first surface change and then
 * drives it once per frame. Touch and key input arrives on the UI thread and is either queued with
 * queueEvent or recorded in static flags that the next frame delivers. onPause and onResume set
 * the shared focusLost and shouldResume flags, and frames skip engine updates until a resume has
 * been delivered while the view has focus. Android pointer ids are remapped to increasing global
 * ids so each touch reaches the engine under its own id.
 */
package com.alvora;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

class GLView extends GLSurfaceView{
    private static String TAG = "CWay java";
    private static final boolean DEBUG = true;
    /**
     * Set once the engine has been created in onSurfaceChanged, so later surface changes do not
     * create it again.
     */
    public static boolean cwayInitialized = false;
    /**
     * True at start and after onPause; while set, onDrawFrame neither updates the engine nor sends
     * back-key events. Only the queued engine resume clears it.
     */
    private static boolean focusLost = true;
    /**
     * Set by onResume and consumed by the first frame drawn while the view has focus, so the
     * engine resume waits for focus.
     */
    private static boolean shouldResume = false;
    /**
     * Back-key edges are recorded on the UI thread and delivered to the engine in onDrawFrame;
     * backIsPressed suppresses repeated key-down events until the key is released.
     */
    private static boolean backJustPressed = false;
    private static boolean backJustReleased = false;
    private static boolean backIsPressed = false;


    /**
     * Static entry that swaps buffers through the activity's view; MainActivity.getActivity() must
     * already hold a created glView.
     */
    public static void glSwapBuffers() {
        MainActivity.getActivity().glView.swapBuffers();
    }

    private static class MyRenderer implements Renderer
    {
        /**
         * Runs in a fixed order: a pending resume, then back-key edges, then one engine update, so
         * key events reach the engine before that frame's update.
         */
        public void onDrawFrame(GL10 gl)
        {
            if(shouldResume && MainActivity.getActivity().glView.getHasFocus()){
                // The resume is queued rather than called directly, and focusLost is cleared only
                // after the engine's onResume has run, so frames until then still skip the update.
                MainActivity.getActivity().glView.queueEvent(new Runnable(){
                    public void run() {
                        CWayEngineLib.onResume();
                        focusLost = false;
                    }});
                // Cleared at once so the resume is queued a single time, even though it runs
                // later.
                shouldResume = false;
            }

            if(!focusLost){
                // Each edge flag is reset after sending, so one press yields one keyDown; a press
                // and a release recorded before the same frame are sent as down, then up.
                if(backJustPressed){
                    CWayEngineLib.keyDown(KeyEvent.KEYCODE_BACK);
                    backJustPressed = false;
                }

                if(backJustReleased){
                    CWayEngineLib.keyUp(KeyEvent.KEYCODE_BACK);
                    backJustReleased = false;
                }

                CWayEngineLib.update();
            }
        }

        public void onExit(){
            if(DEBUG)
	            Log.i(TAG,"MyRenderer.onExit");
        }

        /**
         * Only the first call creates the engine, passing the surface size and the screen density
         * in dpi; for example, a 1080x1920 surface on a 480 dpi screen gives winCreated(1080,
         * 1920, 480).
         */
        public void onSurfaceChanged(GL10 gl, int w, int h)
        {
            if(DEBUG)
                Log.i(TAG,"MyRenderer.onSurfaceChanged");

            if(!cwayInitialized) {
                DisplayMetrics dMetrics =  MainActivity.getActivity().getResources().getDisplayMetrics();
                CWayEngineLib.winCreated(w,h,dMetrics.densityDpi);

                CWayEngineLib.androidStart();

                // start Download of extension files
                // after libCWay has been initialized
                MainActivity.getActivity().runOnUiThread(new Runnable() {
                    // runOnUiThread keeps the downloader on the UI thread, whichever thread calls
                    // onSurfaceChanged.
                    public void run() {
                        MainActivity.getActivity().expansionDownloader.startDownloadExpansionFilesIfRequired();
                    }
                });

                // Set last, so the engine counts as initialized only after winCreated and
                // androidStart have both been called.
                cwayInitialized = true;
            }
        }

        public void onSurfaceCreated(GL10 gl, EglConfigInfo config)
        {
            if(DEBUG)
                Log.i(TAG,"MyRenderer.onSurfaceCreated");
        }
    }

    public GLView(Context context)
    {
        super(context);
        init();
    }

    public GLView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Shared by both constructors: it keeps the EGL context across pause, requests a version 2
     * context, and lets the view take focus in touch mode so it receives keys such as back. The
     * renderer is set after these configuration calls.
     */
    private void init()
    {
        if(DEBUG)
            Log.i(TAG,"GLView.init");

        setPreserveEGLContextOnPause(true);
        setEGLContextClientVersion(2);
        setFocusableInTouchMode(true);
        setEGLConfigChooserStrict(8, 8, 8, 0, 16, 8);
        setRenderer(new MyRenderer());
    }

    /**
     * Turns continuous rendering back on after onPause switched it off, and marks a resume for
     * onDrawFrame to deliver once the view has focus.
     */
    public void onResume()
    {
        super.onResume();

        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        shouldResume = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){

        super.onWindowFocusChanged(hasFocus);
        // Regaining window focus restores the activity's transparent bars.
        if(hasFocus){
            MainActivity.getActivity().restoreTransparentBars();
        }
        if(DEBUG)
            Log.i(TAG,"GLView.onWindowFocusChanged " + hasFocus);

    }

    /**
     * focusLost is set before anything is queued, so frames drawn in the meantime stop calling
     * update, and any pending resume is dropped. The engine pause is queued before the render mode
     * changes and before super.onPause runs.
     */
    public void onPause()
    {
        focusLost = true;
        shouldResume = false;
        queueEvent(new Runnable(){public void run() {CWayEngineLib.onPause();}});

        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        super.onPause();
    }


    /**
     * Maps Android pointer ids to global ids for touches that are still down. Entries are added on
     * down or move and removed on up or cancel; the map is static and shared by all instances.
     */
    private static HashMap<Integer, Integer> pointerIdMap = new HashMap<Integer, Integer>();
    /**
     * Last global id handed out; it starts at 0, so the first touch gets 1.
     */
    private static int globalPointerId = 0;

    /**
     * Returns the existing mapping or assigns the next global id. Example: finger 0 down gets 1
     * and finger 1 down gets 2; if finger 0 lifts and presses again it gets 3. At
     * Integer.MAX_VALUE the counter wraps to 0, and an exception makes the method return 0.
     */
    private static int getOrCreateGlobalPointerId(int fromId) {
        int retVal = 0;
        try{
            if(pointerIdMap.containsKey(fromId)) {
                retVal = pointerIdMap.get(fromId);
            } else{

                if(globalPointerId == Integer.MAX_VALUE)
                    globalPointerId = 0;
                else
                    globalPointerId++;

                pointerIdMap.put(fromId,globalPointerId);
                retVal = globalPointerId;
            }
        } catch(Exception e){
            Log.w(TAG,"getOrCreateGlobalPointerId exception");
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Returns the mapped id and removes the mapping, or returns 0 when the pointer has none.
     */
    private static int getAndRemoveGlobalPointerId(int fromId) {
        int retVal = 0;
        try{
            if(pointerIdMap.containsKey(fromId)) {
                retVal = pointerIdMap.get(fromId);
                pointerIdMap.remove(fromId);
            }
        }catch(Exception e){
            Log.w(TAG,"getAndRemoveGlobalPointerId exception");
            e.printStackTrace();
        }
        return retVal;
    }


    @Override
    public boolean onTouchEvent(final MotionEvent pMotionEvent) {
        // these data are used in ACTION_MOVE and ACTION_CANCEL
        final int pointerNumber = pMotionEvent.getPointerCount();
        // Every pointer's id, coordinates and event time are copied here because the queued
        // runnables run later and read only these copies, not the MotionEvent.
        final int[] ids = new int[pointerNumber];
        final float[] xs = new float[pointerNumber];
        final float[] ys = new float[pointerNumber];
        final long[] times = new long[pointerNumber];

        for (int i = 0; i < pointerNumber; i++) {
            ids[i] = pMotionEvent.getPointerId(i);
            xs[i] = pMotionEvent.getX(i);
            ys[i] = pMotionEvent.getY(i);
            times[i] = pMotionEvent.getEventTime();
        }

        // Masking with ACTION_MASK strips the pointer index, so the switch sees only the kind of
        // action.
        switch (pMotionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // there are only one finger on the screen
                final int idDown = getOrCreateGlobalPointerId(pMotionEvent.getPointerId(0));
                final float xDown = xs[0];
                final float yDown = ys[0];
                final long timeDown = times[0];

                queueEvent(new Runnable() {
                    public void run() {
                        CWayEngineLib.touchesBegin(idDown, xDown, yDown, timeDown);
                    }});
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Shifting the action by ACTION_POINTER_ID_SHIFT yields the pointer index; for
                // example, a second finger going down gives 0x0105, and 0x0105 >> 8 = 1.
                final int indexPointerDown = pMotionEvent.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                final int idPointerDown = getOrCreateGlobalPointerId(pMotionEvent.getPointerId(indexPointerDown));
                final float xPointerDown = pMotionEvent.getX(indexPointerDown);
                final float yPointerDown = pMotionEvent.getY(indexPointerDown);
                final long timePointerDown = pMotionEvent.getEventTime();

                queueEvent(new Runnable() {
                    public void run() {
                        CWayEngineLib.touchesBegin(idPointerDown, xPointerDown, yPointerDown, timePointerDown);
                    }});
                break;

            case MotionEvent.ACTION_MOVE:
                // Ids are mapped here on the UI thread, like DOWN and UP, so a move still queued
                // when its finger lifts keeps that finger's id. Any id not yet seen receives a new
                // global id.
                final int[] globalIds = new int[ids.length];
                for (int i = 0; i < ids.length; i ++)
                {
                    globalIds[i] = getOrCreateGlobalPointerId(ids[i]);
                }
                queueEvent(new Runnable() {
                    public void run() {
                        CWayEngineLib.touchesMove(globalIds, xs, ys, times);
                    }});
                break;

            case MotionEvent.ACTION_POINTER_UP:

                final int indexPointUp = pMotionEvent.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                // The mapping is removed before queueing, so a later down with the same Android id
                // receives a new global id.
                final int idPointerUp = getAndRemoveGlobalPointerId(pMotionEvent.getPointerId(indexPointUp));
                final float xPointerUp = pMotionEvent.getX(indexPointUp);
                final float yPointerUp = pMotionEvent.getY(indexPointUp);
                final long timePointerUp = pMotionEvent.getEventTime();

                queueEvent(new Runnable() {
                    public void run() {
                        CWayEngineLib.touchesEnd(idPointerUp, xPointerUp, yPointerUp, timePointerUp);
                    }});
                break;

            case MotionEvent.ACTION_UP:
                // there are only one finger on the screen
                final int idUp = getAndRemoveGlobalPointerId(pMotionEvent.getPointerId(0));
                final float xUp = xs[0];
                final float yUp = ys[0];
                final long timeUp = times[0];

                queueEvent(new Runnable() {
                    public void run() {
                        CWayEngineLib.touchesEnd(idUp, xUp, yUp, timeUp);
                    }});
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel ends every touch, so its mappings are removed like on UP.
                final int[] cancelledIds = new int[ids.length];
                for (int i = 0; i < ids.length; i ++)
                {
                    cancelledIds[i] = getAndRemoveGlobalPointerId(ids[i]);
                }
                queueEvent(new Runnable() {
                    public void run() {
                        CWayEngineLib.touchesCancel(cancelledIds, xs, ys, times);
                    }});
                break;
        }

        // Always reports the event as consumed, so the view keeps receiving the rest of each
        // gesture after its down.
        return true;
    }

    private Runnable restoreImmersiveModeRunnable = new Runnable() {
        public void run() {
            MainActivity.getActivity().restoreTransparentBars();
        }
    };

    /**
     * The Handler is bound to the looper of the thread that constructs the view.
     */
    private Handler mRestoreImmersiveModeHandler = new Handler();

    public void restoreTranslucentBarsDelayed() {
        // Posts the restore 500 ms later; each call posts another run, and earlier posts are not
        // removed.
        mRestoreImmersiveModeHandler.postDelayed(restoreImmersiveModeRunnable, 500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back and volume keys schedule a delayed restore of the transparent bars.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
            restoreTranslucentBarsDelayed();
        }
        boolean retVal = false;

        // Only the first down of a hold is recorded, and repeats while backIsPressed is true go to
        // super. The result of escWorkAsBack is returned and decides whether Android treats the
        // key as handled.
        if(keyCode == KeyEvent.KEYCODE_BACK && !backIsPressed && event.getAction() == KeyEvent.ACTION_DOWN) {

            backIsPressed = true;
            backJustPressed = true;
            retVal = CWayEngineLib.escWorkAsBack();
        } else{
            retVal = super.onKeyDown(keyCode,event);
        }

        return retVal;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retVal = false;

        // The release is recorded whether or not a press was seen, and it clears backIsPressed so
        // the next press counts.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {


            backIsPressed = false;
            backJustReleased = true;
            retVal = CWayEngineLib.escWorkAsBack();
        } else{
            retVal = super.onKeyUp(keyCode,event);
        }

        return retVal;
    }
}
