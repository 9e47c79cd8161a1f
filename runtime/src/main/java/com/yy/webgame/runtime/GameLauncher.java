/*
 * Manages one embedded game engine instance for an Android host: it forwards host calls to an
 * ICocos2dxLauncher chosen by engine type, and it routes the engine's callbacks back to callback
 * objects that the host supplies. The static part loads the native runtime library, starts and
 * stops the script VM, reads package files through short-lived native handles, caches the runtime
 * version and keeps process-wide call counters. For each instance the order is startRuntime, then
 * (after onStartRuntimeSuccess) startGame, then exitGame or onDestroy. The shared flags mExiting
 * and mExited gate almost every forwarder, and most result callbacks are one-shot and are nulled
 * once delivered.
 */
package com.yy.webgame.runtime;

import android.app.Activity;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.yy.webgame.runtime.none.ARGameLauncher;
import com.yy.webgame.runtime.none.GameLauncher2;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxUtils;
import org.cocos2dx.lib.ICocos2dxLauncher;
import org.cocos2dx.lib.ICocos2dxLauncherCallback;
import org.cocos2dx.lib.Log;
import org.cocos2dx.lib.lua.Cocos2dxLuaLauncher;

/**
 * Acts as the engine's single callback sink. Each engine event is passed to whichever host
 * callback field matches it, and a missing host callback is logged or ignored rather than thrown
 * on.
 */
public class GameLauncher implements ICocos2dxLauncherCallback {
	public static final String LOG_TAG = "GameLauncher";
	public static final boolean DEBUG = false;
	/**
	 * Process-wide flag, set true only after a successful load, so every instance shares it and
	 * later loadRuntimeSo calls return at once.
	 */
	public static boolean runtimeLoaded = false;
	/**
	 * Cached result of getVersion; it stays null until native returns a non-empty string.
	 */
	public static String runtimeVersion;
	/**
	 * Read by startRuntime; when false, startRuntime skips loadRuntimeSo and goes straight to
	 * launcher init, so the host must have loaded the library itself.
	 */
	public static boolean autoLoadRuntimeSo = true;
	/**
	 * Null until setLogger is called; in this class it is only stored and handed back by
	 * getLogger.
	 */
	public static ILogger logger = null;
	
	
	//统计数值
	public static int startRuntimeCount = 0;			//startRuntime的调用次数
	/**
	 * Like startRuntimeCount, it is incremented at method entry, before any guard, so rejected
	 * calls are counted too.
	 */
	public static int startGameCount = 0;				//startGame的调用次数
	/**
	 * Pre-incremented in the constructor, so the first instance gets ID 1 and each later instance
	 * gets the next number.
	 */
	public static int instanceCount = 0;				//已创建的实例总数
	

	/**
	 * Alias kept so callers can ask for a generic script VM; it always starts the JavaScript VM.
	 */
	public static void initScriptVM(final AssetManager assetManager) {
		initJavaScriptVM(assetManager);
	}

	public static void initJavaScriptVM(final AssetManager assetManager) {
		nativeInitJavaScriptVM(assetManager);
	}
	/**
	 * Alias of destroyJavaScriptVM, matching initScriptVM.
	 */
	public static void destroyScriptVM() {
		destroyJavaScriptVM();
	}

	public static void destroyJavaScriptVM() {
		nativeDestroyJavaScriptVM();
	}
	
	/**
	 * 获取游戏引擎中使用的Logger
	 */
	public static ILogger getLogger() {
		return GameLauncher.logger;
	}
	
	/**
	 * 为游戏引擎设置Logger
	 * @param logger 日志接口
	 */
	public static void setLogger(final ILogger logger) {
		GameLauncher.logger = logger;
	}

	/**
	 * Like every native method here, this resolves only after the native library is loaded;
	 * calling it earlier throws UnsatisfiedLinkError.
	 */
	public static native void nativeInitJavaScriptVM(final AssetManager assetManager);

	public static native void nativeDestroyJavaScriptVM();

	/**
	 * Returns an opaque handle that the read methods accept; the callers below treat 0 as a failed
	 * open.
	 */
	public static native long nativeOpenPKG(final String path);

	public static native void nativeClosePKG(final long handle);

	public static native boolean nativeIsFileExistInPKG(final long handle, final String name);

	public static native String nativeReadFileTextInPKG(final long handle, final String name);

	public static native byte[] nativeReadFileBinaryInPKG(final long handle, final String name);

	public static native String[] nativeGetFileListInPKG(final long handle);

	public static native String nativeGetRuntimeVersion();

	/**
	 * 读取PKG中某个文件的文本内容 
	 * @param pkgFilePath PKG包的绝对路径
	 * @param filePath PKG中文件的相对路径
	 * @return 文本文件的内容
	 */
	public static String readFileTextInPKG(final String pkgFilePath, final String filePath) {
		// Each call opens its own handle, reads one file and closes the handle, so no handle
		// outlives the call. A failed open yields null, and a null text from native is passed
		// through unchanged.
		long handle = nativeOpenPKG(pkgFilePath);
		if (handle == 0L) {
			return null;
		}
		String text = nativeReadFileTextInPKG(handle, filePath);
		nativeClosePKG(handle);
		return text;
	}

