/*
 * The contract a game view offers its host: EGL setup, renderer, render mode, render-thread
 * control, pause and resume, an event queue and lifecycle callbacks.
 */
package com.yy.webgame.runtime.none;

import org.cocos2dx.lib.js.GLViewManager;

public interface GameView {

    /**
     * How Runnables are handed to the rendering side; Cocos2dxSurfaceView's default poster routes
     * them into its own queueEvent.
     */
    interface EventPoster {
        void post(Runnable r);
    }
    void setEventPoster(EventPoster eventPoster);
    void setDetachedFromWindowCallback(Runnable detachedFromWindowCallback);
    void setRenderMode(int renderMode);
    void setGLThreadExitCallback(Runnable glThreadExitCallback);
    void stopRenderThread();
    void setEGLConfigChooser(GLViewManager.EGLConfigChooser configChooser);

    void setEGLConfigBits(int r, int g, int b, int a, int depth, int stencil);
    void setEGLContextFactory(GLViewManager.EGLContextFactory factory);
    void setEGLContextClientVersion(int version);
    void setPreserveEGLContextOnPause(boolean preserveOnPause);
    void setRenderer(GLViewManager.Renderer renderer);
    void onPause();
    void onResume();
    void queueEvent(Runnable runnable);
    void setGLViewOpaque(boolean isOpaque);
    void setSeparateThread(boolean separateThread);

    void releaseEventQueue();

}
