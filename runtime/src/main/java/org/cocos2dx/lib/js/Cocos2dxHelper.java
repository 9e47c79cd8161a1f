/*
 * Acts as the static Java side of a native game runtime, keyed by an integer launcher ID so
 * several games can share one process. Per-game state lives in a Cocos2dxHelperData entry in
 * sHelperDataMap: initOnUiThread creates it, initOnGLThread reads it to build the native game and
 * records the GL thread, and endGame or removeHelperData wind it down. Host events such as network
 * replies, WebSocket traffic and downloads enter through the queue* methods, which use
 * runOnEngineLogic to reach the logic thread and then call native through the dispatch* wrappers.
 * The *JNI methods go the other way: they turn requests from the engine into calls on the
 * launcher's ICocos2dxLauncherCallback, the debug listener, the accelerometer or device services.
 * Process-wide values such as battery level, GLES version, log level and audio settings are held
 * in static fields and set up once, whichever game starts first.
 */
package org.cocos2dx.lib.js;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.yy.webgame.runtime.GameLauncherConstants;
import com.yy.webgame.runtime.GameLauncherUtils;
import com.yy.webgame.runtime.IGameLauncherCallback;
import com.yy.webgame.runtime.none.AacDecoder;
import com.yy.webgame.runtime.none.ARGameLauncher;
import com.yy.webgame.runtime.none.Accelerometer;
import com.yy.webgame.runtime.none.GameLauncher2;
import com.yy.webgame.runtime.none.LogicThreadQueue;
import com.yy.webgame.runtime.none.RenderHost;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.ICocos2dxLauncher;
import org.cocos2dx.lib.ICocos2dxLauncherCallback;
import org.cocos2dx.lib.Log;
import org.cocos2dx.lib.js.ar.RendererLogic;

/**
 * Every member is static, so the counters and flags below are shared by every game in the process,
 * while per-game values are kept apart in sHelperDataMap.
 */
public class Cocos2dxHelper {
    /**
     * Held in initOnGLThread so that two games starting on different GL threads at once push the
     * log level to native only one time.
     */
    public static final Object sSyncLock = new Object();
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_STOPPED = 2;

    /**
     * 游戏相关信息变化通知的接口
     */
    public interface OnGameInfoUpdatedListener {
        void onGameInfoTextChanged(int infoType, String content);

        void onJsbInvocationCountChanged(int count);

        void onOpenDebugView();

        void onDisableBatchGLCommands();

        void onFpsChanged(float fps);
    }

    /**
     * Passed as the binName of the one statistic event sent from notifyStartGameSuccessJNI; it is
     * public and not final, so other code can replace it before a game starts.
     */
    public static String sGameStatisticsId = "20027421";
    public static BatteryLevelReceiver sBatteryLevelReceiver;
    /**
     * Battery fraction kept in the range 0 to 1. It starts at 1.0, so a game sees a full battery
     * until a receiver has been registered and read the first broadcast.
     */
    public static float sBatteryLevel = 1.0f;
    /**
     * Counts outstanding register calls: the receiver is created by the first one and removed when
     * unregister brings the count back to zero.
     */
    public static int sBatteryReceiverRefCount = 0;
    /**
     * Only incremented in this class, once per initOnUiThread call, including calls that return
     * early because the activity is null.
     */
    public static int sJsInstanceCount = 0;
    /**
     * Cached process id; -1 means not yet read by getPid.
     */
    public static int sPid = -1;
    /**
     * Cached soft limit on open files; -1 means it has not been parsed successfully yet, so
     * getMaxFileDescriptorCount tries again on the next call.
     */
    public static int sMaxFileDescriptorCount = -1;
    public static int sCocosInitCount = 0;
    /**
     * -1 means no level chosen yet; the first initOnUiThread call fills it in, and later games
     * cannot change it.
     */
    public static int sLogLevel = -1;
    /**
     * Guarded by sSyncLock; becomes true once the level has been pushed to native, after which
     * later GL inits skip the push.
     */
    public static boolean sLogLevelSet = false;
    /**
     * Makes initAudioConfig run its device query only once per process, however many games start.
     */
    public static boolean sAudioConfigInitialized = false;
    /**
     * Stays -1 until initGLESVersion detects a version or setGLESVersion forces one; volatile so a
     * value written on one thread is seen by the others.
     */
    public static volatile int sGLESVersion = -1;

