/*
 * Turns TextureView callbacks into GLViewManager surface lifecycle calls. The manager is created
 * in init, and it gets this view's SurfaceTexture as its native window through onGetNativeWindow.
 * Availability, size changes, layout changes and destruction of the texture each map to
 * surfaceCreated, surfaceChanged or surfaceDestroyed. The EGL and renderer setters, pause, resume
 * and queueEvent pass straight to the manager. Work for the renderer goes through postToRender to
 * the current EventPoster, which by default calls queueEvent and so lands in the manager's queue.
 */
package com.yy.webgame.runtime.none;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import org.cocos2dx.lib.js.GLViewManager;

/**
 * TextureView-based GameView. The SurfaceTexture callbacks drive the GLViewManager surface
 * lifecycle, and the manager runs the renderer.
 */
public class GLTextureViewBase extends TextureView implements TextureView.SurfaceTextureListener, View.OnLayoutChangeListener,
        GLViewManager.OnGetNativeWindowListener, GameView {
    /**
     * Set once in init from either constructor, so every method below can use it without a null
     * check.
     */
    public GLViewManager viewManager;
    public EventPoster eventPoster;
    /**
     * GLTextureViewBase constructor.
     */
    public GLTextureViewBase(final Context context) {
        super(context);
        init();
    }

    /**
     * GLTextureViewBase constructor.
     */
    public GLTextureViewBase(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Setup for GLTextureViewBase.
     */
    private void init() {
        viewManager = new GLViewManager() ;
        // The listener is registered before the surface listener, so the manager can already ask
        // for the native window when the first texture callback arrives.
        viewManager.setOnGetNativeWindowListener(this);
        setSurfaceTextureListener(this);
        eventPoster = new EventPoster() {
            @Override
            public void post(Runnable r) {
                // Calls queueEvent on the outer view, so an override of queueEvent in a subclass
                // also receives posted runnables.
                GLTextureViewBase.this.queueEvent(r);
            }
        };
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        // TextureView gives no size-changed callback for the first size, so created and changed
        // are both reported here.
        viewManager.surfaceCreated();
        viewManager.surfaceChanged(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
        viewManager.surfaceChanged(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
        viewManager.surfaceDestroyed();
        // Returning true lets TextureView release the SurfaceTexture itself once this returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
        // A render is requested on every frame update of the texture.
        viewManager.requestRender();
    }

    @Override
    public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom,
                               final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        // The size comes from the new bounds. For example, left 100 and right 740 give a width of
        // 640.
        viewManager.surfaceChanged(right - left, bottom - top);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The manager is attached after the base view has attached, and onDetachedFromWindow
        // detaches it before the base view, so the manager's lifetime sits inside the view's.
        viewManager.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        viewManager.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    public Object onGetNativeWindow() {
        // getSurfaceTexture returns null until onSurfaceTextureAvailable has run.
        return this.getSurfaceTexture();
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
        // This overload gives the manager bit sizes for the color, depth and stencil channels
        // instead of a chooser object.
        viewManager.setEGLConfigChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize);
    }

    @Override
    public void setEGLContextClientVersion(int version) {
        viewManager.setEGLContextClientVersion(version);
    }

    @Override
    public void setEGLContextFactory(GLViewManager.EGLContextFactory factory) {
        viewManager.setEGLContextFactory(factory);
    }

    @Override
    public void setPreserveEGLContextOnPause(boolean preserveOnPause) {
        viewManager.setPreserveEGLContextOnPause(preserveOnPause);
    }

    /**
     * Cocos2dxTextureView stores its renderer in a field before calling this, because its input
     * handlers read that field.
     */
    public void setRenderer(GLViewManager.Renderer renderer) {
        viewManager.setRenderer(renderer);
    }

    @Override
    public void onPause() {
        // Only the manager is paused here. Cocos2dxTextureView adds the renderer pause and the
        // render mode switch around this call.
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
        // Both values reach TextureView.setOpaque, so unlike the SurfaceView variant, passing true
        // also takes effect.
        setOpaque(isOpaque);
    }

    @Override
    public void setSeparateThread(boolean separateThread) {
        viewManager.setSeparateThread(separateThread);
    }

    @Override
    public void setEventPoster(EventPoster eventPoster) {
        // Only later postToRender calls use the new poster. Runnables already posted stay where
        // they were sent.
        this.eventPoster = eventPoster;
    }

    @Override
    public void releaseEventQueue() {

    }

    public void postToRender(Runnable r) {
        // eventPoster is set in init and can only be replaced through setEventPoster.
        eventPoster.post(r);
    }
}
