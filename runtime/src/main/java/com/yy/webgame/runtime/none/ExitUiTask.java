/*
 * Final UI-thread step of requestExit, queued by ExitGlTask once the engine is released. It ends
 * the game and removes helper data for the launcher ID, then reports onExitGameSuccess if a
 * callback is still set. It then runs the runnable given to requestExit and detaches the view and
 * callback from the launcher.
 */
package com.yy.webgame.runtime.none;

import org.cocos2dx.lib.Cocos2dxUtils;
import org.cocos2dx.lib.Log;
import org.cocos2dx.lib.js.Cocos2dxHelper;

public class ExitUiTask implements Runnable {
    public final ExitGlTask exitGlTask;

    public ExitUiTask(ExitGlTask exitGlTask) {
        this.exitGlTask = exitGlTask;
    }

    @Override
    public void run() {
        Log.i(ARGameLauncher.LOG_TAG, "requestExit run on UI thread begin!");
        Cocos2dxHelper.endGame(exitGlTask.launcher.mLauncherID);
        Cocos2dxHelper.removeHelperData(exitGlTask.launcher.mLauncherID);
        if (exitGlTask.launcher.getCocos2dxLauncherCallback() != null) {
            Log.i(ARGameLauncher.LOG_TAG, "Before invoking onExitGameSuccess, js-instance: "
                    + exitGlTask.jsInstanceCount);
            exitGlTask.launcher.getCocos2dxLauncherCallback().onExitGameSuccess();
        } else {
            Log.e(ARGameLauncher.LOG_TAG, "mLauncherCallback is null, js-instance: "
                    + exitGlTask.jsInstanceCount);
        }
        Log.i(ARGameLauncher.LOG_TAG, "requestExit run on UI thread end!");
        // The runnable from requestExit must not be null, or this throws after the success
        // callback has already fired.
        exitGlTask.runnable.run();
        Cocos2dxUtils.pauseStrictMode();
        exitGlTask.launcher.gameView = null;
        // Cleared last, so onExitGameSuccess above is the final callback this launcher sends.
        exitGlTask.launcher.setCocos2dxLauncherCallback(null);
    }
}
