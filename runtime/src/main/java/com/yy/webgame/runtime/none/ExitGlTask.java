/*
 * Runs on the GL thread as the second step of requestExit. It releases the engine there, then
 * posts ExitUiTask to the UI thread carrying the launcher, the pre-teardown instance count and the
 * completion runnable.
 */
package com.yy.webgame.runtime.none;

import org.cocos2dx.lib.Log;
import org.cocos2dx.lib.js.Cocos2dxHelper;

public class ExitGlTask implements Runnable {
    public final int jsInstanceCount;
    public final Runnable runnable;
    public final ARGameLauncher launcher;

    public ExitGlTask(ARGameLauncher launcher, int jsInstanceCount, Runnable runnable) {
        this.launcher = launcher;
        this.jsInstanceCount = jsInstanceCount;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        Log.i(ARGameLauncher.LOG_TAG, "requestExit in GL thread begin");
        launcher.releaseEngine();
        // The UI step is posted only after releaseEngine returns, so ending the game follows
        // engine release.
        Cocos2dxHelper.runOnUiThread(new ExitUiTask(this));
    }
}
