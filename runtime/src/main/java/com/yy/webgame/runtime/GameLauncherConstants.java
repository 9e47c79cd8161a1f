/*
 * Collects the shared constants of the game launcher runtime: integer error codes, engine type
 * names, exit error codes, log levels, and the string keys of the game configuration map.
 * GameLauncherUtils.createGameConf uses the CONF_ names below as keys of the HashMap it builds,
 * and the type of each value is set there.
 */
package com.yy.webgame.runtime;

/**
 * Integer error codes; ERROR_NONE is 0, and the value 10 is not assigned to any name here.
 */
public class GameLauncherConstants {
    
    public static final int ERROR_NONE                      =    0;
    public static final int ERROR_NULL_ACTIVITY             =    1;
    public static final int ERROR_INVALID_CONFIG_OBJECT     =    2;
    public static final int ERROR_NOT_INITIALIZED           =    3;
    public static final int ERROR_FAILED_TO_LOAD_SO         =    4;
    public static final int ERROR_NULL_COCOS2DX_LAUNCHER    =    5;
    public static final int ERROR_FAILED_TO_INIT_ENGINE     =    6;
    public static final int ERROR_WRONG_ENGINE_TYPE         =    7;
    public static final int ERROR_ALREADY_EXITED            =    8;
    public static final int ERROR_NULL_VIEW_PROXY           =    9;
    public static final int ERROR_PKG_CAN_NOT_OPEN          =    11;
    public static final int ERROR_EXE_MAIN_LUA              =    12;
    public static final int ERROR_NULL_FILEUTIL             =    13;
    public static final int ERROR_PKG_FILE_NOT_EXIST        =    14;
    public static final int ERROR_PKG_WRONG_DATA            =    15;
    public static final int ERROR_NULL_LZ4ENTRYUTILS        =    16;

    /**
     * Engine type names, kept as Strings like the engineType argument that createGameConf stores
     * under CONF_KEY_ENGINE_TYPE.
     */
    public static final String ENGINE_TYPE_LUA     =  "luaEngine";
    public static final String ENGINE_TYPE_JS      =  "jsEngine";    
    public static final String ENGINE_TYPE_JS_AR   =  "js_ar";
    
    /**
     * Exit error codes reuse the values 1 and 2. These also belong to ERROR_NULL_ACTIVITY and
     * ERROR_INVALID_CONFIG_OBJECT, so a bare int does not show which set it came from.
     */
    public static final int EXIT_ERROR_DETACH_GAME_VIEW     =   1;
    public static final int EXIT_ERROR_NULL_EXIT_CALLBACK   =   2;
    
    /**
     * Log levels rise with severity, from 0 for debug to 2 for error. createGameConf stores the
     * int it receives under CONF_KEY_MIN_LOG_LEVEL.
     */
    public static final int GAME_LOG_LEVEL_DEBUG  =  0;
    public static final int GAME_LOG_LEVEL_INFO   =  1;
    public static final int GAME_LOG_LEVEL_ERROR  =  2;    
    
    public static final String CONF_KEY_ENGINE_TYPE = "engineType";
    public static final String CONF_KEY_NAME = "gameName";
    public static final String CONF_KEY_PATH = "gamePath";
    public static final String CONF_KEY_URL = "gameUrl";
    public static final String CONF_KEY_LANGUAGE = "language";
    /**
     * createGameConf puts a one-element String array holding the package file name under this key
     * only when hasPkgFileNameArray is true. Otherwise the key is absent rather than null.
     */
    public static final String CONF_KEY_PKGLIST = "pkgList";
    /**
     * createGameConf stores the negation of its fixLuaWebSocket argument under this key.
     */
    public static final String CONF_KEY_FIX_LUA_WEB_SOCKET = "fixLuaWebSocket";
    public static final String CONF_KEY_TRANSPARENT_GLSURFACEVIEW = "transparentGLSurfaceView";
    public static final String CONF_KEY_HORIZONTAL_SCREEN = "horizontalScreen";
    public static final String CONF_KEY_MIN_LOG_LEVEL = "logLevel";
    /**
     * Used as a map key like the CONF_KEY_ names, though KEY is not in its own name.
     * createGameConf stores a Boolean here.
     */
    public static final String CONF_IS_IN_ASSETS    = "isInAssets";
    
    public static final String CONF_KEY_SHARED_WRITE_PATH = "sharedWritableDir";
    public static final String CONF_KEY_GAME_CACHE_DIR      =   "gameCacheDir";
    public static final String CONF_KEY_GAME_WRITABLE_PATH  =   "gameWritablePath";

    public static final String CONF_KEY_GAME_MODE           = "gameMode";

    public static final String CONF_KEY_EXTERNAL_APP_MUSIC  = "extAppMusic";

    public static final String CONF_KEY_USE_WEBAUDIO        = "useWebAudio";
    
    public static final String CONF_KEY_ENABLE_THREAD_INSPECTOR = "enableThreadInspector";
     
    public static final String CONF_KEY_SEPARATE_THREAD = "separateThread";

    //把LocalStorage读取数据操作放到子线程中进行
    public static final String CONF_KEY_DB_IN_SUB_THREAD = "localStorageInSubThread";

    public static final String CONF_KEY_ASYNC_DESTROY_SL_OBJECT = "asyncDestroySLObject";
    public static final String CONF_KEY_ASYNC_WRITE_V8_BYTECODE = "asyncWriteV8Bytecode";
}
