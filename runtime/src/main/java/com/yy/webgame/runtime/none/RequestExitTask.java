/*
 * Runs on the GL thread for requestExit: it releases the engine there through onGLThreadExit, then
 * queues a RequestExitUiTask so the UI-side teardown follows the engine release.
 */
package com.yy.webgame.runtime.none;

import org.cocos2dx.lib.Log;
import org.cocos2dx.lib.js.Cocos2dxHelper;

public class RequestExitTask implements Runnable {
    public final int instanceCount;
    public final Runnable exitCallback;
    public final GameLauncher2 launcher;

    public RequestExitTask(GameLauncher2 launcher, int instanceCount, Runnable exitCallback) {
        this.launcher = launcher;
        this.instanceCount = instanceCount;
        this.exitCallback = exitCallback;
    }

    @Override
    public void run() {
        Log.i(GameLauncher2.TAG, "requestExit in GL thread begin");
        GameLauncher2.onGLThreadExit(this.launcher);
        Cocos2dxHelper.runOnUiThread(new RequestExitUiTask(this));
    }
}
