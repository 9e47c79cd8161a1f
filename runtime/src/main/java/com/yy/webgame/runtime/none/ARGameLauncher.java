/*
 * Runs an AR game on the engine through the ICocos2dxLauncher interface, passing mLauncherID to
 * Cocos2dxHelper on every call. init reads the config map, fills in defaults, checks the required
 * paths and hands everything to Cocos2dxHelper, then inflates the game view and registers the
 * audio focus, battery, edit box and debug listeners; startGame only records the game path.
 * Teardown takes one of two paths, and the exitRequested and destroyCalled flags let only the
 * first one begun proceed. requestExit hands work to ExitGlTask on the GL thread and then to
 * ExitUiTask on the UI thread, while onDestroy blocks until the AR renderer reports it is
 * destroyed. Once either flag is set, network, socket, HTTP and download notifications are dropped
 * instead of queued. DebugOverlay and StatsUpdateTask draw an optional stats panel inside the game
 * view.
 */
package com.yy.webgame.runtime.none;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.webgame.ar.ARGameRenderer;
import com.yy.webgame.runtime.GameLauncherConstants;
import com.yy.yyrt.lib.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxUtils;
import org.cocos2dx.lib.ICocos2dxLauncher;
import org.cocos2dx.lib.ICocos2dxLauncherCallback;
import org.cocos2dx.lib.Log;
import org.cocos2dx.lib.js.CanvasRenderingContext2DImpl;
import org.cocos2dx.lib.js.Cocos2dxAudioFocusManager;
import org.cocos2dx.lib.js.Cocos2dxEditBox;
import org.cocos2dx.lib.js.Cocos2dxHelper;
import org.cocos2dx.lib.js.UDPSocketHelper;
import org.cocos2dx.lib.js.ar.RendererLogic;

/**
 * Until init assigns mLauncherID, every method here addresses launcher ID 0, the field's initial
 * value.
 */
public class ARGameLauncher implements ICocos2dxLauncher {
    public static final String LOG_TAG = "Cocos2dxARLauncher";

    /**
     * Inflated by init and returned by getGameView; it holds the edit box and the debug panel, and
     * is set to null by onDestroy or ExitUiTask.
     */
    public ViewGroup gameView = null;

    /**
     * Looks up the renderer singleton on every call instead of caching it, so it returns null
     * whenever no ARGameRenderer instance exists; callers fetch it again rather than keep the
     * result.
     */
    public RendererLogic getRendererLogic() {
        if (ARGameRenderer.getInstance() != null) {
            return ARGameRenderer.getInstance().getRendererLogic();
        }
        return null;
    }

    /**
     * Created only when the config sets separateThread to true, so getSubThreadHelper returns null
     * otherwise.
     */
    public LogicThreadQueue subThreadHelper;

    /**
     * Set by requestExit and by onDestroy respectively; neither flag is ever cleared, so this
     * instance cannot be started again once teardown has begun.
     */
    public boolean exitRequested = false;
    public boolean destroyCalled = false;

    /**
     * Called by ExitGlTask on the GL thread: it reports a statistic event, destroys the renderer
     * logic if present, closes this launcher's UDP sockets and releases canvas contexts through
     * releaseAll, which takes no launcher ID. Elapsed time is nanoseconds divided by 1,000,000
     * using integer division, so 12,700,000 ns logs as 12 ms.
     */
    void releaseEngine() {
        String memoryInfo = Cocos2dxHelper.getAvailableMemory(mLauncherID);
        Log.i(LOG_TAG, "[memory] releaseEngine: available memory: " + memoryInfo);
        long startTime = System.nanoTime();
        // The JSON is built by string concatenation, giving for example
        // {"function_Id":"6","event_time":"<current millis>"}.
        String statisticEvent = "{\"function_Id\":\"6\",\"event_time\":\"" + System.currentTimeMillis() + "\"}";
        if (mLauncherCallback != null) {
            mLauncherCallback.onStatisticEvent(Cocos2dxHelper.sGameStatisticsId, statisticEvent);
        }
        if (getRendererLogic() != null) {
            getRendererLogic().onDestroy();
        }
        UDPSocketHelper.closeAllUDPSockets(mLauncherID);
        CanvasRenderingContext2DImpl.releaseAll();
        long elapsedMs = (System.nanoTime() - startTime) / 1000000L;
        Log.i(LOG_TAG, "Destroying engine wastes: " + elapsedMs + "ms, js-instance: " + Cocos2dxHelper.getJsInstanceCount());
    }

