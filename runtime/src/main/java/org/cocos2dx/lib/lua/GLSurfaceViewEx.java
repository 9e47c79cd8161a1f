/*
 * Runs a GLViewManager GL thread on a plain SurfaceView. The holder's create, change and destroy
 * callbacks and the window attach and detach are each passed on to the manager, and the manager
 * gets the holder back through onGetNativeWindow. A renderer passes through the view in two calls,
 * setRenderer and then startGLThread. The EGL setup, render mode, event queues, pause and resume,
 * and exit calls go straight to the manager. Whether they take effect before or after the thread
 * starts depends only on when the caller makes them.
 */
package org.cocos2dx.lib.lua;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.cocos2dx.lib.js.GLViewManager;

/**
 * SurfaceView whose GL thread is a GLViewManager, as in none/Cocos2dxSurfaceView. Unlike there,
 * setRenderer only stores the renderer and startGLThread starts the thread.
 */
public class GLSurfaceViewEx extends SurfaceView implements SurfaceHolder.Callback, GLViewManager.OnGetNativeWindowListener {

    /**
     * Made in the constructor and never replaced; every call on this view except setRenderer and
     * startGLThread is passed straight to it.
     */
    private GLViewManager viewManager;
    /**
     * Kept until startGLThread hands it to the manager; while it is null, startGLThread returns
     * false.
     */
    private GLViewManager.Renderer renderer;
    /**
     * Set by the first successful startGLThread and never cleared, so one view starts its GL
     * thread at most once.
     */
    private boolean glThreadStarted = false;

    public GLSurfaceViewEx(Context context) {
        super(context);
        viewManager = new GLViewManager();
        // The view is both the manager's native-window source and the holder's callback, and
        // together these two feed the surface to the manager.
        viewManager.setOnGetNativeWindowListener(this);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        viewManager.surfaceCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        viewManager.surfaceChanged(w, h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        viewManager.surfaceDestroyed();
    }

    @Override
    public Object onGetNativeWindow() {
        // The manager's native window is the SurfaceHolder itself, typed as Object.
        return getHolder();
    }

    public void setEGLContextClientVersion(int version) {
        viewManager.setEGLContextClientVersion(version);
    }

    public void setEGLConfigChooser(GLViewManager.EGLConfigChooser configChooser) {
        viewManager.setEGLConfigChooser(configChooser);
    }

    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize,
                                    int alphaSize, int depthSize, int stencilSize) {
        viewManager.setEGLConfigChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize);
    }

    /**
     * Only stores the renderer; startGLThread starts it.
     */
    public void setRenderer(GLViewManager.Renderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Starts the GL thread with the renderer. False when there is no renderer or the thread was
     * started already.
     */
    public boolean startGLThread() {
        if (renderer == null || glThreadStarted) {
            return false;
        }
        // The flag is set before the manager's setRenderer call, so a second startGLThread returns
        // false even if the first one throws there.
        glThreadStarted = true;
        viewManager.setRenderer(renderer);
        return true;
    }

    public void setRenderMode(int renderMode) {
        viewManager.setRenderMode(renderMode);
    }

    public void queueEvent(Runnable r) {
        viewManager.queueEvent(r);
    }

    public void queueEndEvent(Runnable r) {
        viewManager.queueEndEvent(r);
    }

    public void dumpQueueEvent() {
        viewManager.dumpQueueEvent();
    }

    public void onResume() {
        viewManager.onResume();
    }

    public void onPause() {
        viewManager.onPause();
    }

    public void setSwapEnable(boolean swapEnable) {
        viewManager.setSwapEnable(swapEnable);
    }

    public void interrupteGLThread() {
        viewManager.interrupteGLThread();
    }

    public void requestExitAndWait() {
        viewManager.requestExitAndWait();
    }

    public void setGLThreadExitCallback(Runnable glThreadExitCallback) {
        viewManager.setGLThreadExitCallback(glThreadExitCallback);
    }

    public void setDetachedFromWindowCallback(Runnable detachedFromWindowCallback) {
        viewManager.setDetachedFromWindowCallback(detachedFromWindowCallback);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The manager learns of the attach only after the view itself is attached.
        viewManager.onAttachedToWindow();
    }

    /**
     * The detached callback runs before the GL thread is told to exit.
     */
    @Override
    protected void onDetachedFromWindow() {
        viewManager.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }
}