	/**
	 * 读取PKG中某个文件的二进制内容
	 * @param pkgFilePath PKG包的绝对路径
	 * @param filePath PKG中文件的相对路径
	 * @return 文件内容
	 */
	public static byte[] readFileBinaryInPKG(final String pkgFilePath, final String filePath) {
		// Same open, read, close pattern as readFileTextInPKG, returning null when the package
		// cannot be opened.
		long handle = nativeOpenPKG(pkgFilePath);
		if (handle == 0L) {
			return null;
		}
		byte[] fileBinaryInPKG = nativeReadFileBinaryInPKG(handle, filePath);
		nativeClosePKG(handle);
		return fileBinaryInPKG;
	}

	/**
	 * 获取指定PKG内可用的文件列表
	 * @param pkgFilePath PKG包的绝对路径
	 * @return 文件列表
	 */
	public static String[] getFileListInPKG(final String pkgFilePath) {
		// Lists the entries through a fresh handle and closes it before returning; null means the
		// open failed.
		long handle = nativeOpenPKG(pkgFilePath);
		if (handle == 0L) {
			return null;
		}
		String[] fileListInPKG = nativeGetFileListInPKG(handle);
		nativeClosePKG(handle);
		return fileListInPKG;
	}

	/**
	 * 配置SDK是否自动加载本地依赖库，可以避免手动调用loadRuntimeSo, 默认值为true
	 * @param autoLoadRuntimeSo 是否自动加载
	 */
	public static void setAutoLoadRuntimeSo(final boolean autoLoadRuntimeSo) {
		GameLauncher.autoLoadRuntimeSo = autoLoadRuntimeSo;
	}

	/**
	 * 加载本地依赖库
	 */
	public static boolean loadRuntimeSo() {
		// Once loaded, the library is never loaded twice; repeat calls log and report success.
		if (GameLauncher.runtimeLoaded) {
			Log.i(LOG_TAG, "Runtime so was loaded, no need to load again!");
			return true;
		}
		// Strict mode is suspended only around the load; the finally block resumes it on success
		// and on both caught failure kinds.
		Cocos2dxUtils.pauseStrictMode();
		final long startTime = System.nanoTime();
		try {
			System.loadLibrary("yyruntime");
		} catch (Exception | UnsatisfiedLinkError exception) {
			exception.printStackTrace();
			return false;
		} finally {
			Cocos2dxUtils.resumeStrictMode();
		}
		// Integer division truncates to whole milliseconds, e.g. 12,345,678 ns / 1,000,000 logs 12
		// ms.
		final long elapsedNs = System.nanoTime() - startTime;
		Log.i(LOG_TAG, "System.loadLibrary wastes: " + elapsedNs / 1000000L + " ms");
		GameLauncher.runtimeLoaded = true;
		return true;
	}
	
	/**
	 * 获取Runtime的版本
	 */
	public static String getVersion() {
		// The version is cached once native returns a non-empty string. An empty result, or none
		// before the library is loaded, is stored as null, so the next call asks native again.
		if (TextUtils.isEmpty(runtimeVersion)) {
			try {
				// Throws UnsatisfiedLinkError when the native library has not been loaded yet,
				// which the catch turns into a null result.
				runtimeVersion = nativeGetRuntimeVersion();
			} catch (UnsatisfiedLinkError e) {
				runtimeVersion = null;
			}
			if (TextUtils.isEmpty(runtimeVersion)) {
				runtimeVersion = null;
			}
		}
		if (runtimeVersion == null) {
			Log.w(LOG_TAG, "getVersion return null since runtime so wasn't loaded!");
		}
		return runtimeVersion;
	}

	

	/**
	 * Set by startGame; cleared after success or failure, but kept across onGameReady so a later
	 * success or failure still reaches it.
	 */
	public IStartGameCallback mStartGameCallback;
	/**
	 * Set by startRuntime. The failure paths inside startRuntime clear it right after reporting,
	 * so each such failure is reported once.
	 */
	public IStartRuntimeCallback mStartRuntimeCallback;
	/**
	 * Host sink for messages, network, download, touch and exception events. The exit paths and
	 * onDestroy null it, after which those engine events are dropped.
	 */
	public IGameLauncherCallback mGameLauncherCallback;
	/**
	 * Set by exitGame and nulled by whichever exit callback delivers the result.
	 */
	public IExitGameCallback mExitGameCallback;
	/**
	 * Created lazily by addGameResource and keyed by resource path; an entry is removed once its
	 * result is delivered.
	 */
	public Map<String, IAddGameResourceCallback> mResourceCallbacks;
	/**
	 * Null before startRuntime picks an engine, and null again after onDestroy or after the exit
	 * runnable runs. A non-null value makes startRuntime refuse to run again.
	 */
	public ICocos2dxLauncher mCocos2dxLauncher;
	/**
	 * True only while the host's onStartRuntimeSuccess is running; evalString is accepted only
	 * inside that window.
	 */
	public boolean mRuntimeReady;
	/**
	 * Set once startRuntime passes its exit and launcher checks, and never reset, so it tells
	 * startGame only that startRuntime was attempted.
	 */
	public boolean mRuntimeStarted;
	/**
	 * Set by all three exit callbacks and never cleared, so an exited instance cannot be
	 * restarted.
	 */
	public boolean mExited;
	/**
	 * Set by the first exitGame and never cleared; together with mExited it blocks nearly every
	 * later call.
	 */
	public boolean mExiting;
	public int mInstanceID;
	
