package org.cocos2dx.lib.lua;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Log;
import org.cocos2dx.lib.js.GLViewManager;

/**
 * Runs the Lua engine on the GL thread: init once the surface exists, then one frame per draw.
 * Input and lifecycle reach it through queueEvent. The engine answers the init with
 * Cocos2dxLuaLauncher.initNativeCallback.
 */
public class Cocos2dxRenderer implements GLViewManager.Renderer {

    public static final String TAG = "Cocos2dxRenderer";

    private int screenWidth;
    private int screenHeight;
    private boolean nativeInitCompleted = false;

    private static native void nativeInit(int width, int height);
    private static native void nativeRender();
    private static native void nativeOnSurfaceChanged(int width, int height);
    private static native void nativeOnPause();
    private static native void nativeOnResume();
    private static native void nativeTouchesBegin(int id, float x, float y);
    private static native void nativeTouchesEnd(int id, float x, float y);
    private static native void nativeTouchesMove(int[] ids, float[] xs, float[] ys);
    private static native void nativeTouchesCancel(int[] ids, float[] xs, float[] ys);
    private static native boolean nativeKeyEvent(int keyCode, boolean isPressed);
    private static native void nativeInsertText(String text);
    private static native void nativeDeleteBackward();
    private static native String nativeGetContentText();
    /**
     * Releases the engine. Called on the GL thread.
     */
    public static native void nativeClear();

    public Cocos2dxRenderer() {
    }

    /**
     * The view's size, given to the engine's init. Called on the UI thread, before the surface
     * exists.
     */
    public void setScreenWidthAndHeight(int surfaceWidth, int surfaceHeight) {
        screenWidth = surfaceWidth;
        screenHeight = surfaceHeight;
    }

    /**
     * The engine is started once; a context made again after that does not start it again.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (!nativeInitCompleted) {
            Log.i(TAG, "nativeInit, w: " + screenWidth + " h: " + screenHeight);
            nativeInit(screenWidth, screenHeight);
            nativeInitCompleted = true;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeOnSurfaceChanged(width, height);
    }

    /**
     * Always true: the queued runnables check the engine state themselves, and the clear queued
     * on exit must run even before the engine started.
     */
    @Override
    public boolean canHandleEvent() {
        return true;
    }

    @Override
    public void onDrawFrame(GL10 gl, GLViewManager.OnSwapBufferListener listener) {
        nativeRender();
        listener.onSwapBuffer();
    }

    public void handleActionDown(int id, float x, float y) {
        nativeTouchesBegin(id, x, y);
    }

    public void handleActionUp(int id, float x, float y) {
        nativeTouchesEnd(id, x, y);
    }

    public void handleActionMove(int[] ids, float[] xs, float[] ys) {
        nativeTouchesMove(ids, xs, ys);
    }

    public void handleActionCancel(int[] ids, float[] xs, float[] ys) {
        nativeTouchesCancel(ids, xs, ys);
    }

    public void handleKeyDown(int keyCode) {
        nativeKeyEvent(keyCode, true);
    }

    public void handleKeyUp(int keyCode) {
        nativeKeyEvent(keyCode, false);
    }

    public void handleOnPause() {
        nativeOnPause();
    }

    public void handleOnResume() {
        nativeOnResume();
    }

    public void handleInsertText(String text) {
        nativeInsertText(text);
    }

    public void handleDeleteBackward() {
        nativeDeleteBackward();
    }

    public String getContentText() {
        return nativeGetContentText();
    }
}
