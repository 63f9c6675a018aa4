package com.alvora;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * What GLSurfaceView.Renderer.onSurfaceCreated is given about the chosen EGL config: the config
 * itself and its channel, depth and stencil sizes, which the strict chooser matched exactly.
 */
public class EglConfigInfo {
    public final EGLConfig config;
    public final int redSize;
    public final int greenSize;
    public final int blueSize;
    public final int alphaSize;
    public final int depthSize;
    public final int stencilSize;

    EglConfigInfo(EGLConfig config, int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
        this.config = config;
        this.redSize = redSize;
        this.greenSize = greenSize;
        this.blueSize = blueSize;
        this.alphaSize = alphaSize;
        this.depthSize = depthSize;
        this.stencilSize = stencilSize;
    }
}
