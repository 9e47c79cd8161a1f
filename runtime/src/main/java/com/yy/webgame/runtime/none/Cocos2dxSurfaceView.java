/*
 * Connects an Android SurfaceView to a GLViewManager, which does the GL work for this view.
 * Surface create, change and destroy callbacks, window attach and detach, and every GameView
 * setting are passed on to the manager. The view registers itself as the manager's native-window
 * source and hands back its own SurfaceHolder. Runnables sent through postToRender go to the
 * current EventPoster. By default that poster feeds queueEvent and so the manager's queue, and
 * setEventPoster can replace it.
 */
package com.yy.webgame.runtime.none;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.cocos2dx.lib.js.GLViewManager;

public class Cocos2dxSurfaceView extends SurfaceView implements SurfaceHolder.Callback, GLViewManager.OnGetNativeWindowListener, GameView {
    /**
     * Created in init from both constructors; every GL setting, lifecycle call and queued event in
     * this view goes through this one manager.
     */
    public GLViewManager viewManager;
    /**
     * The default poster set in init is replaced by setEventPoster; postToRender always uses
     * whichever poster is current.
     */
    public EventPoster eventPoster;

    public Cocos2dxSurfaceView(Context context) {
        super(context);
        init();
    }

    public Cocos2dxSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The manager is built before the holder callback is added, so any surface callback that
     * arrives finds a manager to forward to.
     */
    private void init() {
        viewManager = new GLViewManager() ;
        viewManager.setOnGetNativeWindowListener(this);
        getHolder().addCallback(this);
        // The default poster routes Runnables into queueEvent, which hands them to
        // viewManager.queueEvent.
        eventPoster = new EventPoster() {
            @Override
            public void post(Runnable r) {
                Cocos2dxSurfaceView.this.queueEvent(r);
            }
        };
    }

    public void surfaceCreated(SurfaceHolder holder) {
        viewManager.surfaceCreated();
    }

    /**
     * The pixel format is not forwarded; the manager receives only the new width and height.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        viewManager.surfaceChanged(w, h);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        viewManager.surfaceDestroyed();
    }

    public void requestRedraw() {
        viewManager.surfaceRedrawNeeded();
    }

    @Override
    public void setEventPoster(EventPoster eventPoster) {
        this.eventPoster = eventPoster;
    }

    public void postToRender(Runnable r) {
        eventPoster.post(r);
    }
    @Override
    public void onAttachedToWindow() {
        // On attach the base view runs first and the manager is told afterwards;
        // onDetachedFromWindow uses the reverse order and notifies the manager before the base
        // detaches.
        super.onAttachedToWindow();
        viewManager.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        viewManager.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    public Object onGetNativeWindow() {
        // The manager receives the SurfaceHolder itself, not a Surface taken from it.
        return this.getHolder();
    }

    @Override
    public void setDetachedFromWindowCallback(Runnable detachedFromWindowCallback) {
        viewManager.setDetachedFromWindowCallback(detachedFromWindowCallback);
    }

    @Override
    public void setRenderMode(int renderMode) {
        viewManager.setRenderMode(renderMode);
    }

    @Override
    public void setGLThreadExitCallback(Runnable glThreadExitCallback) {
        viewManager.setGLThreadExitCallback(glThreadExitCallback);
    }

    @Override
    public void stopRenderThread() {
        viewManager.requestExitAndWait();
    }

    @Override
    public void setEGLConfigChooser(GLViewManager.EGLConfigChooser configChooser) {
        viewManager.setEGLConfigChooser(configChooser);
    }

    @Override
    public void setEGLConfigBits(int redSize, int greenSize, int blueSize,
                                 int alphaSize, int depthSize, int stencilSize) {
        // The six bit sizes go to the manager's per-channel overload of setEGLConfigChooser in
        // red, green, blue, alpha, depth, stencil order.
        viewManager.setEGLConfigChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize);
    }

    @Override
    public void setEGLContextFactory(GLViewManager.EGLContextFactory factory) {
        viewManager.setEGLContextFactory(factory);
    }

    @Override
    public void setEGLContextClientVersion(int version) {
        viewManager.setEGLContextClientVersion(version);
    }

    @Override
    public void setPreserveEGLContextOnPause(boolean preserveOnPause) {
        viewManager.setPreserveEGLContextOnPause(preserveOnPause);
    }

    @Override
    public void setRenderer(GLViewManager.Renderer renderer) {
        viewManager.setRenderer(renderer);
    }

    @Override
    public void onPause() {
        viewManager.onPause();
    }

    @Override
    public void onResume() {
        viewManager.onResume();
    }

    @Override
    public void queueEvent(Runnable runnable) {
        viewManager.queueEvent(runnable);
    }

    @Override
    public void setGLViewOpaque(boolean isOpaque) {
        // Only a false argument changes anything: the holder switches to a translucent format and
        // the surface is placed on top of the window's Z order. Passing true leaves the format and
        // Z order as they already are.
        if (!isOpaque) {
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
            setZOrderOnTop(true);
        }
    }

    @Override
    public void setSeparateThread(boolean separateThread) {
        viewManager.setSeparateThread(separateThread);
    }

    @Override
    public void releaseEventQueue() {
        // The check covers the case where the public viewManager field has been cleared from
        // outside; otherwise init has always set it.
        if (viewManager != null) {
            viewManager.dumpQueueEvent();
        }
    }

}
