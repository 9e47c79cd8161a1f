/*
 * Holds the engine's startup configuration in one shared static instance that other code reads
 * through getData. setDataByConfig checks a string-keyed map, turns each entry into a typed value
 * with a fallback default, and then copies all of them into the shared instance, creating it on
 * first use. setDataByConfigOnStartGame must run after that, because it only updates the game path
 * and package list on the existing instance. cleanData discards the instance, and getData then
 * returns null until setDataByConfig succeeds again.
 */
package org.cocos2dx.lib.lua;

import android.text.TextUtils;

import java.util.Map;

import org.cocos2dx.lib.Log;

/**
 * This is used to store some configuration parameters before calling startGame,
 * or you can directly set the gamePath/gameURL/pkgList here
 */
public class EngineData {

    public static final String TAG = "EngineData";
    /**
     * Keys read from the configuration map: names, paths and language are expected as String,
     * pkgList as String[], logLevel as Integer and the flags as Boolean.
     */
    public static final String CONF_KEY_NAME = "gameName";
    public static final String CONF_KEY_PATH = "gamePath";
    public static final String CONF_KEY_URL = "gameUrl";
    public static final String CONF_KEY_LANGUAGE = "language";
    public static final String CONF_KEY_PKGLIST = "pkgList";
    public static final String CONF_KEY_SHARED_WRITE_PATH = "sharedWritableDir";
    public static final String CONF_KEY_FIX_LUA_WEB_SOCKET = "fixLuaWebSocket";
    public static final String CONF_KEY_TRANSPARENT_GLSURFACEVIEW = "transparentGLSurfaceView";
    public static final String CONF_KEY_HIDE_VIRTUAL_BUTTON_WHEN_ON_RESUME = "hideVirtualButtonWhenOnResume";
    public static final String CONF_KEY_HORIZONTAL_SCREEN = "horizontalScreen";
    public static final String CONF_KEY_EXTERNAL_APP_MUSIC = "extAppMusic";
    public static final String CONF_KEY_MIN_LOG_LEVEL = "logLevel";
    public static final String CONF_KEY_ENABLE_THREAD_INSPECTOR = "enableThreadInspector";
    public static final String CONF_KEY_ASYNC_DESTROY_SL_OBJECT = "asyncDestroySLObject";

    /**
     * The shared instance, which is null until setDataByConfig succeeds and again after cleanData.
     */
    public static EngineData mData = null;

    public String gameName = null;
    public String gamePath = null;
    public String gameURL = null;
    public String language = null;
    public String[] pkgList = null;
    public String sharedWritableDir = null;
    public boolean fixLuaWebSocket = false;
    public boolean transparentGLSurfaceView = false;
    public boolean horizontalScreen = false;
    /**
     * Starts at true only on an instance built directly; setDataByConfig replaces it with false
     * when extAppMusic is absent or not a Boolean.
     */
    public boolean externalAppMusic = true;
    public int minLogLevel = 0;
    public boolean threadInspectorEnabled = false;
    public boolean asyncDestroySLObject = true;

