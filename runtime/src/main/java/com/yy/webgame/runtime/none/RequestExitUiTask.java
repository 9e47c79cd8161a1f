/*
 * Finishes requestExit on the UI thread after RequestExitTask has released the engine. It stops
 * the render thread, ends the game, drops this launcher's helper data, reports onExitGameSuccess,
 * runs the caller's exit callback, and then clears the launcher's game view, render host and
 * callback.
 */
package com.yy.webgame.runtime.none;

import org.cocos2dx.lib.Cocos2dxUtils;
import org.cocos2dx.lib.Log;
import org.cocos2dx.lib.js.Cocos2dxHelper;

public class RequestExitUiTask implements Runnable {
    public final RequestExitTask task;

    public RequestExitUiTask(RequestExitTask requestExitTask) {
        this.task = requestExitTask;
    }

    @Override
    public void run() {
        Log.i(GameLauncher2.TAG, "requestExit run on UI thread begin!");
        if (GameLauncher2.getGlViewOf(this.task.launcher) != null) {
            // We need to quit gl rendering thread after engine's destroy
            GameLauncher2.getGlViewOf(this.task.launcher).getGameView().stopRenderThread();
        }
        Cocos2dxHelper.endGame(GameLauncher2.getLauncherIdOf(this.task.launcher));
        Cocos2dxHelper.removeHelperData(GameLauncher2.getLauncherIdOf(this.task.launcher));
        if (GameLauncher2.getLauncherCallback(this.task.launcher) != null) {
            Log.i(GameLauncher2.TAG, "Before invoking onExitGameSuccess, js-instance: " + this.task.instanceCount);
            GameLauncher2.getLauncherCallback(this.task.launcher).onExitGameSuccess();
        } else {
            Log.e(GameLauncher2.TAG, "mLauncherCallback is null, js-instance: " + this.task.instanceCount);
        }
        Log.i(GameLauncher2.TAG, "requestExit run on UI thread end!");
        // The caller's exit callback runs after the success report but before the launcher fields
        // are cleared, so it can still read them.
        this.task.exitCallback.run();
        Cocos2dxUtils.pauseStrictMode();
        GameLauncher2.setGameView(this.task.launcher, null);
        GameLauncher2.setGlViewOf(this.task.launcher, null);
        GameLauncher2.setLauncherCallback(this.task.launcher, null);
    }
}
