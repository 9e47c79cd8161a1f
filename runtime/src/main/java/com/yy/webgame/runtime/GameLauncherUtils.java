/*
 * Provides static helpers for the launcher: posting work to the main thread through one lazily
 * created Handler, building the game configuration map from launch parameters, enforcing
 * main-thread calls, and logging a device description that is built once and then cached.
 * mainHandler and deviceInfo are shared static state, each filled on first need by a synchronized
 * method under the class lock.
 */
package com.yy.webgame.runtime;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

import org.cocos2dx.lib.Log;

public class GameLauncherUtils {
    public static final String TAG = "GameLauncherUtils";
    
    /**
     * Null until ensureMainHandler runs, either directly or through the first runOnUiThread call.
     */
    public static Handler mainHandler;

    /**
     * The class lock makes concurrent first calls create only one Handler. It is bound to the main
     * looper whichever thread calls.
     */
    public static synchronized void ensureMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }
    
    /**
     * The unlocked null check skips the lock once the Handler exists. The runnable is always
     * queued, so it runs later even when the caller is already on the main thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (mainHandler == null) {
            ensureMainHandler();
        }
        mainHandler.post(runnable);
    }
    
    /**
     * Returns a new map on each call, with the booleans and the log level boxed. pkgFileName goes
     * under CONF_KEY_PATH and, when hasPkgFileNameArray is true, also becomes the only element of
     * the pkgList array.
     */
    public static HashMap<String, Object> createGameConf(
            String engineType, String name, String pkgFileName, String oriGameUrl,
            String language, boolean isInAssets, boolean hasPkgFileNameArray,
            int logLevel, String sharedWritableDir, boolean fixLuaWebSocket,
            boolean isForceLandscape, boolean isTransparentGLSurfaceView, boolean useWebAudio, boolean separateThread, boolean enableThreadInspector) {
        HashMap<String, Object> conf = new HashMap<>();
        conf.put(GameLauncherConstants.CONF_KEY_ENGINE_TYPE, engineType);
        conf.put(GameLauncherConstants.CONF_KEY_NAME, name);
        conf.put(GameLauncherConstants.CONF_KEY_PATH, pkgFileName);
        conf.put(GameLauncherConstants.CONF_KEY_URL, oriGameUrl);
        conf.put(GameLauncherConstants.CONF_KEY_LANGUAGE, language);
        conf.put(GameLauncherConstants.CONF_IS_IN_ASSETS, isInAssets);
        if (hasPkgFileNameArray) {
            conf.put(GameLauncherConstants.CONF_KEY_PKGLIST, new String[]{pkgFileName});
        }
        conf.put(GameLauncherConstants.CONF_KEY_SHARED_WRITE_PATH, sharedWritableDir);
        conf.put(GameLauncherConstants.CONF_KEY_MIN_LOG_LEVEL, logLevel);
        // Stores the opposite of the argument: passing true puts false under the key.
        conf.put(GameLauncherConstants.CONF_KEY_FIX_LUA_WEB_SOCKET, !fixLuaWebSocket);
        conf.put(GameLauncherConstants.CONF_KEY_HORIZONTAL_SCREEN, isForceLandscape);
        conf.put(GameLauncherConstants.CONF_KEY_TRANSPARENT_GLSURFACEVIEW, isTransparentGLSurfaceView);
        conf.put(GameLauncherConstants.CONF_KEY_USE_WEBAUDIO, useWebAudio);
        conf.put(GameLauncherConstants.CONF_KEY_SEPARATE_THREAD, separateThread);
        conf.put(GameLauncherConstants.CONF_KEY_ENABLE_THREAD_INSPECTOR, enableThreadInspector);
        return conf;
    }

    /**
     * Throws on any thread whose looper is not the main one, including threads without a looper,
     * where myLooper returns null.
     */
    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("API is not invoked in main thread!");
        }
    }
    /**
     * Cached description. It stays null if building it threw, so a later printDeviceInfo call
     * tries again.
     */
    public static String deviceInfo;

    public static synchronized void printDeviceInfo() {
        if (deviceInfo == null) {
            try {
                StringBuilder buildInfo = new StringBuilder(1000);
                buildInfo.append("BOARD=").append(Build.BOARD).append('\n');
                buildInfo.append("BRAND=").append(Build.BRAND).append('\n');
                buildInfo.append("CPU_ABI=").append(Build.CPU_ABI).append('\n');
                buildInfo.append("DEVICE=").append(Build.DEVICE).append('\n');
                buildInfo.append("DISPLAY=").append(Build.DISPLAY).append('\n');
                buildInfo.append("FINGERPRINT=").append(Build.FINGERPRINT).append('\n');
                buildInfo.append("HOST=").append(Build.HOST).append('\n');
                buildInfo.append("ID=").append(Build.ID).append('\n');
                buildInfo.append("MANUFACTURER=").append(Build.MANUFACTURER).append('\n');
                buildInfo.append("MODEL=").append(Build.MODEL).append('\n');
                buildInfo.append("PRODUCT=").append(Build.PRODUCT).append('\n');
                buildInfo.append("TAGS=").append(Build.TAGS).append('\n');
                buildInfo.append("TIME=").append(Build.TIME).append('\n');
                buildInfo.append("TYPE=").append(Build.TYPE).append('\n');
                buildInfo.append("USER=").append(Build.USER).append('\n');
                buildInfo.append("VERSION.CODENAME=").append(Build.VERSION.CODENAME).append('\n');
                buildInfo.append("VERSION.INCREMENTAL=").append(Build.VERSION.INCREMENTAL).append('\n');
                buildInfo.append("VERSION.RELEASE=").append(Build.VERSION.RELEASE).append('\n');
                buildInfo.append("VERSION.SDK_INT=").append(Build.VERSION.SDK_INT).append('\n');
                // SECURITY_PATCH exists only from API 23, so older devices omit that line.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    buildInfo.append("VERSION.SECURITY_PATCH=").append(Build.VERSION.SECURITY_PATCH).append('\n');
                }

                deviceInfo = buildInfo.toString();
            }
            catch (Exception e) {
                Log.e(TAG, "printDeviceInfo error", e);
            }
        }

        // Covers both an empty string and a null left by a failed build. The cached text is logged
        // again on every call.
        if (!TextUtils.isEmpty(deviceInfo)) {
            Log.i(TAG, deviceInfo);
        }
        else {
            Log.e(TAG, "device info is empty!");
        }
    }
}