    /**
     * Reads the configuration map into the shared instance.
     * Returns false when gameName, language or sharedWritableDir is missing.
     */
    public static boolean setDataByConfig(final Map<String, Object> conf) {
        // Each cast throws ClassCastException if the map holds a non-String value under that key;
        // gamePath and gameUrl are optional and stay null when missing.
        String gameName = (String) conf.get(CONF_KEY_NAME);
        String gamePath = (String) conf.get(CONF_KEY_PATH);
        String gameUrl = (String) conf.get(CONF_KEY_URL);
        String language = (String) conf.get(CONF_KEY_LANGUAGE);
        String sharedWriteDir = (String) conf.get(CONF_KEY_SHARED_WRITE_PATH);

        // All required checks run before mData is touched, so a rejected map leaves any earlier
        // configuration unchanged; TextUtils.isEmpty rejects both null and the empty string.
        if (TextUtils.isEmpty(gameName)) {
            Log.e(TAG, "StartGame setDataByConfig, gameName is null");
            return false;
        }

        if (TextUtils.isEmpty(language)) {
            Log.e(TAG, "StartGame setDataByConfig, language is null");
            return false;
        }

        if (TextUtils.isEmpty(sharedWriteDir)) {
            Log.e(TAG, "StartGame setDataByConfig, sharedWritableDir is null");
            return false;
        }

        String[] pkgList = null;
        Object objectPkgList;
        // Only a String[] is accepted; a List or any other type is treated as no package list, so
        // pkgList ends up null.
        if ((objectPkgList = conf.get(CONF_KEY_PKGLIST)) != null) {
            if (objectPkgList instanceof String[]) {
                pkgList = (String[]) objectPkgList;
            }
        }

        Log.d(TAG, "[Config] gameName: " + gameName
                + ", gamePath: " + gamePath
                + ", gameUrl: " + gameUrl
                + ", language: " + language
                + " haredWritableDir:" + sharedWriteDir);

        // The optional flags follow one pattern: the default stays unless the value is a Boolean,
        // so a String such as "true" is ignored.
        boolean externalAppMusic = false;
        Object objectExternalAppMusic;
        if ((objectExternalAppMusic = conf.get(CONF_KEY_EXTERNAL_APP_MUSIC)) != null) {
            if (objectExternalAppMusic instanceof Boolean) {
                externalAppMusic = (boolean) objectExternalAppMusic;
            }
        }
        Log.d(TAG, "[Config] externalAppMusic=" + externalAppMusic);

        boolean fixLuaWebSocket = false;
        Object objectFixLuaWebSocket;
        if ((objectFixLuaWebSocket = conf.get(CONF_KEY_FIX_LUA_WEB_SOCKET)) != null) {
            if (objectFixLuaWebSocket instanceof Boolean) {
                fixLuaWebSocket = (boolean) objectFixLuaWebSocket;
            }
        }
        Log.d(TAG, "[Config] fixLuaWebSocket=" + fixLuaWebSocket);

        boolean transparentGLSurfaceView = false;
        Object objectTransparentGLSurfaceView;
        if ((objectTransparentGLSurfaceView = conf.get(CONF_KEY_TRANSPARENT_GLSURFACEVIEW)) != null) {
            if (objectTransparentGLSurfaceView instanceof Boolean) {
                transparentGLSurfaceView = (boolean) objectTransparentGLSurfaceView;
            }
        }
        Log.d(TAG, "[Config] transparentGLSurfaceView=" + transparentGLSurfaceView);

        boolean horizontalScreen = false;
        Object objectHorizontalScreen;
        if ((objectHorizontalScreen = conf.get(CONF_KEY_HORIZONTAL_SCREEN)) != null) {
            if (objectHorizontalScreen instanceof Boolean) {
                horizontalScreen = (boolean) objectHorizontalScreen;
            }
        }
        Log.d(TAG, "[Config] horizontalScreen=" + horizontalScreen);

        // Only an Integer is accepted: for example, a map holding logLevel as the Long 3 leaves
        // minLogLevel at 0, and no range check is made on accepted values.
        int minLogLevel = 0;
        Object objectMinLogLevel;
        if ((objectMinLogLevel = conf.get(CONF_KEY_MIN_LOG_LEVEL)) != null && objectMinLogLevel instanceof Integer) {
            minLogLevel = (int) objectMinLogLevel;
        }
        Log.d(TAG, "[Config] logLevel=" + minLogLevel);

        boolean threadInspectorEnabled = false;
        Object objectEnableThreadInspector;
        if ((objectEnableThreadInspector = conf.get(CONF_KEY_ENABLE_THREAD_INSPECTOR)) != null) {
            if (objectEnableThreadInspector instanceof Boolean) {
                threadInspectorEnabled = (Boolean) objectEnableThreadInspector;
            }
        }
        Log.d(TAG, "[Config] threadInspectorEnabled=" + threadInspectorEnabled);

        // Unlike the other flags, this one defaults to true, matching the field's initial value.
        boolean asyncDestroySLObject = true;
        Object objectAsyncDestroySLObject;
        if ((objectAsyncDestroySLObject = conf.get(CONF_KEY_ASYNC_DESTROY_SL_OBJECT)) != null) {
            if (objectAsyncDestroySLObject instanceof Boolean) {
                asyncDestroySLObject = (boolean) objectAsyncDestroySLObject;
            }
        }
        Log.d(TAG, "[Config] isAsyncDestroySLObject=" + asyncDestroySLObject);

        // An existing instance is reused rather than replaced, so references obtained earlier
        // through getData see the new values.
        if (mData == null) {
            mData = new EngineData();
        }

        // Every instance field is assigned here, so nothing from a previous configuration survives
        // a successful call.
        mData.setGameName(gameName);
        mData.setGamePath(gamePath);
        mData.setGameURL(gameUrl);
        mData.setLanguage(language);
        mData.setPkgList(pkgList);
        mData.setSharedWritableDir(sharedWriteDir);
        mData.fixLuaWebSocket = fixLuaWebSocket;
        mData.transparentGLSurfaceView = transparentGLSurfaceView;
        mData.horizontalScreen = horizontalScreen;
        mData.externalAppMusic = externalAppMusic;
        mData.minLogLevel = minLogLevel;
        mData.threadInspectorEnabled = threadInspectorEnabled;
        mData.asyncDestroySLObject = asyncDestroySLObject;

        return true;
    }