	/**
	 * @return 用于确定本实例的ID
	 */
	public int getInstanceID() {
		return mInstanceID;
	}

	/**
	 * The fields are reset explicitly. mInstanceID is then overwritten with the next process-wide
	 * count, so each instance gets a distinct ID.
	 */
	public GameLauncher() {
		this.mRuntimeReady = false;
		this.mRuntimeStarted = false;
		this.mExited = false;
		this.mExiting = false;
		this.mInstanceID = 0;
		this.mExitGameCallback = null;
		this.mStartGameCallback = null;
		this.mStartRuntimeCallback = null;
		this.mGameLauncherCallback = null;
		this.mInstanceID = ++GameLauncher.instanceCount;
		this.mResourceCallbacks = null;
	}

	/**
	 * 当SDK开始游戏后执行 在此回调会将startGameCallback对象置空
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onStartGameSuccess()}
	 */
	@Override
	public void onStartGameSuccess() {
		// Delivers success once and clears the callback, so a second success from the engine is
		// only logged.
		if (this.mStartGameCallback != null) {
			this.mStartGameCallback.onStartGameSuccess();
			this.mStartGameCallback = null;
		} else {
			Log.e(LOG_TAG, "onStartGameSuccess: mStartGameCallback is null, instanceID: " + this.mInstanceID);
		}
	}

	/**
	 * 当SDK开始游戏引发异常后执行
	 * @param errorCode 异常的错误码
	 * @param errorMessage 异常的描述信息
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onStartGameFailure(int, String)}
	 */
	@Override
	public void onStartGameFailure(final int errorCode, final String errorMessage) {
		// Like success, failure clears the callback so the host hears the result of startGame only
		// once.
		if (this.mStartGameCallback != null) {
			this.mStartGameCallback.onStartGameFailure(errorCode, errorMessage);
			this.mStartGameCallback = null;
		} else {
			Log.e(LOG_TAG, "onStartGameFailure: mStartGameCallback is null, instanceID: " + this.mInstanceID);
		}
	}

	/**
	 * 当SDK准备好资源，能够运行Native层脚本时执行
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onStartRuntimeSuccess()}
	 */
	@Override
	public void onStartRuntimeSuccess() {
		// mRuntimeReady brackets the host callback. If the host calls evalString inside
		// onStartRuntimeSuccess the script runs; if it calls it after the callback returns, the
		// call is logged and dropped. The success callback runs on the engine's calling thread,
		// not posted.
		if (this.mStartRuntimeCallback != null) {
			this.mRuntimeReady = true;
			this.mStartRuntimeCallback.onStartRuntimeSuccess();
			this.mRuntimeReady = false;
		} else {
			Log.e(LOG_TAG, "onStartRuntimeSuccess: mStartRuntimeCallback is null, instanceID: " + this.mInstanceID);
		}
	}

