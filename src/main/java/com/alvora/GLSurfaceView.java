/*
 * Wraps the platform GLSurfaceView so a renderer learns the exact channel, depth and stencil sizes
 * of the config it got. setEGLConfigChooserStrict stores the six sizes in fields and installs a
 * chooser that asks EGL for candidates, then keeps the first one whose queried sizes all match.
 * setRenderer adapts this package's Renderer to the platform one and packs those same fields with
 * the config into an EglConfigInfo. The platform view needs the chooser set before setRenderer,
 * and the fields are read later on the GL thread.
 */
package com.alvora;

import android.content.Context;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * The platform's GLSurfaceView with what GLView needs beside it: a renderer that is told the
 * chosen config's sizes, a config chooser that takes only exact sizes, an explicit buffer swap
 * and the view's window focus.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EglConfigInfo config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    /**
     * Written by setEGLConfigChooserStrict and read by both the chooser and onSurfaceCreated. If
     * the strict chooser is never set, all stay 0, and the EglConfigInfo then reports zeros
     * whatever config the default chooser picked.
     */
    private int redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize;

    public GLSurfaceView(Context context) {
        super(context);
    }

    public GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(final Renderer renderer) {
        super.setRenderer(new android.opengl.GLSurfaceView.Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // The sizes come from the fields, not from a query of the config; the strict
                // chooser's exact match is what makes them agree.
                renderer.onSurfaceCreated(gl, new EglConfigInfo(config, redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize));
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(gl, width, height);
            }

            public void onDrawFrame(GL10 gl) {
                renderer.onDrawFrame(gl);
            }
        });
    }

    /** Chooses the first config whose sizes equal the given ones exactly. */
    public void setEGLConfigChooserStrict(int red, int green, int blue, int alpha, int depth, int stencil) {
        redSize = red;
        greenSize = green;
        blueSize = blue;
        alphaSize = alpha;
        depthSize = depth;
        stencilSize = stencil;
        setEGLConfigChooser(new EGLConfigChooser() {
            public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
                // EGL treats these sizes as minimums, so this list only narrows the candidates;
                // the exact comparison below does the rest.
                int[] spec = {EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize, EGL10.EGL_BLUE_SIZE, blueSize,
                        EGL10.EGL_ALPHA_SIZE, alphaSize, EGL10.EGL_DEPTH_SIZE, depthSize, EGL10.EGL_STENCIL_SIZE, stencilSize,
                        EGL10.EGL_RENDERABLE_TYPE, 4 /* EGL_OPENGL_ES2_BIT */, EGL10.EGL_NONE};
                int[] count = new int[1];
                // The first call passes a null array and only fills count with how many configs
                // match. The second call fills an array of that size.
                egl.eglChooseConfig(display, spec, null, 0, count);
                EGLConfig[] configs = new EGLConfig[count[0]];
                egl.eglChooseConfig(display, spec, configs, count[0], count);
                // With a count of 0 the array is empty, and the loop falls through to the
                // exception.
                for (EGLConfig config : configs) {
                    // Example: asking for 8,8,8,0,16,0 rejects a candidate with alpha 8 or depth
                    // 24, although EGL returned it as meeting the minimums.
                    if (attrib(egl, display, config, EGL10.EGL_RED_SIZE) == redSize
                            && attrib(egl, display, config, EGL10.EGL_GREEN_SIZE) == greenSize
                            && attrib(egl, display, config, EGL10.EGL_BLUE_SIZE) == blueSize
                            && attrib(egl, display, config, EGL10.EGL_ALPHA_SIZE) == alphaSize
                            && attrib(egl, display, config, EGL10.EGL_DEPTH_SIZE) == depthSize
                            && attrib(egl, display, config, EGL10.EGL_STENCIL_SIZE) == stencilSize) {
                        return config;
                    }
                }
                throw new IllegalArgumentException("No EGL config matches the requested sizes exactly");
            }
        });
    }

    /**
     * A failed query yields -1, which never equals a requested size of zero or more, so that
     * config is skipped.
     */
    private static int attrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
        int[] value = new int[1];
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : -1;
    }

    /** Swaps the GL thread's current EGL surface; call it on the GL thread. */
    public void swapBuffers() {
        // Display and draw surface come from the calling thread's current EGL state, not from the
        // view.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        egl.eglSwapBuffers(egl.eglGetCurrentDisplay(), egl.eglGetCurrentSurface(EGL10.EGL_DRAW));
    }

    public boolean getHasFocus() {
        return hasWindowFocus();
    }
}