    /**
     * Updates only the game path and package list on the instance created by setDataByConfig, and
     * returns false without changes if none exists. A key that is present replaces the stored
     * value even when it maps to null, while an absent key keeps the old value; a present pkgList
     * that is not a String[] clears the list to null. All other settings are left as they are.
     */
    public static boolean setDataByConfigOnStartGame(final Map<String, Object> conf) {
        if (mData == null) {
            Log.e(TAG, "setDataByConfigOnStartGame mData is null, please invoke startRuntime first.");
            return false;
        }

        if (conf.containsKey(CONF_KEY_PATH)) {
            String gamePath = (String) conf.get(CONF_KEY_PATH);
            mData.setGamePath(gamePath);
        }
        if (conf.containsKey(CONF_KEY_PKGLIST)) {
            String[] pkgList = null;
            Object objectPkgList;
            if ((objectPkgList = conf.get(CONF_KEY_PKGLIST)) != null) {
                if (objectPkgList instanceof String[]) {
                    pkgList = (String[]) objectPkgList;
                }
            }
            mData.setPkgList(pkgList);
        }
        return true;
    }

    /**
     * Dropping the instance makes getData return null and makes setDataByConfigOnStartGame fail
     * until setDataByConfig runs again.
     */
    public static void cleanData() {
        mData = null;
    }

    /**
     * May return null, so callers that run before setDataByConfig or after cleanData must handle
     * that.
     */
    public static EngineData getData() {
        return mData;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGamePath() {
        return gamePath;
    }

    public void setGamePath(String gamePath) {
        this.gamePath = gamePath;
    }

    public String getGameURL() {
        return gameURL;
    }

    public void setGameURL(String gameURL) {
        this.gameURL = gameURL;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements are seen by every
     * other reader.
     */
    public String[] getPkgList() {
        return pkgList;
    }

    /**
     * Stores the caller's array without copying it, so later changes the caller makes to it show
     * up here.
     */
    public void setPkgList(String[] pkgList) {
        this.pkgList = pkgList;
    }

    public String getSharedWritableDir() {
        return sharedWritableDir;
    }

    public void setSharedWritableDir(String sharedWritableDir) {
        this.sharedWritableDir = sharedWritableDir;
    }

    public boolean isHorizontalScreen() {
        return horizontalScreen;
    }

    public boolean isUseFixLuaWebSocket() {
        return fixLuaWebSocket;
    }

    public boolean isTransparentGLSurfaceView() {
        return transparentGLSurfaceView;
    }

    /**
     * Holds whatever Integer the map supplied, or 0 when the key was absent or held another type.
     */
    public int getMinLogLevel() {
        return minLogLevel;
    }

    public boolean getExternalAppMusic() {
        return externalAppMusic;
    }

    public boolean isThreadInpectorEnabled() {
        return threadInspectorEnabled;
    }

    public boolean isAsyncDestroySLObject() {
        return asyncDestroySLObject;
    }
}