	/**
	 * 当SDK在初始化游戏时出现异常所执行
	 * @param errorCode 异常的错误码
	 * @param errorMessage 异常的描述信息
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onStartRuntimeFailure(int, String)}
	 */
	@Override
	public void onStartRuntimeFailure(final int errorCode, final String errorMessage) {
		// Unlike success, failure is posted to the UI thread through GameLauncherUtils, and the
		// callback field is read when the runnable runs.
		if (this.mStartRuntimeCallback != null) {
			GameLauncherUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GameLauncher.this.mStartRuntimeCallback.onStartRuntimeFailure(errorCode, errorMessage);
				}
			});
		} else {
			Log.e(LOG_TAG, "onStartRuntimeFailure: mStartRuntimeCallback is null, instanceID: " + this.mInstanceID);
		}
	}

	/**
	 * 当SDK启动游戏结束时所执行
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onGameReady()}
	 */
	@Override
	public void onGameReady() {
		// onGameReady may come before or after the start result and does not clear the callback.
		if (this.mStartGameCallback != null) {
			this.mStartGameCallback.onGameReady();
		} else {
			Log.e(LOG_TAG, "onGameReady: mStartGameCallback is null, instanceID: " + this.mInstanceID);
		}
	}

	/**
	 * 当SDK用户退出游戏所执行 在此回调会将exitGameCallback对象置空
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onExitGameSuccess()}
	 */
	@Override
	public void onExitGameSuccess() {
		// mExited is set before the host callback runs, so any launcher call made from inside it
		// is already rejected. A missing exit callback is escalated to onExitGameError with
		// EXIT_ERROR_NULL_EXIT_CALLBACK.
		this.mExited = true;
		if (this.mExitGameCallback != null) {
			this.mExitGameCallback.onExitGameSuccess();
			Log.i(LOG_TAG, "Set mExitGameCallback to null, instanceID: " + this.mInstanceID);
			this.mExitGameCallback = null;
			if (this.mStartGameCallback != null) {
				Log.e(LOG_TAG, "mStartGameCallback isn't null, instanceID: " + this.mInstanceID);
			}
		} else {
			Log.e(LOG_TAG, "onExitGameSuccess: mExitGameCallback is null, instanceID: " + this.mInstanceID);
			this.onExitGameError(GameLauncherConstants.EXIT_ERROR_NULL_EXIT_CALLBACK);
		}
	}

	/**
	 * 当SDK退出时发生异常
	 * @param errorCode 异常的错误码
	 * @param errorMessage 异常的描述信息
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onExitGameFailure(int, String)}
	 */
	@Override
	public void onExitGameFailure(final int errorCode, final String errorMessage) {
		// Also marks the instance exited even though exit failed, so the instance stays unusable
		// either way.
		this.mExited = true;
		if (this.mExitGameCallback != null) {
			this.mExitGameCallback.onExitGameFailure(errorCode, errorMessage);
			this.mExitGameCallback = null;
		} else {
			Log.e(LOG_TAG, "onExitGameFailure: mExitGameCallback is null, instanceID: " + this.mInstanceID);
			this.onExitGameError(GameLauncherConstants.EXIT_ERROR_NULL_EXIT_CALLBACK);
		}
	}

	/**
	 * 当SDK完成退出动作后所执行 在此回调会将gameLauncherCallback对象置空
	 * @param errorCode 异常的错误码
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onExitGameError(int)}
	 */
	@Override
	public void onExitGameError(final int errorCode) {
		// Clears mGameLauncherCallback after delivery, so this error reaches the host at most once
		// and every later forwarded engine event is dropped.
		this.mExited = true;
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onExitGameError(errorCode);
			this.mGameLauncherCallback = null;
		} else {
			Log.e(LOG_TAG, "onExitGameError: mGameLauncherCallback is null, instanceID: " + this.mInstanceID);
		}
	}

	/**
	 * 从Native层获取数据调用
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onReceiveMessage(String, Map, int)}
	 */
	@Override
	public void onReceiveMessage(final String messageName, final Map<String, Object> dataMap, final int nativeInstanceId) {
		// The forwarders below all follow one rule: with no host callback set, the engine event is
		// discarded silently.
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onReceiveMessage(messageName, dataMap, nativeInstanceId);
		}
	}

	@Override
	public Object onReceiveMessageSync(final String messageName, final Map<String, Object> dataMap, final int nativeInstanceId) {
		// Stays null when no host callback is set, so the engine gets null for any synchronous
		// message then.
		Object result = null;
		if (this.mGameLauncherCallback != null) {
			result = this.mGameLauncherCallback.onReceiveMessageSync(messageName, dataMap, nativeInstanceId);
		}
		return result;
	}

	/**
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onReportException(int, String, String, String, String)}
	 */
	@Override
	public void onReportException(final int exceptionType, final String message, final String stacktrace, final String customMessage, final String assetVersion) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onReportException(exceptionType, message, stacktrace, customMessage, assetVersion);
		}
	}

	@Override
	public void onSetCrashExtensionField(final String extraJsonStr) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onSetCrashExtensionField(extraJsonStr);
		}
	}

	@Override
	public void onStatisticEvent(final String eventName, final String eventValue) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onStatisticEvent(eventName, eventValue);
		}
	}

	@Override
	public void onNotifyNetProxySendData(final String netId, final byte[] proxyHeaderArray, final byte[] dataArray) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onNotifyNetProxySendData(netId, proxyHeaderArray, dataArray);
		}
	}

	@Override
	public void onWebSocketRequestOpen(final String webSocketUrl, final String protocols, final int objectId) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onWebSocketRequestOpen(webSocketUrl, protocols, objectId);
		}
	}

	@Override
	public void onWebSocketRequestSendString(final String data, final int objectId) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onWebSocketRequestSendString(data, objectId);
		}
	}

	@Override
	public void onWebSocketRequestSendBinary(final byte[] data, final int objectId) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onWebSocketRequestSendBinary(data, objectId);
		}
	}

	@Override
	public void onWebSocketRequestClose(final int objectId) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onWebSocketRequestClose(objectId);
		}
	}

	@Override
	public void onHttpConnectionSend(final int objectId, final String url, final byte[] body, final String headerJson, final int method, final int responseType, final int connectTimeout, final int readTimeout) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onHttpConnectionSend(objectId, url, body, headerJson, method, responseType, connectTimeout, readTimeout);
		}
	}

	@Override
	public void onHttpConnectionAbort(final int objectId) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onHttpConnectionAbort(objectId);
		}
	}

	@Override
	public void onTryDownloadFile(final String url, final int objectId) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onTryDownloadFile(url, objectId);
		}
	}

	@Override
	public boolean onPreHandleTouchEvent(final MotionEvent motionEvent) {
		// Reports the event as not handled (false) unless a host callback exists and claims it.
		boolean handled = false;
		if (this.mGameLauncherCallback != null) {
			handled = this.mGameLauncherCallback.onPreHandleTouchEvent(motionEvent);
		}
		return handled;
	}

	/**
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onAddGameResourceSuccess(String)}
	 */
	@Override
	public void onAddGameResourceSuccess(final String resPath) {
		// Posted to the UI thread, and the map lookup happens when the runnable runs. A path with
		// no registered callback is ignored, and removing the entry after delivery means each
		// registration is answered once.
		GameLauncherUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mResourceCallbacks != null && mResourceCallbacks.containsKey(resPath)) {
					mResourceCallbacks.get(resPath).onAddGameResourceSuccess(resPath);
					mResourceCallbacks.remove(resPath);
				}
			}
		});
	}

	/**
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onAddGameResourceFailure(String, String)}
	 */
	@Override
	public void onAddGameResourceFailure(final String resPath, final String msg) {
		GameLauncherUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mResourceCallbacks != null && mResourceCallbacks.containsKey(resPath)) {
					// The host receives a fixed error code here rather than one supplied by the
					// engine; only the message comes from native.
					mResourceCallbacks.get(resPath).onAddGameResourceFailure(resPath, 15, msg);
					mResourceCallbacks.remove(resPath);
				}
			}
		});
	}

	public IGameLauncherCallback getGameLauncherCallback() {
		return this.mGameLauncherCallback;
	}

	public void setGameLauncherCallback(final IGameLauncherCallback gameLauncherCallback) {
		// Setting the host callback is allowed only on the main thread; GameLauncherUtils enforces
		// this.
		GameLauncherUtils.assertMainThread();
		this.mGameLauncherCallback = gameLauncherCallback;
	}

	/**
	 * mStartRuntimeCallback在ui线程使用 加一个runOnUiThread包裹
	 */
	public void startRuntime(final Activity activity, final Map<String, Object> params, final IStartRuntimeCallback startRuntimeCallback) {
		GameLauncherUtils.assertMainThread();
		// Counted before the guards, so the counter includes calls that are rejected below.
		++GameLauncher.startRuntimeCount;

		// An exiting or exited instance rejects the call with only a log, without calling
		// startRuntimeCallback.
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "startRuntime, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		// A launcher is still attached from an earlier start; onDestroy must null it before
		// startRuntime can run again.
		if (this.mCocos2dxLauncher != null) {
			Log.e(LOG_TAG, "GameLauncher was initialized, but destroy method isn't called, instanceID: " + this.mInstanceID);
			return;
		}
		Log.i(LOG_TAG, "startRuntime: GameLauncher version: " + getVersion() + ", instanceID: " + this.mInstanceID);

		// Set before the activity and engine checks, so a start that fails below still counts as
		// started. startGame relies on its own null-launcher check to catch that case.
		this.mRuntimeStarted = true;
		this.mStartRuntimeCallback = startRuntimeCallback;
		if (activity == null) {
			// The failure is posted to the UI thread and the callback is cleared right after it
			// fires, so it is reported at most once.
			GameLauncherUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getStartRuntimeCallback(GameLauncher.this) != null) {
						getStartRuntimeCallback(GameLauncher.this).onStartRuntimeFailure(GameLauncherConstants.ERROR_NULL_ACTIVITY, "startRuntime activity is null");
						setStartRuntimeCallback(GameLauncher.this, null);
					}
				}
			});
			return;
		}
		// params must be non-null, and its "engineType" value must be a String or missing, or the
		// cast throws. "luaEngine" reuses the launcher returned by getLauncher, while the two JS
		// types each create a new launcher.
		final String engineType = (String) params.get("engineType");
		if ("luaEngine".equals(engineType)) {
			this.mCocos2dxLauncher = Cocos2dxLuaLauncher.getLauncher();
		} else if ("jsEngine".equals(engineType)) {
			this.mCocos2dxLauncher = new GameLauncher2();
		} else if ("js_ar".equals(engineType)) {
			this.mCocos2dxLauncher = new ARGameLauncher();
		} else {
			// Any other or missing engineType fails with ERROR_WRONG_ENGINE_TYPE and leaves
			// mCocos2dxLauncher null, so startRuntime may be retried.
			GameLauncherUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getStartRuntimeCallback(GameLauncher.this) != null) {
						getStartRuntimeCallback(GameLauncher.this).onStartRuntimeFailure(GameLauncherConstants.ERROR_WRONG_ENGINE_TYPE,
								            "invalid engineType, loadRuntime only used for JS.");
						setStartRuntimeCallback(GameLauncher.this, null);
					}
				}
			});
			return;
		}

		// Registered before the library load and init, so any callback the launcher fires during
		// init reaches this instance.
		this.mCocos2dxLauncher.setCocos2dxLauncherCallback(this);

		// If the load fails, the launcher is already assigned, so a later startRuntime on this
		// instance is refused until onDestroy clears it.
		if (autoLoadRuntimeSo && !loadRuntimeSo()) {
			GameLauncherUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getStartRuntimeCallback(GameLauncher.this) != null) {
						getStartRuntimeCallback(GameLauncher.this).onStartRuntimeFailure(GameLauncherConstants.ERROR_FAILED_TO_LOAD_SO, "Loading yyruntime.so failed");
						setStartRuntimeCallback(GameLauncher.this, null);
					}
				}
			});
			return;
		}

		// From here the result reaches the host only through onStartRuntimeSuccess or
		// onStartRuntimeFailure.
		this.mCocos2dxLauncher.init(this.mInstanceID, activity, params);
	}

	public void startGame(final Activity activity, final Map<String, Object> params, final IStartGameCallback startGameCallback) {
		GameLauncherUtils.assertMainThread();
		++GameLauncher.startGameCount;

		// The guards run in order: never started, then exiting or exited, then no launcher (a
		// start that failed after mRuntimeStarted was set). Each only logs, and startGameCallback
		// is not invoked.
		if (!this.mRuntimeStarted) {
			Log.e(LOG_TAG, "startGame fail, It needs to invoke startRuntime first!");
			return;
		}
		
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "startGame, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		
		if (this.mCocos2dxLauncher == null) {
			Log.e(LOG_TAG,"startRuntime has invoked, but mCocos2dxLauncher is null, instanceID: " + this.mInstanceID);
			return;
		}
		
		Log.i(LOG_TAG, 
				"StartGame: GameLauncher version: " + getVersion() + ", start game count: " + startGameCount + ", instanceID: " + this.mInstanceID);

		// Stored before the engine's startGame so that even a synchronous result callback finds
		// it.
		this.mStartGameCallback = startGameCallback;
		this.mCocos2dxLauncher.startGame(activity, params);

		final Runtime runtime = Runtime.getRuntime();
		// Bytes are divided by 1048576 (2^20) to get MB. For example, a 200 MB total with 50 MB
		// free gives 150 used; with a 512 MB max that leaves 362 available.
		final long usedHeapMb = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
		final long maxHeapMb = runtime.maxMemory() / 1048576L;
		final long availableHeapMb = maxHeapMb - usedHeapMb;
		Log.i(LOG_TAG, "[memory] startGame: Used heap: " + usedHeapMb + "MB, max heap size: " + maxHeapMb + "MB, available heap size: " + availableHeapMb + "MB");
	}

	public void exitGame(final IExitGameCallback exitGameCallback) {
		GameLauncherUtils.assertMainThread();
		Log.i(LOG_TAG, "exitGame: GameLauncher version: " + getVersion() + ", instanceID: " + this.mInstanceID);
		// mExiting is tested before it is set, so a repeat exitGame returns without replacing the
		// stored exit callback.
		if (this.mExiting) {
			Log.w(LOG_TAG, "exitGame was invoked, no need to call it again!");
			return;
		}
		// Set before the mExited test, so even an already exited instance ends up marked as
		// exiting.
		this.mExiting = true;
		if (this.mExited) {
			Log.e(LOG_TAG, "exitGame, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		final Runtime runtime = Runtime.getRuntime();
		// Same MB conversion as in startGame, giving a before-exit snapshot to compare with the
		// start snapshot.
		final long usedHeapMb = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
		final long maxHeapMb = runtime.maxMemory() / 1048576L;
		final long availableHeapMb = maxHeapMb - usedHeapMb;
		Log.i(LOG_TAG, "[memory] exitGame: Used heap: " + usedHeapMb + "MB, max heap size: " + maxHeapMb + "MB, available heap size: " + availableHeapMb + "MB");
		// Stored before requestExit so that the exit callbacks fired by the engine can find it.
		this.mExitGameCallback = exitGameCallback;
		if (this.mCocos2dxLauncher != null) {
			// The runnable given to the launcher clears the host, start-game and launcher
			// references when it runs. The exit result itself arrives separately through
			// onExitGameSuccess or onExitGameFailure.
			this.mCocos2dxLauncher.requestExit(new Runnable() {
				@Override
				public void run() {
					setGameLauncherCallback2(GameLauncher.this, null);
					setStartGameCallback(GameLauncher.this, null);
					setCocos2dxLauncher(GameLauncher.this, null);
				}
			});
		} else {
			// With no launcher, exit fails at once with ERROR_NULL_COCOS2DX_LAUNCHER on the
			// caller's thread. mExited stays false, but mExiting is already true, so later calls
			// are still gated.
			Log.e(LOG_TAG, "exitGame: mCocos2dxLauncher is null, instanceID: " + this.mInstanceID);
			this.mStartGameCallback = null;
			if (this.mExitGameCallback != null) {
				this.mExitGameCallback.onExitGameFailure(GameLauncherConstants.ERROR_NULL_COCOS2DX_LAUNCHER, "Cocos2dxLauncher is null");
				this.mExitGameCallback = null;
			}
			this.mGameLauncherCallback = null;
		}
	}
	
	/**
	 * 更新资源到本地
	 * @param gameResPath 更新的资源路径
	 * @param callback 更新完成后的回调
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncher#addGameResource(String)}
	 * @see {@link IAddGameResourceCallback}
	 */
	public void addGameResource(final String gameResPath, final IAddGameResourceCallback callback) {
		GameLauncherUtils.assertMainThread();
		Log.i(LOG_TAG, "addGameResource: instanceID: " + this.mInstanceID + ", gameResPath : " + gameResPath);

		// Only mExited is tested here, so a resource can still be added while an exit is in
		// progress.
		if (this.mExited) {
			Log.e(LOG_TAG, "addGameResource, GameLauncher was exited, instanceID: " + this.mInstanceID + ", gameResPath: " + gameResPath);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			if (callback != null) {
				// A second add for the same path replaces the earlier callback, so only the latest
				// one receives the result.
				if (this.mResourceCallbacks == null) {
					this.mResourceCallbacks = new HashMap<>();
				}
				this.mResourceCallbacks.put(gameResPath, callback);
			}

			// The outcome comes back through onAddGameResourceSuccess or onAddGameResourceFailure,
			// matched by gameResPath.
			this.mCocos2dxLauncher.addGameResource(gameResPath);
			return;
		}
		// With no launcher, the failure is posted to the UI thread. The callback is not stored in
		// the map, and a null callback simply gets no report.
		GameLauncherUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onAddGameResourceFailure(gameResPath, GameLauncherConstants.ERROR_NULL_COCOS2DX_LAUNCHER, "mCocos2dxLauncher is null when add gameResPath : " + gameResPath);
				} 
			}
		});
	}

	public void onPause() {
		GameLauncherUtils.assertMainThread();
		Log.i(LOG_TAG, "onPause, instanceID: " + this.mInstanceID);
		// Pause and resume test only mExited, so they are still forwarded to the launcher while an
		// exit is in progress.
		if (this.mExited) {
			Log.e(LOG_TAG, "onPause, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.onPause();
		}
	}

	public void onResume() {
		GameLauncherUtils.assertMainThread();
		Log.i(LOG_TAG, "onResume, instanceID: " + this.mInstanceID);
		if (this.mExited) {
			Log.e(LOG_TAG, "onResume, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.onResume();
		}
	}

	public void onWindowFocusChanged(final boolean hasFocus) {
		GameLauncherUtils.assertMainThread();
		Log.i(LOG_TAG, "onWindowFocusChanged, hasFocus: " + hasFocus + ", instanceID: " + this.mInstanceID);
		// Focus changes, like most forwarders below, are dropped as soon as an exit has been
		// requested.
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "onWindowFocusChanged, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.onWindowFocusChanged(hasFocus);
		}
	}

	public void onDestroy() {
		GameLauncherUtils.assertMainThread();
		Log.i(LOG_TAG, "onDestroy, instanceID: " + this.mInstanceID);
		//退出中或已退出时不再销毁，避免与退出流程冲突
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "onDestroy, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			// Nulling the launcher after onDestroy lets startRuntime attach a new one to this same
			// instance.
			this.mCocos2dxLauncher.onDestroy();
			this.mCocos2dxLauncher = null;
		}
		this.mStartGameCallback = null;
		this.mExitGameCallback = null;
		this.mGameLauncherCallback = null;
	}

	/**
	 * 必须在ui线程调用
	 */
	public View getGameView() {
		// Returns null while exiting or exited, or before startRuntime has attached a launcher.
		GameLauncherUtils.assertMainThread();
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "getGameView, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return null;
		}
		if (this.mCocos2dxLauncher != null) {
			return this.mCocos2dxLauncher.getGameView();
		}
		Log.e(LOG_TAG, "getGameView return null!");
		return null;
	}
	
	public View getSurfaceView() {
		// Follows the same null rules as getGameView, but asks the launcher for its surface view
		// instead.
		GameLauncherUtils.assertMainThread();
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "getSurfaceView, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return null;
		}
		if (this.mCocos2dxLauncher != null) {
			return this.mCocos2dxLauncher.getSurfaceView();
		}
		Log.e(LOG_TAG, "getSurfaceView return null!");		
		return null;
	}

	/**
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncher#sendMessage(String, Map, int)}
	 */
	public void sendMessage(final String name, final Map<String, Object> map, final int extSeq) {
		// Unlike the lifecycle methods there is no main-thread assertion, and messages are dropped
		// once an exit has been requested.
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "sendMessage, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.sendMessage(name, map, extSeq);
		}
	}

	/**
	 * 这个方法会直接执行游戏的js命令，只能在onStartRuntimeSuccess回调中使用，其它地方调用会被忽略。
	 */
	public void evalString(final String script) {
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "evalString, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			// For example, evalString called inside the host's onStartRuntimeSuccess reaches the
			// engine, but the same call from startGame's callback is logged and ignored.
			if (this.mRuntimeReady) {
				this.mCocos2dxLauncher.evalString(script);
			} else {
				Log.e(LOG_TAG, "Don't evalString outside onRuntimeReady callback!");
			}
		}
	}

	public void notifyReceiveDataFromNetProxy(final String requestId, final byte[] header, final byte[] body) {
		// The network, WebSocket, HTTP and download notifiers below all share one pattern: dropped
		// after exit is requested, and a no-op without a launcher.
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "notifyReceiveDataFromNetProxy, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyReceiveDataFromNetProxy(requestId, header, body);
		}
	}

	public void notifyWebSocketOnOpen(final String protocol, final int index) {
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "notifyWebSocketOnOpen, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyWebSocketOnOpen(protocol, index);
		}
	}

	public void notifyWebSocketOnStringMessage(final String data, final int index) {
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "notifyWebSocketOnStringMessage, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyWebSocketOnStringMessage(data, index);
		}
	}

	public void notifyWebSocketOnBinaryMessage(final byte[] data, final int index) {
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "notifyWebSocketOnBinaryMessage, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyWebSocketOnBinaryMessage(data, index);
		}
	}

	public void notifyWebSocketOnError(final String error, final int index) {
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "notifyWebSocketOnError, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyWebSocketOnError(error, index);
		}
	}

	public void notifyWebSocketOnClose(final String code, final int index) {
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "notifyWebSocketOnClose, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyWebSocketOnClose(code, index);
		}
	}

	public void notifyHttpConnectionResponse(final int taskId, final String response, final byte[] buf, final int responseCode) {
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "notifyHttpConnectionResponse, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyHttpConnectionResponse(taskId, response, buf, responseCode);
		}
	}

	public void notifyHttpConnectionFailure(final String response, final int taskId) {
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "notifyHttpConnectionFailure, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyHttpConnectionFailure(response, taskId);
		}
	}

	public void notifyDownloadFileSuccess(final String fileUri, final boolean isCancelled, final int requestId) {
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "notifyDownloadFileSuccess, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyDownloadFileSuccess(fileUri, isCancelled, requestId);
		}
	}

	public void notifyDownloadFileFailure(final int requestId) {
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "notifyDownloadFileFailure, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyDownloadFileFailure(requestId);
		}
	}

	public void notifyDownloadFileProgress(final int requestId, final int totalCount, final int currentProgressCount) {
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "notifyDownloadFileProgress, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyDownloadFileProgress(requestId, totalCount, currentProgressCount);
		}
	}

	public void notifyNotDownloadFileRequest(final int requestId) {
		if (this.mExited || this.mExiting) {
			Log.e(LOG_TAG, "notifyNotDownloadFileRequest, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyNotDownloadFileRequest(requestId);
		}
	}

	/**
	 * Returns the raw native handle, which stays open until passed to _closePKG; 0 means the open
	 * failed.
	 */
	public long _openPKG(final String path) {
		return nativeOpenPKG(path);
	}

	public void _closePKG(final long handle) {
		// A 0 handle, the failed-open value, is logged and never passed to native close.
		if (handle == 0L) {
			Log.e(LOG_TAG, "_closePKG, pkg is not opened");
			return;
		}
		nativeClosePKG(handle);
	}

	public boolean isFileExistInPKG(final long handle, final String name) {
		// The handle is passed to native unchecked, so it must come from _openPKG and not yet be
		// closed.
		return nativeIsFileExistInPKG(handle, name);
	}

	/**
	 * Static accessors that let the anonymous runnables above read and clear instance fields.
	 */
	public static IStartRuntimeCallback getStartRuntimeCallback(final GameLauncher gameLauncher) {
		return gameLauncher.mStartRuntimeCallback;
	}

	public static Map getResourceCallbacks(final GameLauncher gameLauncher) {
		// Returns the live map, which is null until addGameResource first registers a callback.
		return gameLauncher.mResourceCallbacks;
	}

	public static IStartRuntimeCallback setStartRuntimeCallback(final GameLauncher gameLauncher, final IStartRuntimeCallback startRuntimeCallback) {
		return gameLauncher.mStartRuntimeCallback = startRuntimeCallback;
	}

	public static IGameLauncherCallback setGameLauncherCallback2(final GameLauncher gameLauncher, final IGameLauncherCallback gameLauncherCallback) {
		return gameLauncher.mGameLauncherCallback = gameLauncherCallback;
	}

	public static IStartGameCallback setStartGameCallback(final GameLauncher gameLauncher, final IStartGameCallback startGameCallback) {
		return gameLauncher.mStartGameCallback = startGameCallback;
	}

	public static ICocos2dxLauncher setCocos2dxLauncher(final GameLauncher gameLauncher, final ICocos2dxLauncher cocos2dxLauncher) {
		return gameLauncher.mCocos2dxLauncher = cocos2dxLauncher;
	}
	
	/**
	 * Host logging sink; the second overload also carries a Throwable.
	 */
	public interface ILogger {

		void onLogMessage(int level, String tag, String msg);

		void onLogMessage(int level, String tag, String msg, Throwable tr);
	}
	
	/**
	 * Per-resource result callback, stored by path in mResourceCallbacks and answered once.
	 */
	public interface IAddGameResourceCallback {
		void onAddGameResourceSuccess(String resPath);
		void onAddGameResourceFailure(String resPath, int errorCode, String error);
	}
	
	//java中接口的所有方法都是public的，即便没有加
	public interface IExitGameCallback {

		public void onExitGameSuccess();

		public void onExitGameFailure(int errorCode, String errorMessage);
	}

	/**
	 * Start-game result plus a separate readiness notice; only success and failure end the
	 * callback's lifetime.
	 */
	public interface IStartGameCallback {
		public void onStartGameSuccess();

		public void onStartGameFailure(int errorCode, String errorMessage);

		public void onGameReady();
	}

	/**
	 * Runtime start result; success is delivered on the engine's thread, failure on the UI thread.
	 */
	public interface IStartRuntimeCallback {
		public void onStartRuntimeSuccess();

		public void onStartRuntimeFailure(int errorCode, String errorMessage);
	}
}