    /**
     * Serves as the broadcast receiver and also parses the sticky battery intent returned at
     * registration, so both paths update the level in the same way.
     */
    public static class BatteryLevelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBatteryLevel(intent);
        }

        /**
         * Turns level and scale into a fraction. For example, level 45 with scale 100 gives 0.45;
         * a null intent leaves the previous value as it is.
         */
        public void updateBatteryLevel(Intent batteryStatus) {
            if (batteryStatus == null) {
                return;
            }

            // When the extras are missing the defaults 0 and 1 give a level of 0.
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
            float batteryLevel = 1.0f * level / scale;

            // Clamps the result, so any reading outside the range is stored as 0 or 1.
            sBatteryLevel = Math.max(0.0f, Math.min(batteryLevel, 1.0f));
        }
    }

    /**
     * Reference-counted registration. Each call must be matched by one
     * unregisterBatteryLevelReceiver, since only the first call registers with the system and
     * every call adds one to the count.
     */
    public static void registerBatteryLevelReceiver(Context context) {
        if (sBatteryLevelReceiver == null) {
            Log.i(TAG, "registerBatteryLevelReceiver");
            sBatteryLevelReceiver = new BatteryLevelReceiver();
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns the latest
            // battery intent at once; feeding it to updateBatteryLevel on the next line sets the
            // level without waiting for the next change.
            Intent batteryStatus = context.registerReceiver(sBatteryLevelReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            sBatteryLevelReceiver.updateBatteryLevel(batteryStatus);
        }
        sBatteryReceiverRefCount++;
    }

    /**
     * Drops one reference. Only when the count reaches exactly zero is the receiver unregistered,
     * using the context passed to this call.
     */
    public static void unregisterBatteryLevelReceiver(Context context) {
        sBatteryReceiverRefCount--;
        if (sBatteryReceiverRefCount == 0) {
            Log.i(TAG, "unregisterBatteryLevelReceiver");
            // A failed unregister, for example one using a context different from the registering
            // one, is logged instead of thrown, and the static reference is still cleared on the
            // next line so a later register starts fresh.
            try {
                if (context != null && sBatteryLevelReceiver != null) {
                    context.unregisterReceiver(sBatteryLevelReceiver);
                }
            } catch (Exception e) {
                Log.e(TAG, "unregisterBatteryLevelReceiver failed!", e);
            }
            sBatteryLevelReceiver = null;
        }
    }

    public static void incrementCocosInitCount() {
        sCocosInitCount++;
    }

    public static int getCocosInitCount() {
        return sCocosInitCount;
    }

    public static final String TAG = "Cocos2dxHelper";
    /**
     * One entry per launcher ID. It is read and written only through the three synchronized
     * methods below, so lookups from UI, GL and logic threads see a consistent map.
     */
    public static final Map<Integer, Cocos2dxHelperData> sHelperDataMap = new HashMap<Integer, Cocos2dxHelperData>(); //每个js game单独维护一份helper data

    /**
     * Always makes a new data object; HashMap.put replaces any entry already stored under the same
     * ID, so a restart with a reused ID starts from clean state.
     */
    public static synchronized Cocos2dxHelperData createHelperData(int gameLauncherID) {
        Cocos2dxHelperData data = new Cocos2dxHelperData();
        sHelperDataMap.put(gameLauncherID, data);
        Log.i(TAG, "sCocos2dxHelperDataMap size: " + sHelperDataMap.size());
        return data;
    }

    /**
     * After removal every lookup by this ID returns null, which the accessors treat as missing
     * data and which makes isGameStopped return true.
     */
    public static synchronized void removeHelperData(int gameLauncherID) {
        sHelperDataMap.remove(gameLauncherID);
    }

    /**
     * Returns null for an ID that was never created or has been removed; nearly every method below
     * checks for that.
     */
    public static synchronized Cocos2dxHelperData getHelperData(int gameLauncherID) {
        return sHelperDataMap.get(gameLauncherID);
    }

    public static native long nativeCreateGame(int gameLauncherID);

    public static native void nativeSetClassLoader(ClassLoader classloader);

    public static native void nativeSetAssetManager(AssetManager pAssetManager);

    public static native void nativeSetLogLevel(int level);

    /**
     * Hands the whole per-game data object to native together with the game handle; called at GL
     * init and again by reInitOnGLThread.
     */
    public static native void nativeSetGameConfigInfo(long gameObject, Cocos2dxHelperData configData);

    public static native void nativeSetAudioDeviceInfo(boolean isSupportLowLatency, int deviceSampleRate, int deviceAudioBufferSizeInFrames);

    public static native void nativeSendMessageToGame(final int gameLauncherID, final String type, final Map<String, Object> params, final int state);

    /**
     * Java entry point for the native call, used as the body of the runnable posted by
     * queueSendMessageToGame.
     */
    public static void dispatchSendMessageToGame(int gameLauncherID, String type, Map<String, Object> params, int state) {
        nativeSendMessageToGame(gameLauncherID, type, params, state);
    }

    public static native void nativeEvalString(final int gameLauncherID, String script);

    public static void dispatchEvalString(int gameLauncherID, String script) {
        nativeEvalString(gameLauncherID, script);
    }

    public static native void nativeAddGameResource(final int gameLauncherID, String resource);

    public static void dispatchAddGameResource(int gameLauncherID, String resource) {
        nativeAddGameResource(gameLauncherID, resource);
    }

    /**
     * Reads the device's audio output settings once per process and passes them to native. The
     * flag is set only after the native call, so an early return because the activity is gone
     * leaves it unset and a later game will try again.
     */
    public static void initAudioConfig(int gameLauncherID) {
        if (sAudioConfigInitialized) {
            return;
        }

        final Activity activity = Cocos2dxHelper.getActivity(gameLauncherID);
        if (activity == null) {
            Log.e(TAG, "initAudioConfig, activity is null");
            return;
        }
        // Reports whether the platform advertises the low-latency audio feature.
        boolean isSupportLowLatency = activity.getPackageManager().hasSystemFeature("android.hardware.audio.low_latency");
        Log.i(TAG, "isSupportLowLatency:" + isSupportLowLatency);
        // Fallbacks used when the properties are missing or unparsable, or when the platform is
        // older than API 17.
        int deviceSampleRate = 44100;
        int deviceAudioBufferSizeInFrames = 192;

        // AudioManager.getProperty exists only from API 17, which is why the query is limited to
        // JELLY_BEAN_MR1 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            try {
                String strSampleRate = am.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
                String strFramesCount = am.getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER");
                // Each value is applied on its own, so a sample rate parsed before a failure on
                // the frame count is kept, and the frame count stays at 192.
                if (null != strSampleRate) {
                    deviceSampleRate = Integer.parseInt(strSampleRate);
                }
                if (null != strFramesCount) {
                    deviceAudioBufferSizeInFrames = Integer.parseInt(strFramesCount);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } catch (Error e) {
                Log.e(TAG, e.getMessage(), e);
            }
            Log.i(TAG, "sampleRate: " + deviceSampleRate + ", framesPerBuffer: " + deviceAudioBufferSizeInFrames);
        } else {
            Log.i(TAG, "android version is lower than 17");
        }

        Cocos2dxHelper.nativeSetAudioDeviceInfo(isSupportLowLatency, deviceSampleRate, deviceAudioBufferSizeInFrames);
        sAudioConfigInitialized = true;
    }

    public static void initOnUiThread(int gameLauncherID, Activity activity, final ICocos2dxLauncher launcher, final String sharedDir, final String sharedWritableDir,
                                      final String gameUrl, final String gamePath, String cacheDir, final String gameWritablePath, final boolean useWebSocketProxy,
                                      int gameMode, final boolean isTransparentGLSurfaceView, int logLevel, final boolean useWebAudio,
                                      final boolean isSeparateThread, final boolean isThreadInspectorEnabled,
                                      final boolean isOpenDebugView, final boolean isLocalStorageInSubThread,
                                      final boolean isAsyncDestroySLObject,
                                      final boolean isAsyncWriteV8Bytecode, final boolean isARGame) {
        // The counter goes up before the null check on the activity, so it counts attempts rather
        // than successful inits.
        sJsInstanceCount++;
        Log.i(TAG, "initOnUiThread: activity: " + activity + ", js-instance: " + sJsInstanceCount);
        if (activity == null) {
            return;
        }

        // The application context is taken from the first game's activity only; initGLESVersion,
        // called next, needs it to reach the ActivityManager.
        if (sAppContext == null) {
            sAppContext = activity.getApplicationContext();
        }
        initGLESVersion();

        // Must run before initOnGLThread, which returns 0 when no data exists for the ID.
        Cocos2dxHelperData data = createHelperData(gameLauncherID);
        // The activity and launcher are held weakly, so this map does not keep them alive;
        // getActivity and getLauncher return null once they are collected.
        data.mActivity = new WeakReference<Activity>(activity);
        data.mLauncher = new WeakReference<ICocos2dxLauncher>(launcher);
        // mWritablePath gets a trailing separator while mGameWritablePath keeps the raw value. For
        // example, "/data/game" becomes "/data/game/" here, and an empty path becomes "".
        data.mWritablePath = appendPathSeparator(gameWritablePath);
        data.mSharedDir = sharedDir;
        data.mSharedWritableDir = sharedWritableDir;
        data.mGameUrl = gameUrl;
        data.mGamePath = gamePath;
        data.mGameCacheDir = cacheDir;
        data.mGameWritablePath = gameWritablePath;
        data.mUseWebSocketProxy = useWebSocketProxy;
        data.mGameMode = gameMode;
        data.mIsTransparentGLSurfaceView = isTransparentGLSurfaceView;
        data.mIsSeparateThread = isSeparateThread;
        data.mIsThreadInspectorEnabled = isThreadInspectorEnabled;
        data.mIsOpenDebugView = isOpenDebugView;
        data.mIsLocalStorageInSubThread = isLocalStorageInSubThread;
        data.mIsAsyncDestroySLObject = isAsyncDestroySLObject;
        data.mIsAsyncWriteV8Bytecode = isAsyncWriteV8Bytecode;
        data.mIsARGame = isARGame;

        // Only the first game's level is kept. It is pushed to native once, in initOnGLThread.
        if (Cocos2dxHelper.sLogLevel == -1) {
            Cocos2dxHelper.sLogLevel = logLevel;
        }
        data.mUseWebAudio = useWebAudio;

        // Each game gets its own accelerometer. It is driven by the *AccelerometerJNI methods and
        // resume/pause, and is disabled and released in endGame.
        data.mCocos2dxAccelerometer = new Accelerometer();

        // Set last, so isInitialized reports true only after every field above has been filled.
        data.mIsInitialized = true;
    }

    /**
     * Runs on the GL thread after initOnUiThread. It returns the native game handle, or 0 when no
     * helper data or activity exists for the ID. The order matters: thread ID, class loader, game
     * creation, then the process-wide audio and log settings, the asset manager, and finally the
     * game config.
     */
    public static long initOnGLThread(final int gameLauncherID) {
        GameLauncherUtils.printDeviceInfo();

        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.w(TAG, "initOnGLThread, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return 0L;
        }

        // Saved before anything else, so runOnGLThread, runOnEngineLogic and isInLogicThread can
        // tell when they are already running on this thread.
        data.mGLThreadID = Thread.currentThread().getId();

        final Activity activity = Cocos2dxHelper.getActivity(gameLauncherID);
        if (activity == null) {
            Log.e(TAG, "initOnGLThread, activity is null");
            return 0L;
        }
        // The class loader is given to native before nativeCreateGame.
        Cocos2dxHelper.nativeSetClassLoader(activity.getApplicationContext().getClassLoader());

        long gameObject = nativeCreateGame(gameLauncherID);

        initAudioConfig(gameLauncherID);

        // Several games may reach this point on separate GL threads. The lock together with
        // sLogLevelSet means only the first one pushes the level.
        synchronized (sSyncLock) {
            if (!sLogLevelSet) {
                sLogLevelSet = true;
                Cocos2dxHelper.nativeSetLogLevel(sLogLevel);
            }
        }

        Log.i(TAG, "log level: " + sLogLevel);

        // Every game gets the application's asset manager, so all games in the process share one
        // asset source.
        Cocos2dxHelper.nativeSetAssetManager(activity.getApplication()
                .getAssets());

        nativeSetGameConfigInfo(gameObject, data);
        return gameObject;
    }

    /**
     * Sends the existing data to a newly created native game object. It does not record the GL
     * thread again, so mGLThreadID keeps the value from initOnGLThread.
     */
    public static void reInitOnGLThread(long gameObject, int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.w(TAG, "reInitOnGLThread, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return;
        }
        nativeSetGameConfigInfo(gameObject, data);
    }

    /**
     * Stops vibration and releases the accelerometer, then clears the two start flags so a game
     * restarted under the same ID can again deliver its start callback. The helper data itself
     * stays in the map until removeHelperData is called.
     */
    public static void endGame(int gameLauncherID) {
        Log.i(TAG, "end, js-instance: " + sJsInstanceCount);

        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.w(TAG, "end, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return;
        }

        data.endVibrator();
        // Copied to a local variable so the disable call and the null assignment act on the same
        // object.
        Accelerometer accelerometer = data.mCocos2dxAccelerometer;
        if (accelerometer != null) {
            accelerometer.disable(gameLauncherID);
            // With the field null, the later resume, pause, enable and interval calls do nothing,
            // and getDeviceMotionValueJNI returns the last stored values.
            data.mCocos2dxAccelerometer = null;
        }

        // mIsStartGameInvoked is not reset here, so isStartGameInvoked keeps returning true until
        // the data is created again.
        data.mCloseLoadingViewByGame = false;
        data.mIsStartGameCallbackInvoked = false;
    }

    /**
     * False both when the data is missing and when initOnUiThread returned before it finished
     * filling the data.
     */
    public static boolean isInitialized(int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.w(TAG, "isInitialized, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return false;
        }
        return data.mIsInitialized;
    }

    /**
     * Null when there is no data, no reference was stored, or the activity has been garbage
     * collected.
     */
    public static Activity getActivity(int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data != null && data.mActivity != null) {
            return data.mActivity.get();
        }
        return null;
    }

    public static ICocos2dxLauncher getLauncher(int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data != null && data.mLauncher != null) {
            return data.mLauncher.get();
        }
        return null;
    }

    public static int getJsInstanceCount() {
        return sJsInstanceCount;
    }

    /**
     * Returns "" when the data is missing; otherwise returns what notifyStartGameFailureJNI last
     * stored.
     */
    public static String getStartGameErrorMsg(int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.w(TAG, "getStartGameErrorMsg, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return "";
        }
        return data.mStartGameErrorMsg;
    }

    public static void runOnUiThread(final Runnable runnable) {
        GameLauncherUtils.runOnUiThread(runnable);
    }

    /**
     * Despite its name, this returns the separate-thread flag from initOnUiThread; false when the
     * data is missing.
     */
    public static boolean isThreadRender(int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.e(TAG, "isThreadRender, Cocos2dxHelperData is null!");
            return false;
        }
        return data.mIsSeparateThread;
    }

    /**
     * Runs the task inline when called on the recorded GL thread, otherwise queues it on the
     * renderer. Without helper data the task never runs.
     */
    public static void runOnGLThread(int gameLauncherID, final Runnable runnable) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.e(TAG, "runOnGLThread, data is null");
            return;
        }

        if (data.mGLThreadID == Thread.currentThread().getId()) { // 当前线程就是GL线程，直接执行
            runnable.run();
            return;
        }

        runOnRendererThread(data, runnable);
    }

    /**
     * Picks the renderer queue by launcher type: a GameLauncher2 queues the task on its game view,
     * and any other launcher is handled as an ARGameLauncher and posts to its RendererLogic. When
     * the view, renderer or launcher is gone, the task is logged and never runs.
     */
    public static void runOnRendererThread(Cocos2dxHelperData data, final Runnable runnable) {
        ICocos2dxLauncher launcher = data.mLauncher != null ? data.mLauncher.get() : null;
        if (launcher != null) {
            if (launcher instanceof GameLauncher2) {
                RenderHost renderHost = ((GameLauncher2) launcher).getGlView();
                if (renderHost != null) {
                    renderHost.getGameView().queueEvent(runnable);
                } else {
                    Log.e(TAG, "runOnGLThread, Cocos2dxGLSurfaceView is null!");
                }
            } else {
                RendererLogic rendererLogic = ((ARGameLauncher) launcher).getRendererLogic();
                if (rendererLogic != null) {
                    rendererLogic.postToRenderThread(runnable);
                } else {
                    Log.e(TAG, "argame, runOnGLThread rendererLogic is null");
                }
            }
        } else {
            Log.e(TAG, "runOnGLThread, launcher is null!");
        }
    }

    /**
     * Decides which thread counts as the logic thread for this game. In separate-thread mode the
     * launcher's LogicThreadQueue answers; otherwise the GL thread plays that role. Missing data
     * or a missing launcher gives false.
     */
    public static boolean isInLogicThread(int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.e(TAG, "isInLogicThread, Cocos2dxHelperData is null!");
            return false;
        }
        if (data.mIsSeparateThread) {
            // Stays false for a launcher of neither known type.
            boolean isInLogicThread = false;
            ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
            if (launcher != null) {
                if (launcher instanceof GameLauncher2) {
                    GameLauncher2 jsLauncher = (GameLauncher2) launcher;
                    LogicThreadQueue logicThreadQueue = jsLauncher.getThreadRunner();
                    isInLogicThread = logicThreadQueue.isLogicThread();
                } else if (launcher instanceof ARGameLauncher) {
                    ARGameLauncher arLauncher = (ARGameLauncher) launcher;
                    LogicThreadQueue subThreadHelper = arLauncher.getSubThreadHelper();
                    isInLogicThread = subThreadHelper.isLogicThread();
                }
            }
            return isInLogicThread;
        } else {
            return Thread.currentThread().getId() == data.mGLThreadID; // 判断当前线程是不是GL线程，是的话就是逻辑线程
        }
    }

    /**
     * 在引擎的逻辑线程中调用，当支持逻辑线程的时候在逻辑线程中调用，不支持逻辑线程的时候在GL线程中调用
     * 请参考isInLogicThread，如果要在GL线程中不分情况的调用，请使用runOnGLThread
     *
     * @param gameLauncherID
     * @param runnable
     */
    public static void runOnEngineLogic(final int gameLauncherID, final Runnable runnable) {
        // Without helper data the task is dropped after the log line.
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.e(TAG, "runOnEngineLogic, Cocos2dxHelperData is null!");
            return;
        }
        // Without a separate logic thread, game logic runs on the GL thread, so this branch
        // behaves exactly like runOnGLThread.
        if (!data.mIsSeparateThread) {
            if (data.mGLThreadID == Thread.currentThread().getId()) { // 当前线程就是GL线程，直接执行
                runnable.run();
            } else {
                runOnRendererThread(data, runnable);
            }
            return;
        }

        // In separate-thread mode the task is always posted, even when the caller is already on
        // the logic thread. It goes to the same LogicThreadQueue whose runPending is called from
        // onLogicBeforeLoopJNI.
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            if (launcher instanceof GameLauncher2) {
                LogicThreadQueue logicThreadQueue = ((GameLauncher2) launcher).getThreadRunner();
                if (logicThreadQueue != null) {
                    logicThreadQueue.post(runnable);
                } else {
                    Log.e(TAG, "runOnEngineLogic, Cocos2dxJSLauncher, EngineLogic is null!");
                }
            } else if (launcher instanceof ARGameLauncher) {
                LogicThreadQueue logicThreadQueue = ((ARGameLauncher) launcher).getSubThreadHelper();
                if (logicThreadQueue != null) {
                    logicThreadQueue.post(runnable);
                } else {
                    Log.e(TAG, "runOnEngineLogic, Cocos2dxARLauncher, EngineLogic is null!");
                }
            }
        } else {
            Log.e(TAG, "runOnEngineLogic, launcher is null!");
        }
    }

    /**
     * Returns "" for null or empty input. Otherwise it adds a separator only when one is missing:
     * "a/b" becomes "a/b/", and "a/b/" is returned unchanged.
     */
    public static String appendPathSeparator(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        return path;
    }

    /**
     * Never returns null: missing data or an unset path both give "".
     */
    public static String getWritablePath(int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.w(TAG, "getCocos2dxWritablePath, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return "";
        }

        return data.mWritablePath == null ? "" : data.mWritablePath;
    }

    /**
     * Re-enables the sensor only if the game had asked for it through enableAccelerometerJNI.
     * Together with pauseAccelerometer, this lets lifecycle code stop and restart the sensor
     * without changing mAccelerometerEnabled.
     */
    public static void resumeAccelerometer(int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            return;
        }
        if (data.mAccelerometerEnabled && data.mCocos2dxAccelerometer != null) {
            data.mCocos2dxAccelerometer.enable(gameLauncherID);
        }
    }

    /**
     * Leaves mAccelerometerEnabled untouched, so a later resumeAccelerometer restores the game's
     * choice.
     */
    public static void pauseAccelerometer(int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            return;
        }
        if (data.mAccelerometerEnabled && data.mCocos2dxAccelerometer != null) {
            data.mCocos2dxAccelerometer.disable(gameLauncherID);
        }
    }

    public static void setOnGameInfoUpdatedListener(int gameLauncherID, OnGameInfoUpdatedListener listener) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.w(TAG, "setOnGameInfoUpdatedListener, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return;
        }
        // A null listener is allowed and turns the debug forwarders below into no-ops.
        data.mOnGameInfoUpdatedListener = listener;
    }

    public static OnGameInfoUpdatedListener getOnGameInfoUpdatedListener(int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.w(TAG, "getOnGameInfoUpdatedListener, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return null;
        }
        return data.mOnGameInfoUpdatedListener;
    }

    /**
     * Always goes through runOnEngineLogic, which runs the task inline only when there is no
     * separate logic thread and the caller is on the GL thread.
     */
    public static void queueSendMessageToGame(final int gameLauncherID, final String type, final Map<String, Object> params, final int state) {
        runOnEngineLogic(gameLauncherID, new Runnable() {
            @Override
            public void run() {
                // Exceptions from the native call are printed and swallowed, so they do not escape
                // into the thread that is draining the queue.
                try {
                    Cocos2dxHelper.dispatchSendMessageToGame(gameLauncherID, type, params, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Evaluates at once when the caller is already on the logic thread, and otherwise hops there;
     * the other direct-call helpers follow the same pattern.
     */
    public static void queueEvalString(final int gameLauncherID, final String script) {
        if (isInLogicThread(gameLauncherID)) {
            nativeEvalString(gameLauncherID, script);
        } else {
            runOnEngineLogic(gameLauncherID, new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.dispatchEvalString(gameLauncherID, script);
                }
            });
        }
    }

    /**
     * Same routing as queueEvalString, for adding a game resource.
     */
    public static void queueAddGameResource(final int gameLauncherID, final String resource) {
        if (isInLogicThread(gameLauncherID)) {
            nativeAddGameResource(gameLauncherID, resource);
        } else {
            runOnEngineLogic(gameLauncherID, new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.dispatchAddGameResource(gameLauncherID, resource);
                }
            });
        }
    }

    /**
     * The header bytes are decoded as UTF-8 on the caller's thread before any hop, so native
     * always receives a String header. A failure here, such as null header bytes, is logged and
     * nothing is delivered.
     */
    public static void notifyReceiveDataFromNetProxy(final int gameLauncherID, final String reqID, byte[] netProxyRespHeaderBytes, final byte[] body) {
        try {
            // The decoded header is final so the runnable below can capture it.
            final String netProxyRespHeader = new String(netProxyRespHeaderBytes, "UTF-8");
            if (isInLogicThread(gameLauncherID)) {
                nativeNotifyReceiveDataFromNetProxy(gameLauncherID, reqID, netProxyRespHeader, body);
            } else {
                runOnEngineLogic(gameLauncherID, new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxHelper.dispatchNetProxyData(gameLauncherID, reqID, netProxyRespHeader, body);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "notifyReceiveDataFromNetProxy, convert header to string failed!", e);
        }
    }

    /**
     * Each queue* method from here down captures its arguments in a runnable and posts it with
     * runOnEngineLogic. The native notification therefore runs on the logic thread, or on the GL
     * thread when there is no separate logic thread, and none of them first checks whether the
     * caller is already there.
     */
    public static void queueWebSocketOnOpen(final int gameLauncherID, final String protocol, final int webSocketID) {
        runOnEngineLogic(gameLauncherID, new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.dispatchWebSocketOnOpen(gameLauncherID, protocol, webSocketID);
            }
        });
    }

    public static void queueWebSocketOnStringMessage(final int gameLauncherID, final String msg, final int webSocketID) {
        runOnEngineLogic(gameLauncherID, new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.dispatchWebSocketOnStringMessage(gameLauncherID, msg, webSocketID);
            }
        });
    }

    /**
     * The byte array is captured by reference and read when the runnable runs, not when this
     * method is called.
     */
    public static void queueWebSocketOnBinaryMessage(final int gameLauncherID, final byte[] msg, final int webSocketID) {
        runOnEngineLogic(gameLauncherID, new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.dispatchWebSocketOnBinaryMessage(gameLauncherID, msg, webSocketID);
            }
        });
    }

    public static void queueWebSocketOnError(final int gameLauncherID, final String error, final int webSocketID) {
        runOnEngineLogic(gameLauncherID, new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.dispatchWebSocketOnError(gameLauncherID, error, webSocketID);
            }
        });
    }

    public static void queueWebSocketOnClose(final int gameLauncherID, final String reason, final int webSocketID) {
        runOnEngineLogic(gameLauncherID, new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.dispatchWebSocketOnClose(gameLauncherID, reason, webSocketID);
            }
        });
    }

    /**
     * expectedDataLength is forwarded untouched alongside the header and body; nothing here checks
     * it against the body length.
     */
    public static void queueHttpConnectionResponse(final int gameLauncherID, final int connectionID, final String rawHeader, final byte[] body, final int expectedDataLength) {
        runOnEngineLogic(gameLauncherID, new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.dispatchHttpConnectionResponse(gameLauncherID, connectionID, rawHeader, body, expectedDataLength);
            }
        });
    }

    public static void queueHttpConnectionFailure(final int gameLauncherID, final String error, final int connectionID) {
        runOnEngineLogic(gameLauncherID, new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.dispatchHttpConnectionFailure(gameLauncherID, error, connectionID);
            }
        });
    }

    /**
     * The flag telling native whether to delete the file after use is passed through as given.
     */
    public static void queueDownloadFileSuccess(final int gameLauncherID, final String remoteFilePath, final boolean immediatelyDeleteAfterUse, final int taskID) {
        runOnEngineLogic(gameLauncherID, new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.dispatchDownloadFileSuccess(gameLauncherID, remoteFilePath, immediatelyDeleteAfterUse, taskID);
            }
        });
    }

    public static void queueDownloadFileFailure(final int gameLauncherID, final int taskID) {
        runOnEngineLogic(gameLauncherID, new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.dispatchDownloadFileFailure(gameLauncherID, taskID);
            }
        });
    }

    /**
     * Progress is counted in int bytes, so the values the caller can pass are limited to
     * Integer.MAX_VALUE.
     */
    public static void queueDownloadFileProgress(final int gameLauncherID, final int writtenBytes, final int totalBytes, final int taskID) {
        runOnEngineLogic(gameLauncherID, new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.dispatchDownloadFileProgress(gameLauncherID, writtenBytes, totalBytes, taskID);
            }
        });
    }

    /**
     * Tells native that a download task for taskID will not be carried out.
     */
    public static void queueNotDownloadFileRequest(final int gameLauncherID, final int taskID) {
        runOnEngineLogic(gameLauncherID, new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.dispatchNotDownloadFileRequest(gameLauncherID, taskID);
            }
        });
    }


    public static native void nativeNotifyReceiveDataFromNetProxy(final int gameLauncherID, final String reqID, final String netProxyRespHeader, final byte[] body);

    /**
     * Each dispatch* method is a thin Java wrapper around its native twin, used as the body of the
     * runnable posted by the matching queue* method.
     */
    public static void dispatchNetProxyData(int gameLauncherID, String reqID, String netProxyRespHeader, byte[] netProxyRespBody) {
        nativeNotifyReceiveDataFromNetProxy(gameLauncherID, reqID, netProxyRespHeader, netProxyRespBody);
    }

    public static native void nativeNotifyWebSocketOnOpen(final int gameLauncherID, final String url, final int webSocketID);

    public static void dispatchWebSocketOnOpen(int gameLauncherID, String url, int webSocketID) {
        nativeNotifyWebSocketOnOpen(gameLauncherID, url, webSocketID);
    }

    public static native void nativeNotifyWebSocketOnStringMessage(final int gameLauncherID, final String msg, final int webSocketID);

    public static void dispatchWebSocketOnStringMessage(int gameLauncherID, String msg, int webSocketID) {
        nativeNotifyWebSocketOnStringMessage(gameLauncherID, msg, webSocketID);
    }

    public static native void nativeNotifyWebSocketOnBinaryMessage(final int gameLauncherID, final byte[] msg, final int webSocketID);

    public static void dispatchWebSocketOnBinaryMessage(int gameLauncherID, byte[] msg, int webSocketID) {
        nativeNotifyWebSocketOnBinaryMessage(gameLauncherID, msg, webSocketID);
    }

    public static native void nativeNotifyWebSocketOnError(final int gameLauncherID, final String errorMsg, final int webSocketID);

    /**
     * Forwards the error text for the given socket ID to native without changing it.
     */
    public static void dispatchWebSocketOnError(int gameLauncherID, String errorMsg, int webSocketID) {
        nativeNotifyWebSocketOnError(gameLauncherID, errorMsg, webSocketID);
    }

    public static native void nativeNotifyWebSocketOnClose(final int gameLauncherID, final String reason, final int webSocketID);

    public static void dispatchWebSocketOnClose(int gameLauncherID, String reason, int webSocketID) {
        nativeNotifyWebSocketOnClose(gameLauncherID, reason, webSocketID);
    }

    public static native void nativeNotifyHttpConnectionResponse(final int gameLauncherID, final int connectionID, final String rawHeader, final byte[] body, final int expectedDataLength);

    public static void dispatchHttpConnectionResponse(int gameLauncherID, int connectionID, String rawHeader, byte[] body, int expectedDataLength) {
        nativeNotifyHttpConnectionResponse(gameLauncherID, connectionID, rawHeader, body, expectedDataLength);
    }

    public static native void nativeNotifyHttpConnectionFailure(final int gameLauncherID, final String error, final int connectionID);

    public static void dispatchHttpConnectionFailure(int gameLauncherID, String error, int connectionID) {
        nativeNotifyHttpConnectionFailure(gameLauncherID, error, connectionID);
    }

    public static native void nativeNotifyDownloadFileSuccess(final int gameLauncherID, final String remoteFilePath, final boolean immediatelyDeleteAfterUse, final int taskID);

    public static void dispatchDownloadFileSuccess(int gameLauncherID, String remoteFilePath, boolean immediatelyDeleteAfterUse, int taskID) {
        nativeNotifyDownloadFileSuccess(gameLauncherID, remoteFilePath, immediatelyDeleteAfterUse, taskID);
    }

    public static native void nativeNotifyDownloadFileFailure(final int gameLauncherID, final int taskID);

    public static void dispatchDownloadFileFailure(int gameLauncherID, int taskID) {
        nativeNotifyDownloadFileFailure(gameLauncherID, taskID);
    }

    public static native void nativeNotifyDownloadFileProgress(final int gameLauncherID, final int writtenBytes, final int totalBytes, final int taskID);

    public static void dispatchDownloadFileProgress(int gameLauncherID, int writtenBytes, int totalBytes, int taskID) {
        nativeNotifyDownloadFileProgress(gameLauncherID, writtenBytes, totalBytes, taskID);
    }

    public static native void nativeNotifyNotDownloadFileRequest(final int gameLauncherID, final int taskID);

    public static void dispatchNotDownloadFileRequest(int gameLauncherID, int taskID) {
        nativeNotifyNotDownloadFileRequest(gameLauncherID, taskID);
    }

    /**
     * Returns the free system memory as a string formatted by Formatter.formatFileSize for the
     * activity's context, for example "1.50 GB". It returns null when the activity is gone or the
     * query throws.
     */
    public static String getAvailableMemory(int gameLauncherID) {
        Activity activity = Cocos2dxHelper.getActivity(gameLauncherID);
        if (activity == null) {
            return null;
        }

        String result = null;
        try {
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            result = Formatter.formatFileSize(activity.getBaseContext(), memoryInfo.availMem);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * A screen whose width equals its height counts as portrait.
     */
    public static boolean isLandscape(int gameLauncherID) {
        Cocos2dxHelperData data = Cocos2dxHelper.getHelperData(gameLauncherID);
        return data.mScreenWidth > data.mScreenHeight;
    }

    /**
     * Written once by the first initOnUiThread that has an activity; volatile so the GL thread
     * sees it in initGLESVersion.
     */
    public static volatile Context sAppContext = null;

    /**
     * Detects the version only while it is still -1 and a context exists. reqGlEsVersion keeps the
     * major version in the upper 16 bits, so 0x30000 is 3.0: 0x30002 maps to 3, and 0x20000 maps
     * to 2.
     */
    public static synchronized void initGLESVersion() {
        if (sGLESVersion == -1 && sAppContext != null) {
            ActivityManager am = (ActivityManager) sAppContext.getSystemService(Context.ACTIVITY_SERVICE);
            final ConfigurationInfo info = am.getDeviceConfigurationInfo();
            sGLESVersion = info.reqGlEsVersion >= 0x30000 ? 3 : 2;
            Log.w(TAG, "reqGlEsVersion: 0x" + Integer.toHexString(info.reqGlEsVersion));
        }
    }

    /**
     * Falls back to 2 when the version was never set, without storing it, so a later init can
     * still detect the real value.
     */
    public static synchronized int getGLESVersion() {
        if (sGLESVersion == -1) {
            Log.e(TAG, "GLES version is not initialized");
            return 2;
        }
        return sGLESVersion;
    }

    /**
     * Overrides detection. Because initGLESVersion only detects while the value is -1, setting it
     * first also stops detection from replacing it later.
     */
    public static synchronized void setGLESVersion(int glesVersion) {
        Log.w(TAG, "setGLESVersion: " + glesVersion);
        sGLESVersion = glesVersion;
    }

    /**
     * The ID is ignored: there is one battery reading per process, and it stays at 1.0 unless a
     * receiver has been registered.
     */
    public static float getBatteryLevelJNI(int gameLauncherID) {
        return sBatteryLevel;
    }

    /**
     * Returns 0 for no activity, no active network, a failed query or any other transport type
     * (such as ethernet), 1 for Wi-Fi and 2 for mobile data.
     */
    public static int getNetworkTypeJNI(int gameLauncherID) {
        Activity activity = Cocos2dxHelper.getActivity(gameLauncherID);
        if (activity == null) {
            return 0;
        }
        NetworkInfo info;
        try {
            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = manager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        if (info == null) {
            return 0;
        }

        int type = info.getType();
        int ret = 0;
        if (type == ConnectivityManager.TYPE_MOBILE) {
            ret = 2; // mobile
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            ret = 1; // wifi
        }
        return ret;
    }


    public static String getCocos2dxWritablePathJNI(int gameLauncherID) {
        return getWritablePath(gameLauncherID);
    }

    /**
     * Returns the language code of the default locale only, such as "en", without the region.
     */
    public static String getCurrentLanguageJNI() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceModelJNI() {
        return Build.MODEL;
    }

    /**
     * The flag records the game's wish, so resumeAccelerometer can restore it after a pause. The
     * flag is set even when the accelerometer was already released by endGame, in which case
     * nothing else happens.
     */
    public static void enableAccelerometerJNI(int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.w(TAG, "enableAccelerometerJNI, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return;
        }
        data.mAccelerometerEnabled = true;
        if (data.mCocos2dxAccelerometer != null) {
            data.mCocos2dxAccelerometer.enable(gameLauncherID);
        }
    }

    /**
     * The interval is not remembered here: when no accelerometer exists it is dropped.
     */
    public static void setAccelerometerIntervalJNI(int gameLauncherID, float interval) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.w(TAG, "setAccelerometerIntervalJNI, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return;
        }
        if (data.mCocos2dxAccelerometer != null) {
            data.mCocos2dxAccelerometer.setInterval(gameLauncherID, interval);
        }
    }

    public static void disableAccelerometerJNI(int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.w(TAG, "disableAccelerometerJNI, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return;
        }
        data.mAccelerometerEnabled = false;
        if (data.mCocos2dxAccelerometer != null) {
            data.mCocos2dxAccelerometer.disable(gameLauncherID);
        }
    }

    /**
     * View flags must be changed on the UI thread, so the work is posted there. The data and
     * launcher are looked up only when the runnable runs, so a game removed in between is ignored.
     */
    public static void setKeepScreenOnJNI(final int gameLauncherID, final boolean value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelperData data = getHelperData(gameLauncherID);
                if (data == null) {
                    Log.w(TAG, "setKeepScreenOnJNI, disableAccelerometerJNI, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
                    return;
                }

                ICocos2dxLauncher launcher = data.mLauncher != null ? data.mLauncher.get() : null;
                if (launcher == null) {
                    return;
                }
                if (launcher instanceof GameLauncher2) {
                    GameLauncher2 cocos2dxLauncher = (GameLauncher2) launcher;
                    // Keep-screen-on is set on the game view cast to View; AR launchers only log
                    // that they do not support it.
                    if (cocos2dxLauncher.getGlView() != null) {
                        ((View) cocos2dxLauncher.getGlView().getGameView()).setKeepScreenOn(value);
                    }
                } else if (launcher instanceof ARGameLauncher) {
                    Log.e(TAG, "setKeepScreenOnJNI, not support on argame mode");
                }
            }
        });
    }

    /**
     * Only stores the flag on the game's data; nothing in this method acts on it.
     */
    public static void setVibratorInThreadJNI(final int gameLauncherID, final boolean vibratorInThread) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.e(TAG, "setVibratorInThreadJNI, cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return;
        }
        data.mVibratorInThread = vibratorInThread;
    }

    /**
     * Plays a vibration pattern through the per-game vibrator helper from the data object. Only
     * one-shot patterns proceed: a repeat value other than -1 returns early with the same warning
     * used for a missing vibrator.
     */
    public static void vibrateWithPatternJNI(int gameLauncherID, int[] pattern, int repeat) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.e(TAG, "vibrateWithPatternJNI, cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return;
        }

        Activity activity = Cocos2dxHelper.getActivity(gameLauncherID);
        if (activity == null) {
            Log.e(TAG, "vibrateWithPatternJNI, activity is null, gameLauncherID: " + gameLauncherID);
            return;
        }

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || repeat != -1) { // 这种方式只支持 repeat = -1
            Log.w(TAG, "vibrateWithPatternJNI, vibrator is null, gameLauncherID: " + gameLauncherID);
            return;
        }

        data.getVibratorInterface(gameLauncherID, vibrator).vibratePattern(pattern, repeat);
    }

    /**
     * Converts the density scale to dots per inch using the 160 baseline: a density of 2.75 gives
     * 440. It returns -1 when the activity, window manager or display is unavailable.
     */
    public static int getDPIJNI(int gameLauncherID) {
        Activity activity = Cocos2dxHelper.getActivity(gameLauncherID);
        if (activity == null) {
            return -1;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = activity.getWindowManager();
        if (wm != null) {
            Display d = wm.getDefaultDisplay();
            if (d != null) {
                d.getMetrics(metrics);
                return (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
            }
        }
        return -1;
    }

    /**
     * The debug forwarders from here on call the listener on the caller's own thread and do
     * nothing when no listener is set.
     */
    public static void setGameInfoDebugViewTextJNI(int gameLauncherID, int id, String text) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.w(TAG, "setGameInfoDebugViewTextJNI, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return;
        }
        if (data.mOnGameInfoUpdatedListener != null) {
            data.mOnGameInfoUpdatedListener.onGameInfoTextChanged(id, text);
        }
    }

    public static void setJSBInvocationCountJNI(int gameLauncherID, int count) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.w(TAG, "setJSBInvocationCountJNI, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return;
        }
        if (data.mOnGameInfoUpdatedListener != null) {
            data.mOnGameInfoUpdatedListener.onJsbInvocationCountChanged(count);
        }
    }

    public static void openDebugViewJNI(int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.w(TAG, "openDebugViewJNI, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return;
        }
        if (data.mOnGameInfoUpdatedListener != null) {
            data.mOnGameInfoUpdatedListener.onOpenDebugView();
        }
    }

    /**
     * Catches every Exception, so a null argument throws NullPointerException inside the try and
     * is only logged. That lets the finally blocks below pass a reader that was never opened.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) {
            Log.e(TAG, "safeClose failed", e);
        }
    }

    /**
     * The id is read once and cached, since it does not change for the life of the process.
     */
    public static int getPid() {
        if (sPid == -1) {
            sPid = android.os.Process.myPid();
        }
        return sPid;
    }

    /**
     * 当前已经打开的文件句柄数量多少。
     */
    public static int getOpenFileDescriptorCount() {
        // Counts entries under /proc/<pid>/fd; returns 0 when the directory cannot be read or
        // listed.
        int ret = 0;
        File fdDir = new File("/proc/" + getPid() + "/fd");
        if (fdDir.exists() && fdDir.canRead() && fdDir.isDirectory()) {
            File[] files = fdDir.listFiles();
            if (files != null) {
                ret = files.length;
            }
        }
        return ret;
    }

    /**
     * 当前进程允许打开的最大文件句柄数量
     */
    public static int getMaxFileDescriptorCount() {
        // Returns the cached value once a parse has succeeded. A failed parse leaves -1, so each
        // call after a failure reads the file again.
        if (sMaxFileDescriptorCount != -1) {
            return sMaxFileDescriptorCount;
        }

        File file = new File("/proc/" + getPid() + "/limits");
        if (file.exists() && file.isFile() && file.canRead()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("Max open files")) {
                        // Strips the 14-character label, then collapses runs of whitespace. For
                        // example, "Max open files   32768   32768   files" becomes "32768 32768
                        // files", which splits into three parts, and the first one, the soft
                        // limit, is kept.
                        String strValue = line.substring(14).trim();
                        strValue = strValue.replaceAll("\\s{1,}", " ");
                        String[] values = strValue.split(" ");
                        // A line with any other number of parts is logged and not cached. A soft
                        // limit of "unlimited" splits into three parts but fails parseInt, which
                        // the catch below logs, leaving the value at -1.
                        if (values.length == 3) {
                            sMaxFileDescriptorCount = Integer.parseInt(values[0]);
                        } else {
                            Log.e(TAG, "getMaxFDCount, wrong value: " + line);
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getMaxFDCount failed", e);
            } finally {
                closeQuietly(reader);
            }
        }
        return sMaxFileDescriptorCount;
    }

    /**
     * Reads the current thread count from /proc/<pid>/status, where "Threads:\t42" gives 42. It
     * returns -1 when the file or line cannot be read, and is not cached because the count changes
     * over time.
     */
    public static int getUsedThreadCount() {
        int ret = -1;
        File file = new File("/proc/" + getPid() + "/status");
        if (file.exists() && file.isFile() && file.canRead()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("Threads:")) {
                        String strValue = line.substring(8).trim();
                        ret = Integer.parseInt(strValue);
                        break;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getUsedThreadCount failed", e);
            } finally {
                closeQuietly(reader);
            }
        }
        return ret;
    }

    public static void disableBatchGLCommandsToNativeJNI(int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.w(TAG, "disableBatchGLCommandsToNativeJNI, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return;
        }
        if (data.mOnGameInfoUpdatedListener != null) {
            data.mOnGameInfoUpdatedListener.onDisableBatchGLCommands();
        }
    }

    /**
     * Returns nine floats in this order: acceleration x, y, z; acceleration including gravity x,
     * y, z; and rotation alpha, beta, gamma. The data's own array is reused, so callers get the
     * same instance on every call. Missing data gives a fresh zeroed array, and a released
     * accelerometer leaves the last stored values.
     */
    public static float[] getDeviceMotionValueJNI(int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.w(TAG, "getDeviceMotionValueJNI, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return new float[9];
        }
        Accelerometer accelerometer = data.mCocos2dxAccelerometer;
        if (accelerometer != null) {
            Accelerometer.DeviceMotion motion = accelerometer.getDeviceMotion();
            data.mDeviceMotionValues[0] = motion.acceleration.x; // accelerationX
            data.mDeviceMotionValues[1] = motion.acceleration.y; // accelerationY
            data.mDeviceMotionValues[2] = motion.acceleration.z; // accelerationZ

            data.mDeviceMotionValues[3] = motion.accelerationIncludingGravity.x; // accelerationIncludingGravityX
            data.mDeviceMotionValues[4] = motion.accelerationIncludingGravity.y; // accelerationIncludingGravityY
            data.mDeviceMotionValues[5] = motion.accelerationIncludingGravity.z; // accelerationIncludingGravityZ

            data.mDeviceMotionValues[6] = motion.rotationRate.alpha; // rotationRateAlpha
            data.mDeviceMotionValues[7] = motion.rotationRate.beta; // rotationRateBeta
            data.mDeviceMotionValues[8] = motion.rotationRate.gamma; // rotationRateGamma
        }
        return data.mDeviceMotionValues;
    }

    public static int getSDKVersionJNI() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemVersionJNI() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns one of the Surface.ROTATION_* values, which run from 0 to 3 for 0, 90, 180 and 270
     * degrees. It returns 0 when the activity is gone or the window service lookup throws
     * NullPointerException.
     */
    public static int getDeviceRotationJNI(int gameLauncherID) {
        Activity activity = Cocos2dxHelper.getActivity(gameLauncherID);
        if (activity == null) {
            return 0;
        }

        int rotation = Surface.ROTATION_0;

        try {
            rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * Asynchronous path to the host: an empty or null type is rejected at once, and the callback
     * runs later on the UI thread, looking up the launcher only at that point.
     */
    public static void sendMessageToAppJNI(final int gameLauncherID, final String type, final Map<String, Object> params, final int state) {
        if (TextUtils.isEmpty(type)) {
            Log.e(TAG, "sendMessageToAppJNI, type is null!");
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
                if (launcher != null) {
                    ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
                    if (callback != null) {
                        callback.onReceiveMessage(type, params, state);
                    }
                }
            }
        });
    }

    /**
     * Synchronous counterpart: the callback runs on the caller's thread, and its return value, or
     * null when the launcher or callback is missing, goes straight back.
     */
    public static Object sendMessageToAppSyncJNI(final int gameLauncherID, final String type, final Map<String, Object> params, final int state) {
        if (TextUtils.isEmpty(type)) {
            Log.e(TAG, "sendMessageToAppSyncJNI, type is null!");
            return null;
        }

        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback != null) {
                return callback.onReceiveMessageSync(type, params, state);
            }
        }
        return null;
    }

    /**
     * Reports that the runtime is ready. For AR launchers it also marks the renderer as able to
     * draw, after the callback step, even when that callback was missing.
     */
    public static void notifyRuntimeReadyJNI(int gameLauncherID) {
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback != null) {
                callback.onStartRuntimeSuccess();
            } else {
                Log.e(TAG, "notifyRuntimeReadyJNI, ICocos2dxLauncherCallback is null!");
            }

            if (launcher instanceof ARGameLauncher) {
                RendererLogic rendererLogic = ((ARGameLauncher) launcher).getRendererLogic();
                if (rendererLogic != null) {
                    rendererLogic.markCanRender();
                }
            }
        }
    }

    public static void notifyGameReadyJNI(int gameLauncherID) {
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback != null) {
                callback.onGameReady();
            } else {
                Log.e(TAG, "notifyGameReadyJNI, ICocos2dxLauncherCallback is null!");
            }
        }
    }

    // 这个接口提供用于给JS运行时抛出异常通知使用
    public static void reportScriptExceptionJNI(int gameLauncherID, String errMsg, String errName, String errStack) {
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback != null) {
                // Always tagged as a script exception; the last argument is passed as an empty
                // string.
                callback.onReportException(IGameLauncherCallback.EXCEPTION_TYPE_SCRIPT, errMsg, errName, errStack, "");
            } else {
                Log.e(TAG, "reportScriptExceptionJNI, ICocos2dxLauncherCallback is null!");
            }
        }
    }

    /**
     * Forwards to the Log helper's per-game logMessage together with the launcher ID.
     */
    public static void logMessageJNI(int gameLauncherID, String tag, String msg) {
        Log.logMessage(gameLauncherID, tag, msg);
    }

    public static void onStatisticEventJNI(int gameLauncherID, String binName, String jsonData) {
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback != null) {
                callback.onStatisticEvent(binName, jsonData);
            } else {
                Log.e(TAG, "onStatisticEventJNI, ICocos2dxLauncherCallback is null!");
            }
        }
    }

    /**
     * Binds the game's LogicThreadQueue to the calling thread, so it has to be called from the
     * logic thread itself. It is ignored unless separate-thread mode is on.
     */
    public static void onLogicStartJNI(final int gameLauncherID) {
        if (!isThreadRender(gameLauncherID)) {
            Log.w(TAG, "calling onLogicStartJNI but separateThread is not open!");
            return;
        }

        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            if (launcher instanceof GameLauncher2) {
                GameLauncher2 jsLauncher = (GameLauncher2) launcher;
                LogicThreadQueue logicThreadQueue = jsLauncher.getThreadRunner();
                if (logicThreadQueue != null) {
                    logicThreadQueue.bindToCurrentThread();
                }
            } else if (launcher instanceof ARGameLauncher) {
                ARGameLauncher arGameLauncher = (ARGameLauncher) launcher;
                LogicThreadQueue logicThreadQueue = arGameLauncher.getSubThreadHelper();
                if (logicThreadQueue != null) {
                    logicThreadQueue.bindToCurrentThread();
                }
            }
        }
    }

    /**
     * Called once per logic-loop pass: it runs the tasks posted through runOnEngineLogic, handing
     * over the frame delta dt. It does nothing unless separate-thread mode is on.
     */
    public static void onLogicBeforeLoopJNI(final int gameLauncherID, final float dt) {
        if (!isThreadRender(gameLauncherID)) {
            Log.w(TAG, "calling onLogicBeforeLoopJNI but separateThread is not open!");
            return;
        }

        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            if (launcher instanceof GameLauncher2) {
                GameLauncher2 jsLauncher = (GameLauncher2) launcher;
                LogicThreadQueue logicThreadQueue = jsLauncher.getThreadRunner();
                if (logicThreadQueue != null) {
                    logicThreadQueue.runPending(dt);
                }
            } else if (launcher instanceof ARGameLauncher) {
                ARGameLauncher arGameLauncher = (ARGameLauncher) launcher;
                LogicThreadQueue logicThreadQueue = arGameLauncher.getSubThreadHelper();
                if (logicThreadQueue != null) {
                    logicThreadQueue.runPending(dt);
                }
            }
        }
    }

    /**
     * Only stores the message. It reaches the host through notifyStartGameFailure, which reads it
     * when its UI-thread runnable runs.
     */
    public static void notifyStartGameFailureJNI(int gameLauncherID, String error) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.e(TAG, "notifyStartGameFailureJNI, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return;
        }
        data.mStartGameErrorMsg = error;
    }

    /**
     * Sends at most one start result per game, sharing mIsStartGameCallbackInvoked with the
     * success path. The flag is set before the launcher and callback checks, so a missing launcher
     * still uses up the one notification.
     */
    public static void notifyStartGameFailure(final int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.e(TAG, "notifyStartGameFailure, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return;
        }
        if (!data.mIsStartGameCallbackInvoked) {
            data.mIsStartGameCallbackInvoked = true;

            ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
            if (launcher == null) {
                return;
            }
            final ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback == null) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The message is read when this runnable runs, so a notifyStartGameFailureJNI
                    // call that lands before then is included.
                    callback.onStartGameFailure(GameLauncherConstants.ERROR_FAILED_TO_INIT_ENGINE, Cocos2dxHelper.getStartGameErrorMsg(gameLauncherID));
                }
            });
        }
    }

    /**
     * Shares the once-only guard with notifyStartGameFailure. The statistic event is sent on the
     * caller's thread, and onStartGameSuccess follows on the UI thread.
     */
    public static void notifyStartGameSuccessJNI(int gameLauncherID) {
        Cocos2dxHelperData data = getHelperData(gameLauncherID);
        if (data == null) {
            Log.e(TAG, "notifyStartGameSuccessJNI, Cocos2dxHelperData is null, gameLauncherID: " + gameLauncherID);
            return;
        }
        if (!data.mIsStartGameCallbackInvoked) {
            data.mIsStartGameCallbackInvoked = true;

            ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
            if (launcher == null) {
                return;
            }
            final ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback == null) {
                return;
            }

            // Builds the JSON by string concatenation with the current time in milliseconds,
            // giving for example {"function_Id":"2","event_time":"12345"}.
            String jsonData = "{\"function_Id\":\"2\",\"event_time\":\"" + System.currentTimeMillis() + "\"}";
            callback.onStatisticEvent(sGameStatisticsId, jsonData);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onStartGameSuccess();
                }
            });
        }
    }

    /**
     * True once the launcher's helper data is gone. The renderers then skip the frame.
     */
    public static boolean isGameStopped(int gameLauncherID) {
        return getHelperData(gameLauncherID) == null;
    }

    /**
     * Set by either start notification and cleared by endGame.
     */
    public static boolean isStartGameCallbackInvoked(int gameLauncherID) {
        return getHelperData(gameLauncherID).mIsStartGameCallbackInvoked;
    }

    public static void setCloseLoadingViewByGameJNI(int gameLauncherID) {
        // Cleared again by endGame, so the choice lasts for a single run.
        getHelperData(gameLauncherID).mCloseLoadingViewByGame = true;
    }

    public static boolean isCloseLoadingViewByGame(int gameLauncherID) {
        return getHelperData(gameLauncherID).mCloseLoadingViewByGame;
    }

    /**
     * Set only by markStartGameInvoked; endGame does not clear it.
     */
    public static boolean isStartGameInvoked(int gameLauncherID) {
        return getHelperData(gameLauncherID).mIsStartGameInvoked;
    }

    public static void markStartGameInvoked(int gameLauncherID) {
        getHelperData(gameLauncherID).mIsStartGameInvoked = true;
    }

    /**
     * Mirrors notifyReceiveDataFromNetProxy in the other direction: the header string is encoded
     * to UTF-8 bytes for the host, and if conversion fails, for example on a null header, the
     * error is logged and the request is not sent.
     */
    public static void onNotifyNetProxySendDataJNI(int gameLauncherID, String reqID, String netProxyReqHeader, byte[] body) {
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback != null) {
                try {
                    callback.onNotifyNetProxySendData(reqID, netProxyReqHeader.getBytes("UTF-8"), body);
                } catch (Exception e) {
                    Log.e(TAG, "onNotifyNetProxySendDataJNI convert (" + netProxyReqHeader + ") failed!", e);
                }
            } else {
                Log.e(TAG, "onNotifyNetProxySendDataJNI, ICocos2dxLauncherCallback is null!");
            }
        }
    }

    /**
     * The WebSocket request forwarders run the callback on the caller's thread; they log when the
     * callback is missing and do nothing when the launcher is gone.
     */
    public static void onWebSocketRequestOpenJNI(int gameLauncherID, String url, String protocol, int webSocketID) {
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback != null) {
                callback.onWebSocketRequestOpen(url, protocol, webSocketID);
            } else {
                Log.e(TAG, "onWebSocketRequestOpenJNI, ICocos2dxLauncherCallback is null!");
            }
        }
    }

    public static void onWebSocketRequestSendStringJNI(int gameLauncherID, String msg, int webSocketID) {
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback != null) {
                callback.onWebSocketRequestSendString(msg, webSocketID);
            } else {
                Log.e(TAG, "onWebSocketRequestOpenJNI, ICocos2dxLauncherCallback is null!");
            }
        }
    }

    public static void onWebSocketRequestSendBinaryJNI(int gameLauncherID, final byte[] msg, int webSocketID) {
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback != null) {
                callback.onWebSocketRequestSendBinary(msg, webSocketID);
            } else {
                Log.e(TAG, "onWebSocketRequestOpenJNI, ICocos2dxLauncherCallback is null!");
            }
        }
    }

    public static void onWebSocketRequestCloseJNI(int gameLauncherID, int webSocketID) {
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback != null) {
                callback.onWebSocketRequestClose(webSocketID);
            } else {
                Log.e(TAG, "onWebSocketRequestOpenJNI, ICocos2dxLauncherCallback is null!");
            }
        }
    }

    /**
     * Every request parameter is passed to the host unchanged; this method neither validates them
     * nor switches threads.
     */
    public static void onHttpConnectionSendJNI(int gameLauncherID, int connectionID, String reqID, byte[] body, String urlPath, int method, int requestDataType, int responseDataType, int timeout) {
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback != null) {
                callback.onHttpConnectionSend(connectionID, reqID, body, urlPath, method, requestDataType, responseDataType, timeout);
            } else {
                Log.e(TAG, "onHttpConnectionSendJNI, ICocos2dxLauncherCallback is null!");
            }
        }
    }

    public static void onHttpConnectionAbortJNI(int gameLauncherID, int connectionID) {
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback != null) {
                callback.onHttpConnectionAbort(connectionID);
            } else {
                Log.e(TAG, "onHttpConnectionAbortJNI, ICocos2dxLauncherCallback is null!");
            }
        }
    }

    public static void onTryDownloadFileJNI(int gameLauncherID, String url, int taskID) {
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback != null) {
                callback.onTryDownloadFile(url, taskID);
            } else {
                Log.e(TAG, "onTryDownloadFileJNI, ICocos2dxLauncherCallback is null!");
            }
        }
    }

    /**
     * Delegates entirely to AacDecoder, passing the ID, source bytes and the pcmInfo array
     * straight through.
     */
    public static byte[] decodeAACToPCMJNI(int gameLauncherID, byte[] src, final int[] pcmInfo) {
        return AacDecoder.decodeAacToPcm(gameLauncherID, src, pcmInfo);
    }

    /**
     * Only a GameLauncher2 with a live game view has its event queue released; other launchers
     * just log.
     */
    public static void dumpQueueEventJNI(int gameLauncherID) {
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            if (launcher instanceof GameLauncher2) {
                RenderHost renderHost = ((GameLauncher2) launcher).getGlView();
                if (renderHost != null && renderHost.getGameView() != null) {
                    renderHost.getGameView().releaseEventQueue();
                }
            } else {
                Log.w(TAG, "dumpQueueEvent not implemented on ArLauncher");
            }
        }
    }

    /**
     * Silently does nothing when either the launcher or its callback is missing, unlike most
     * forwarders above, which log.
     */
    public static void onAddGameResourceSuccessJNI(int gameLauncherID, String url) {
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback != null) {
                callback.onAddGameResourceSuccess(url);
            }
        }
    }

    /**
     * Passes the failing resource's url and the error text to the host.
     */
    public static void onAddGameResourceFailureJNI(int gameLauncherID, String url, String error) {
        ICocos2dxLauncher launcher = Cocos2dxHelper.getLauncher(gameLauncherID);
        if (launcher != null) {
            ICocos2dxLauncherCallback callback = launcher.getCocos2dxLauncherCallback();
            if (callback != null) {
                callback.onAddGameResourceFailure(url, error);
            }
        }
    }
}
