package org.cocos2dx.lib.js;

/**
 * The Java side of the engine's 2D canvas. Only its engine-teardown release is used from Java.
 */
public class CanvasRenderingContext2DImpl {
    /**
     * Called from releaseEngine on the GL thread, once per game exit. The Java side holds no
     * process-wide canvas state to release.
     */
    public static void releaseAll() {
    }
}