    /**
     * The init counter is bumped at once on the calling thread, but the callback is read only when
     * the runnable runs on the UI thread, so a callback cleared in between receives nothing.
     */
    private void reportStartFailure(final int errorCode, final String errMsg) {
        Cocos2dxHelper.incrementCocosInitCount();
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLauncherCallback != null) {
                    mLauncherCallback.onStartGameFailure(errorCode, errMsg);
                }
            }
        });
    }

    /**
     * After notifying, it clears mLauncherCallback, so no later success or error callback from
     * this instance reaches the host unless a callback is set again.
     */
    private void reportExitFailure(final int errorCode, final String errMsg) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLauncherCallback != null) {
                    mLauncherCallback.onExitGameFailure(errorCode, errMsg);
                    mLauncherCallback = null;
                }
            }
        });
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Returns false without any callback when activity is null. It returns false and reports
     * ERROR_INVALID_CONFIG_OBJECT when a required path is empty. configObj must not be null,
     * because the first get would throw.
     */
    @Override
    public boolean init(int launcherID, Activity activity, Map<String, Object> configObj) {
        Log.i(LOG_TAG, "Cocos2dxARLauncher init, launcherID: " + launcherID);
        if (activity == null) {
            return false;
        }
        mLauncherID = launcherID;
        // Fixed name that is not read from the config.
        String sharedDir = "runtime_shared";
        String sharedWritableDir = (String) configObj.get("sharedWritableDir");
        String gameUrl = (String) configObj.get("gameUrl");
        String gamePath = (String) configObj.get("gamePath");
        String gameCacheDir = (String) configObj.get("gameCacheDir");
        String gameWritablePath = (String) configObj.get("gameWritablePath");
        // Each optional flag is cast to Boolean, so a value of another type throws
        // ClassCastException; an absent key gives null and takes the default written below it.
        Boolean fixLuaWebSocket = (Boolean) configObj.get("fixLuaWebSocket");
        if (fixLuaWebSocket == null) {
            fixLuaWebSocket = true;
        }
        Boolean transparentGLSurfaceView = (Boolean) configObj.get("transparentGLSurfaceView");
        if (transparentGLSurfaceView == null) {
            transparentGLSurfaceView = false;
        }
        Boolean useTextureView = (Boolean) configObj.get("useTextureView");
        if (useTextureView == null) {
            useTextureView = false;
        }
        Boolean useAudioFocusNullable = (Boolean) configObj.get("useAudioFocus");
        if (useAudioFocusNullable == null) {
            useAudioFocusNullable = true; // 默认向系统申请焦点
        }
        // Stored on the instance so that onResume, onPause, onDestroy and requestExit all follow
        // the same choice.
        useAudioFocus = useAudioFocusNullable; // 将可空类型拆箱为基本类型
        Boolean useWebAudio = (Boolean) configObj.get("useWebAudio");
        if (useWebAudio == null) {
            useWebAudio = false;
        }

        // The (int) cast of an Object needs an Integer: a Long or Double value throws, and a key
        // present with a null value throws on unboxing. An absent key leaves -1.
        int logLevel = -1;
        if (configObj.containsKey("logLevel")) {
            logLevel = (int) configObj.get("logLevel");
        }

        Boolean separateThread = (Boolean) configObj.get("separateThread");
        if (separateThread == null) {
            separateThread = false;
        }
        Boolean enableThreadInspector = (Boolean) configObj.get("enableThreadInspector");
        if (enableThreadInspector == null) {
            enableThreadInspector = false;
        }
        Boolean isOpenDebugView = (Boolean) configObj.get("isOpenDebugView");
        if (isOpenDebugView == null) {
            isOpenDebugView = false;
        }
        Boolean localStorageInSubThread = (Boolean) configObj.get("localStorageInSubThread");
        if (localStorageInSubThread == null) {
            localStorageInSubThread = true;
        }
        // A separate logic thread overrides this flag: separateThread=true with
        // localStorageInSubThread absent (default true) ends up false.
        if (separateThread && localStorageInSubThread) {
            localStorageInSubThread = false;
        }

        Boolean asyncDestroySLObject = (Boolean) configObj.get("asyncDestroySLObject");
        if (asyncDestroySLObject == null) {
            asyncDestroySLObject = true;
        }

        Boolean asyncWriteV8Bytecode = (Boolean) configObj.get("asyncWriteV8Bytecode");
        if (asyncWriteV8Bytecode == null) {
            asyncWriteV8Bytecode = true;
        }

        // This is the inverse of fixLuaWebSocket, which defaults to true, so the debugger stays
        // off unless the config sets fixLuaWebSocket to false.
        boolean enableLuaDebugger = !fixLuaWebSocket;

        int gameMode = -1;
        if (configObj.containsKey("gameMode")) {
            // Reading through Number accepts Integer, Long or Double; intValue truncates, so 2.9
            // becomes 2.
            gameMode = ((Number) configObj.get("gameMode")).intValue();
        }
        // Only these four strings are required, and TextUtils.isEmpty treats null and "" alike.
        // gamePath is only logged here; startGame validates it.
        if (TextUtils.isEmpty(sharedWritableDir) ||
                TextUtils.isEmpty(gameUrl) ||
                TextUtils.isEmpty(gameCacheDir) ||
                TextUtils.isEmpty(gameWritablePath)) {
            Log.e(LOG_TAG, "Invalid config object: "
                    + "sharedDir: " + sharedDir
                    + ", sharedWritableDir: " + sharedWritableDir
                    + ", gameUrl: " + gameUrl
                    + ", gamePath: " + gamePath
                    + ", gameCacheDir: " + gameCacheDir
                    + ", gameWritablePath: " + gameWritablePath
                    + ", gameMode: " + gameMode);
            // Reports through whatever callback is already set; init itself never sets one, so the
            // host must call setCocos2dxLauncherCallback first to hear about this failure.
            this.reportStartFailure(GameLauncherConstants.ERROR_INVALID_CONFIG_OBJECT, "Invalid config object");
            return false;
        }
        // Arguments are positional, so their order must match the parameters of initOnUiThread;
        // the trailing true is a fixed argument.
        Cocos2dxHelper.initOnUiThread(
                launcherID, activity, this,
                sharedDir, sharedWritableDir,
                gameUrl, gamePath, gameCacheDir,
                gameWritablePath, enableLuaDebugger,
                gameMode, transparentGLSurfaceView, logLevel,
                useWebAudio,
                separateThread,
                enableThreadInspector,

                isOpenDebugView,

                localStorageInSubThread,
                asyncDestroySLObject,
                asyncWriteV8Bytecode,

                true
                );
        Cocos2dxHelper.registerBatteryLevelReceiver(activity);
        // 添加此行代码可以使用音量键控制音乐播放的声音而不是系统播放的声音(铃声)
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Inflated without a parent view; getGameView hands it out.
        gameView = (ViewGroup) activity.getLayoutInflater()
                .inflate(R.layout.cc_game_view_layout, null);

        // useTextureView only changes the log message; no view type is chosen here.
        if (useTextureView) {
            Log.i(LOG_TAG, "not support GLTextureView in ARGame");
        } else {
            Log.i(LOG_TAG, "use GLSurfaceView");
        }

        if (separateThread) {
            subThreadHelper = new LogicThreadQueue();
        }

        // The edit box instance is not kept here; it receives the launcher ID and gameView.
        new Cocos2dxEditBox(mLauncherID, gameView);

        // Paired with the unregister calls in onPause, onDestroy and requestExit; onResume
        // registers again.
        if (useAudioFocus) {
            Cocos2dxAudioFocusManager.registerAudioFocusListener(mLauncherID, activity);
        }

        // Must come after mLauncherID is assigned, because DebugOverlay copies the ID when it is
        // constructed.
        Cocos2dxHelper.setOnGameInfoUpdatedListener(mLauncherID, new DebugOverlay(this));
        ARGameRenderer.setGameLauncherID(mLauncherID);
        return true;
    }

    /**
     * Only checks and stores gamePath in this launcher's helper data and marks start as invoked.
     * An empty path reports ERROR_INVALID_CONFIG_OBJECT, the same code as init.
     */
    @Override
    public void startGame(Activity activity, Map<String, Object> configObj) {
        String gamePath = (String) configObj.get("gamePath");
        if (TextUtils.isEmpty(gamePath)) {
            Log.e(LOG_TAG, "Invalid config object: gamePath + :" + gamePath);
            this.reportStartFailure(GameLauncherConstants.ERROR_INVALID_CONFIG_OBJECT, "Invalid config object");
            return;
        }
        Cocos2dxHelper.getHelperData(mLauncherID).setGamePath(gamePath);
        Cocos2dxHelper.markStartGameInvoked(mLauncherID);
    }


    /**
     * Returns null unless init ran with separateThread=true.
     */
    public LogicThreadQueue getSubThreadHelper() {
        return subThreadHelper;
    }

    //////////////////////////////
    // [IMPL] lifecycle
    //////////////////////////////

    @Override
    public ICocos2dxLauncherCallback getCocos2dxLauncherCallback() {
        return mLauncherCallback;
    }

    @Override
    public void setCocos2dxLauncherCallback(ICocos2dxLauncherCallback cb) {
        mLauncherCallback = cb;
    }

    /**
     * Registers audio focus again on every resume, matching the unregister in onPause.
     */
    @Override
    public void onResume() {
        Log.i(LOG_TAG, "onResume");
        Activity activity = Cocos2dxHelper.getActivity(mLauncherID);
        if (useAudioFocus) {
            Cocos2dxAudioFocusManager.registerAudioFocusListener(mLauncherID, activity);
        }
        Cocos2dxHelper.resumeAccelerometer(mLauncherID);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i(LOG_TAG, "onWindowFocusChanged() mHasFocus=" + hasFocus);
    }

    @Override
    public void onPause() {
        Log.i(LOG_TAG, "onPause");
        Activity activity = Cocos2dxHelper.getActivity(mLauncherID);
        if (useAudioFocus) {
            Cocos2dxAudioFocusManager.unregisterAudioFocusListener(mLauncherID, activity);
        }
        Cocos2dxHelper.pauseAccelerometer(mLauncherID);
    }

    /**
     * Runs at most once, and not at all once requestExit has begun. It cancels handler messages,
     * removes the audio and battery listeners and queues the renderer destroy on the GL thread. It
     * then blocks the calling thread until the renderer finishes, ends the game, removes helper
     * data and reports onExitGameError instead of success.
     */
    @Override
    public void onDestroy() {
        Log.i(LOG_TAG, "onDestroy: start fail count: " + Cocos2dxHelper.getCocosInitCount());
        if (exitRequested) {
            return;
        }
        if (destroyCalled) {
            return;
        }
        destroyCalled = true;
        Log.i(LOG_TAG, "onDestroy begin ...");
        final Activity activity = Cocos2dxHelper.getActivity(mLauncherID);

        // handler exists only after the debug panel has been opened; clearing it stops pending
        // StatsUpdateTask reschedules.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (useAudioFocus) {
            Cocos2dxAudioFocusManager.unregisterAudioFocusListener(mLauncherID, activity);
        }

        Cocos2dxHelper.unregisterBatteryLevelReceiver(activity);

        if (ARGameRenderer.getInstance() != null) {
            // The destroy runs asynchronously on the GL thread, and the wait loop below keeps
            // endGame from running before it finishes.
            Cocos2dxHelper.runOnGLThread(mLauncherID, new Runnable() {
                @Override
                public void run() {
                    ARGameRenderer.getInstance().destroy();
                }
            });
        }

        // Wait until the renderer has finished destroying on the GL thread. The host's GL thread
        // may clear the renderer logic at any time, so it is read once per pass.
        RendererLogic rendererLogic;
        // Ends at once if there is no renderer logic. Otherwise it polls every 50 ms, so a destroy
        // that takes 200 ms costs about four passes.
        while ((rendererLogic = getRendererLogic()) != null && !rendererLogic.isDestroyed()) {
            try {
                Log.i(LOG_TAG, "Sleeping ...");
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.i(LOG_TAG, "After ARGameRenderer.destroy ...");

        // Runs only after the renderer is destroyed, then drops this launcher's helper data.
        Cocos2dxHelper.endGame(mLauncherID);
        Cocos2dxHelper.removeHelperData(mLauncherID);
        gameView = null;
        if (mLauncherCallback != null) {
            // This path reports EXIT_ERROR_DETACH_GAME_VIEW through onExitGameError, while
            // requestExit ends in onExitGameSuccess.
            mLauncherCallback.onExitGameError(GameLauncherConstants.EXIT_ERROR_DETACH_GAME_VIEW);
        } else {
            Log.e(LOG_TAG, "onDestroy: mLauncherCallback is null");
        }
        Cocos2dxUtils.pauseStrictMode();
        Log.i(LOG_TAG, "onDestroy end ...");
        // Cleared last, so the error above is the final callback from this instance.
        mLauncherCallback = null;
    }

    /**
     * Checks in order that the helper is initialized, that an activity exists and that no teardown
     * has begun; each failure goes through reportExitFailure, which also clears the callback.
     * exitRequested is set before any asynchronous work, so notifications stop and onDestroy
     * returns early. It returns without waiting; ExitUiTask later runs the runnable on the UI
     * thread.
     */
    @Override
    public void requestExit(final Runnable runnable) {
        Log.i(LOG_TAG, "requestExit begin: start fail count: "
                + Cocos2dxHelper.getCocosInitCount());
        if (!Cocos2dxHelper.isInitialized(mLauncherID)) {
            Log.w(LOG_TAG, "requestExit: Cocos2dxHelper.isInitialized: false");
            this.reportExitFailure(GameLauncherConstants.ERROR_NOT_INITIALIZED, "Cocos2dxHelper is not initialized");
            return;
        }
        final Activity activity = Cocos2dxHelper.getActivity(mLauncherID);
        if (activity == null) {
            Log.w(LOG_TAG, "requestExit: Cocos2dxHelper.getActivity(): null");
            this.reportExitFailure(GameLauncherConstants.ERROR_NULL_ACTIVITY, "Activity is null");
            return;
        }
        if (exitRequested || destroyCalled) {
            Log.w(LOG_TAG, "requestExit: mWasRequestExit: " +
                    exitRequested + ", mWasOnDestroyCalled: " + destroyCalled);
            this.reportExitFailure(GameLauncherConstants.ERROR_ALREADY_EXITED, "GameLauncher has already exited!");
            return;
        }
        exitRequested = true;
        Log.i(LOG_TAG, "requestExit: activity: " + activity);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (useAudioFocus) {
            Cocos2dxAudioFocusManager.unregisterAudioFocusListener(mLauncherID, activity);
        }

        Cocos2dxHelper.unregisterBatteryLevelReceiver(activity);
        // Captured before teardown so that ExitUiTask can log the count as it stood at the
        // request.
        final int jsInstanceCount = Cocos2dxHelper.getJsInstanceCount();
        Log.i(LOG_TAG, "requestExit before runOnGLThread");
        Cocos2dxHelper.runOnGLThread(mLauncherID, new ExitGlTask(this, jsInstanceCount, runnable));
        Log.i(LOG_TAG, "requestExit: " + this + ", js-instance: " + jsInstanceCount);
    }

    //////////////////////////////
    // [IMPL] view
    //////////////////////////////

    @Override
    public View getGameView() {
        return gameView;
    }

    /**
     * The AR launcher exposes no surface view, so this logs an error and returns null.
     */
    @Override
    public View getSurfaceView() {
        Log.e(LOG_TAG, "Can not getSurfaceView on argame from engine");
        return null;
    }

    //////////////////////////////
    // [IMPL] JS<->Java APIs
    //////////////////////////////

    @Override
    public void sendMessage(String message, Map<String, Object> map, int key) {
        if (TextUtils.isEmpty(message) || (null == map)) {
            return;
        }
        Cocos2dxHelper.queueSendMessageToGame(mLauncherID, message, map, key);
    }

    @Override
    public void evalString(String js) {
        // null or empty script text is ignored.
        if (TextUtils.isEmpty(js)) {
            return;
        }
        Cocos2dxHelper.queueEvalString(mLauncherID, js);
    }

    @Override
    public void addGameResource(String gameResPath) {
        // An empty path is logged and ignored rather than queued.
        if (TextUtils.isEmpty(gameResPath)) {
            Log.e(LOG_TAG, "addGameResource : gameResPath is empty");
            return;
        }
        Cocos2dxHelper.queueAddGameResource(mLauncherID, gameResPath);
    }

    @Override
    public void runOnGLThread(Runnable runnable) {
        Log.i(LOG_TAG, "runOnGLThread");
        // Delegates with this launcher's ID.
        Cocos2dxHelper.runOnGLThread(mLauncherID, runnable);
    }

    //////////////////////////////
    // [IMPL] UDP
    //////////////////////////////

    @Override
    public void notifyReceiveDataFromNetProxy(String requestId, byte[] header, byte[] body) {
        // Data arriving after teardown has begun is discarded, so nothing is handed to an engine
        // that is being released.
        if (exitRequested || destroyCalled) {
            return;
        }
        Cocos2dxHelper.notifyReceiveDataFromNetProxy(mLauncherID, requestId, header, body);
    }

    //////////////////////////////
    // [IMPL] websocket
    //////////////////////////////

    @Override
    public void notifyWebSocketOnOpen(String url, int id) {
        // The same teardown guard applies to each WebSocket, HTTP and download notification below.
        if (exitRequested || destroyCalled) {
            return;
        }
        Cocos2dxHelper.queueWebSocketOnOpen(mLauncherID, url, id);
    }

    @Override
    public void notifyWebSocketOnStringMessage(String message, int id) {
        if (exitRequested || destroyCalled) {
            return;
        }
        Cocos2dxHelper.queueWebSocketOnStringMessage(mLauncherID, message, id);
    }

    @Override
    public void notifyWebSocketOnBinaryMessage(byte[] message, int id) {
        if (exitRequested || destroyCalled) {
            return;
        }
        Cocos2dxHelper.queueWebSocketOnBinaryMessage(mLauncherID, message, id);
    }

    @Override
    public void notifyWebSocketOnError(String errorInfo, int id) {
        if (exitRequested || destroyCalled) {
            return;
        }
        Cocos2dxHelper.queueWebSocketOnError(mLauncherID, errorInfo, id);
    }

    @Override
    public void notifyWebSocketOnClose(String message, int id) {
        if (exitRequested || destroyCalled) {
            return;
        }
        Cocos2dxHelper.queueWebSocketOnClose(mLauncherID, message, id);
    }

    @Override
    public void notifyHttpConnectionResponse(int requestId, String responseHeader, byte[] responseBody, int responseErrCode) {
        // Response data is dropped once exit or destroy has started.
        if (exitRequested || destroyCalled) {
            return;
        }
        Cocos2dxHelper.queueHttpConnectionResponse(mLauncherID, requestId, responseHeader, responseBody, responseErrCode);
    }

    @Override
    public void notifyHttpConnectionFailure(String url, int requestId) {
        if (exitRequested || destroyCalled) {
            return;
        }
        Cocos2dxHelper.queueHttpConnectionFailure(mLauncherID, url, requestId);
    }

    @Override
    public void notifyDownloadFileSuccess(String path, boolean isDeleted, int requestId) {
        // Download results arriving after teardown has begun are discarded like the other
        // notifications.
        if (exitRequested || destroyCalled) {
            return;
        }
        Cocos2dxHelper.queueDownloadFileSuccess(mLauncherID, path, isDeleted, requestId);
    }

    @Override
    public void notifyDownloadFileFailure(int requestId) {
        if (exitRequested || destroyCalled) {
            return;
        }
        Cocos2dxHelper.queueDownloadFileFailure(mLauncherID, requestId);
    }

    @Override
    public void notifyDownloadFileProgress(int requestID, int downloadTotal, int totalBytesExpected) {
        if (exitRequested || destroyCalled) {
            return;
        }
        Cocos2dxHelper.queueDownloadFileProgress(mLauncherID, requestID, downloadTotal, totalBytesExpected);
    }

    @Override
    public void notifyNotDownloadFileRequest(int requestId) {
        if (exitRequested || destroyCalled) {
            return;
        }
        Cocos2dxHelper.queueNotDownloadFileRequest(mLauncherID, requestId);
    }

    /////////////////////////////////
    // Fields
    ////////////////////////////////
    public int mLauncherID = 0;

    /**
     * Set by the host and read on the UI and GL threads; reportExitFailure, onDestroy and
     * ExitUiTask set it to null.
     */
    public ICocos2dxLauncherCallback mLauncherCallback;

    /**
     * true until init overwrites it from the config.
     */
    public boolean useAudioFocus = true;
    /**
     * Created lazily by DebugOverlay on the UI thread and used only to drive StatsUpdateTask; it
     * stays null if the debug view is never opened.
     */
    public Handler handler = null;
    /**
     * Receives game-info events and posts each one to the UI thread. onOpenDebugView builds the
     * panel once, and until then every update finds a null view and does nothing. The launcher is
     * held weakly, so the listener does not keep it alive.
     */
    public static class DebugOverlay implements Cocos2dxHelper.OnGameInfoUpdatedListener {
        public static final int TEXT_SIZE = 8;
        public static final int BACKGROUND_COLOR = Color.argb(128, 0, 0, 0);
        /**
         * Labels cycle through these six colors in creation order.
         */
        public static final int[] TEXT_COLORS = {
                Color.RED,
                Color.GREEN,
                Color.WHITE,
                Color.MAGENTA,
                Color.YELLOW,
                Color.CYAN
        };
        public WeakReference<ARGameLauncher> launcherRef;
        public int launcherId;
        public LinearLayout panel;
        public TextView fpsView;
        public TextView jsbView;
        public TextView glOptView;
        /**
         * One LayoutParams object is shared by every label; the constructor sets its left margin.
         */
        public LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        /**
         * Counts labels created so far, which selects each label's color.
         */
        public int colorIndex = 0;
        /**
         * Maps each info tag to its label; created on first use.
         */
        public HashMap<Integer, TextView> customViews;

        public DebugOverlay(ARGameLauncher launcher) {
            launcherRef = new WeakReference<>(launcher);
            launcherId = launcher.mLauncherID;

            // 左留白
            layoutParams.setMargins(30, 0, 0, 0);
        }

        /**
         * Picks the color as colorIndex mod 6. The five panel labels come out red, green, white,
         * magenta and yellow, the first custom label cyan, and the next one red again.
         */
        private TextView createLabel(Activity activity) {
            TextView label = new TextView(activity);
            label.setBackgroundColor(BACKGROUND_COLOR);
            label.setTextColor(TEXT_COLORS[colorIndex % TEXT_COLORS.length]);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
            ++colorIndex;
            return label;
        }

        @Override
        public void onFpsChanged(final float fps) {
            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fpsView != null) {
                        // Rounds up, so 59.2 shows as 60 and 60.0 stays 60.
                        int roundedFps = (int) Math.ceil(fps);
                        fpsView.setText("FPS: " + roundedFps);
                    }
                }
            });
        }

        @Override
        public void onJsbInvocationCountChanged(final int count) {
            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (jsbView != null) {
                        // jsbView is null until the panel opens, so earlier counts are dropped.
                        jsbView.setText("JSB: " + count);
                    }
                }
            });
        }

        @Override
        public void onOpenDebugView() {
            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ARGameLauncher launcher = launcherRef.get();
                    if (launcher == null) {
                        Log.w(LOG_TAG, "onOpenDebugView: js launcher was destroyed");
                        return;
                    }
                    // A panel that already exists means the view was opened before, so a second
                    // call adds nothing. A null gameView means teardown has already run.
                    if (panel != null || launcher.gameView == null) {
                        Log.e(LOG_TAG, "onOpenDebugView: failed!");
                        return;
                    }
                    Activity activity = Cocos2dxHelper.getActivity(launcherId);
                    if (activity == null) {
                        Log.e(LOG_TAG, "onOpenDebugView: activity is null");
                        return;
                    }
                    // Switches on FPS logging in the renderer logic when one exists.
                    if (launcher.getRendererLogic() != null) {
                        launcher.getRendererLogic().enableFpsLog();
                    }
                    panel = new LinearLayout(activity);
                    panel.setOrientation(LinearLayout.VERTICAL);
                    launcher.gameView.addView(panel);
                    fpsView = createLabel(activity);
                    panel.addView(fpsView, layoutParams);
                    jsbView = createLabel(activity);
                    panel.addView(jsbView, layoutParams);
                    glOptView = createLabel(activity);
                    // Starts as Enabled; onDisableBatchGLCommands is the only thing that changes
                    // it.
                    glOptView.setText("GL Opt: Enabled");
                    panel.addView(glOptView, layoutParams);
                    // The descriptor and thread labels are not stored as fields; only
                    // StatsUpdateTask refers to them, weakly.
                    TextView fileDescriptorCountView = createLabel(activity);
                    panel.addView(fileDescriptorCountView, layoutParams);
                    TextView threadView = createLabel(activity);
                    panel.addView(threadView, layoutParams);
                    // Runs on the UI thread, so the handler uses that looper; an existing handler
                    // is reused.
                    if (launcher.handler == null) {
                        launcher.handler = new Handler(Looper.myLooper());
                    }
                    // Starts the stats loop only after handler is set, because onPostExecute posts
                    // through it.
                    new StatsUpdateTask(launcher, fileDescriptorCountView,
                            threadView).execute();
                }
            });
        }

        @Override
        public void onDisableBatchGLCommands() {
            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (glOptView != null) {
                        glOptView.setText("GL Opt: Disabled");
                    }
                }
            });
        }

        @Override
        public void onGameInfoTextChanged(final int tag, final String text) {
            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Text sent before the panel exists is dropped, not buffered.
                    if (panel == null) {
                        return;
                    }
                    Activity activity = Cocos2dxHelper.getActivity(launcherId);
                    if (activity == null) {
                        return;
                    }
                    if (customViews == null) {
                        customViews = new HashMap<>();
                    }
                    TextView view;
                    // The first text for a tag creates and appends a label, and later texts
                    // overwrite it: tag 3 sent twice leaves one label showing the second text.
                    if (!customViews.containsKey(tag)) {
                        view = createLabel(activity);
                        panel.addView(view, layoutParams);
                        customViews.put(tag, view);
                    } else {
                        view = customViews.get(tag);
                    }
                    if (view != null) {
                        view.setText(text);
                    }
                }
            });
        }
    }

    /**
     * Self-rescheduling loop. Each run reads counts in the background, then after 2000 ms shows
     * them and starts the next task. It ends when the launcher or either view is collected, or
     * when the launcher exits or is destroyed.
     */
    public static class StatsUpdateTask extends AsyncTask<Void, Void, Void> {
        /**
         * Weak references keep the repeating loop from holding the launcher or the labels alive.
         */
        public WeakReference<ARGameLauncher> launcherRef;
        public WeakReference<TextView> fileDescriptorViewRef;
        public WeakReference<TextView> threadViewRef;

        /**
         * Written on the background thread in doInBackground and read on the UI thread after
         * onPostExecute.
         */
        public int fileDescriptorCount = 0;
        public int maxFileDescriptors = 0;
        public int threadCount = 0;
        public StatsUpdateTask(
                ARGameLauncher launcher, TextView fileDescriptorCountView, TextView threadView
        ) {
            launcherRef = new WeakReference<>(launcher);
            fileDescriptorViewRef = new WeakReference<>(fileDescriptorCountView);
            threadViewRef = new WeakReference<>(threadView);
        }

        @Override
        public Void doInBackground(Void... voids) {
            // The counts are read off the UI thread; the labels are updated later.
            fileDescriptorCount = Cocos2dxHelper.getOpenFileDescriptorCount();
            maxFileDescriptors = Cocos2dxHelper.getMaxFileDescriptorCount();
            threadCount = Cocos2dxHelper.getUsedThreadCount();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A task still in the background when the handler's messages were removed ends here.
            if (launcherRef.get() != null && !launcherRef.get().exitRequested && !launcherRef.get().destroyCalled) {
                // handler is non-null here because onOpenDebugView creates it before the first
                // task runs.
                launcherRef.get().handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A collected launcher or label at run time stops the loop without
                        // scheduling another task.
                        if (launcherRef.get() != null &&
                                fileDescriptorViewRef.get() != null &&
                                threadViewRef.get() != null) {
                            // Shows for example "FD: 120, max: 1024" and "Thread: 45".
                            fileDescriptorViewRef.get().setText("FD: " + fileDescriptorCount + ", max: " + maxFileDescriptors);
                            threadViewRef.get().setText("Thread: " + threadCount);
                            // A new task is needed each cycle because an AsyncTask instance can be
                            // executed only once.
                            new StatsUpdateTask(launcherRef.get(), fileDescriptorViewRef.get(),
                                    threadViewRef.get()).execute();
                        }
                    }
                }, 2000L);
            }
        }
    }
}
