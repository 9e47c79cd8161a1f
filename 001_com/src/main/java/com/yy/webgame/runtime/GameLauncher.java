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
 * Bridges one game instance to a Cocos2d-x engine. It forwards host calls down to the engine and
 * relays engine events to the registered callbacks. Each start-runtime, start-game and exit
 * callback is cleared once its result is delivered, except start-runtime failure.
 */
public class GameLauncher implements ICocos2dxLauncherCallback {
	public static final String LOG_TAG = "GameLauncher";
	public static final boolean DEBUG = false;
	/**
	 * Process-wide. It is set by loadRuntimeSo only after the library loaded without error.
	 */
	public static boolean runtimeLoaded = false;
	public static String runtimeVersion;
	/**
	 * Defaults to true, so startRuntime loads the library itself.
	 */
	public static boolean autoLoadRuntimeSo = true;
	public static ILogger logger = null;
	
	
	//统计数值
	public static int startRuntimeCount = 0;			//startRuntime的调用次数
	/**
	 * These counters are shared by all instances and are never reset.
	 */
	public static int startGameCount = 0;				//startGame的调用次数
	public static int instanceCount = 0;				//已创建的实例总数
	

	public static void initScriptVM(final AssetManager assetManager) {
		initJavaScriptVM(assetManager);
	}

	public static void initJavaScriptVM(final AssetManager assetManager) {
		nativeInitJavaScriptVM(assetManager);
	}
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

	public static native void nativeInitJavaScriptVM(final AssetManager p0);

	public static native void nativeDestroyJavaScriptVM();

	public static native long nativeOpenPKG(final String p0);

	public static native void nativeClosePKG(final long p0);

	public static native boolean nativeIsFileExistInPKG(final long p0, final String p1);

	public static native String nativeReadFileTextInPKG(final long p0, final String p1);

	public static native byte[] nativeReadFileBinaryInPKG(final long p0, final String p1);

	public static native String[] nativeGetFileListInPKG(final long p0);

	public static native String nativeGetRuntimeVersion();

	/**
	 * 读取PKG中某个文件的文本内容 
	 * @param pkgFilePath PKG包的绝对路径
	 * @param filePath PKG中文件的相对路径
	 * @return 文本文件的内容
	 */
	public static String readFileTextInPKG(final String pkgFilePath, final String filePath) {
		// A handle of 0 means the package could not be opened, and null is returned. Each call
		// opens and closes its own handle.
		long open = nativeOpenPKG(pkgFilePath);
		if (open == 0L) {
			return null;
		}
		// The handle is closed before returning, so the caller never holds an open package.
		String string = nativeReadFileTextInPKG(open, filePath);
		nativeClosePKG(open);
		return string;
	}

	/**
	 * 读取PKG中某个文件的二进制内容
	 * @param pkgFilePath PKG包的绝对路径
	 * @param filePath PKG中文件的相对路径
	 * @return 文件内容
	 */
	public static byte[] readFileBinaryInPKG(final String pkgFilePath, final String filePath) {
		long open = nativeOpenPKG(pkgFilePath);
		if (open == 0L) {
			return null;
		}
		byte[] fileBinaryInPKG = nativeReadFileBinaryInPKG(open, filePath);
		nativeClosePKG(open);
		return fileBinaryInPKG;
	}

	/**
	 * 获取指定PKG内可用的文件列表
	 * @param pkgFilePath PKG包的绝对路径
	 * @return 文件列表
	 */
	public static String[] getFileListInPKG(final String pkgFilePath) {
		long open = nativeOpenPKG(pkgFilePath);
		if (open == 0L) {
			return null;
		}
		String[] fileListInPKG = nativeGetFileListInPKG(open);
		nativeClosePKG(open);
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
		// The library is loaded at most once per process. Later calls return true without loading.
		if (GameLauncher.runtimeLoaded) {
			org.cocos2dx.lib.Log.i("GameLauncher", "Runtime so was loaded, no need to load again!");
			return true;
		}
		// Strict mode is paused while the library loads. The finally block resumes it on success
		// and on failure alike.
		Cocos2dxUtils.pauseStrictMode();
		final long nanoTime = System.nanoTime();
		try {
			System.loadLibrary("yyruntime");
		} catch (Exception | UnsatisfiedLinkError exception) {
			exception.printStackTrace();
			return false;
		} finally {
			Cocos2dxUtils.resumeStrictMode();
		}
		final long n = System.nanoTime() - nanoTime;
		// Nanoseconds to milliseconds with truncation: 25,400,000 ns logs as 25 ms.
		org.cocos2dx.lib.Log.i("GameLauncher", "System.loadLibrary wastes: " + n / 1000000L + " ms");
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
				runtimeVersion = nativeGetRuntimeVersion();
			} catch (UnsatisfiedLinkError e) {
				runtimeVersion = null;
			}
			if (TextUtils.isEmpty(runtimeVersion)) {
				runtimeVersion = null;
			}
		}
		if (runtimeVersion == null) {
			Log.w("GameLauncher", "getVersion return null since runtime so wasn't loaded!");
		}
		return runtimeVersion;
	}

	

	/**
	 * Start-runtime, start-game and exit callbacks each cover one request. mGameLauncherCallback
	 * carries engine events until exit or destroy clears it.
	 */
	public IStartGameCallback mStartGameCallback;
	public IStartRuntimeCallback mStartRuntimeCallback;
	public IGameLauncherCallback mGameLauncherCallback;
	public IExitGameCallback mExitGameCallback;
	public Map<String, IAddGameResourceCallback> mResourceCallbacks;
	public ICocos2dxLauncher mCocos2dxLauncher;
	public boolean mRuntimeReady;
	public boolean mRuntimeStarted;
	/**
	 * mExiting is set when exitGame is called and is never cleared. mExited is set by whichever
	 * exit result arrives first.
	 */
	public boolean mExited;
	public boolean mExiting;
	public int mInstanceID;
	
	/**
	 * @return 用于确定本实例的ID
	 */
	public int getInstanceID() {
		return mInstanceID;
	}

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
		// instanceCount is incremented before use, so the first instance gets ID 1 and this
		// overwrites the 0 set above.
		this.mInstanceID = ++GameLauncher.instanceCount;
		this.mResourceCallbacks = null;
	}

	/**
	 * 当SDK开始游戏后执行 在此回调会将startGameCallback对象置空
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onStartGameSuccess()}
	 */
	@Override
	public void onStartGameSuccess() {
		// The start-game callback is cleared after success or failure, so only one result is
		// delivered. onGameReady leaves it in place.
		if (this.mStartGameCallback != null) {
			this.mStartGameCallback.onStartGameSuccess();
			this.mStartGameCallback = null;
		} else {
			org.cocos2dx.lib.Log.e("GameLauncher", "onStartGameSuccess: mStartGameCallback is null, instanceID: " + this.mInstanceID);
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
		if (this.mStartGameCallback != null) {
			this.mStartGameCallback.onStartGameFailure(errorCode, errorMessage);
			this.mStartGameCallback = null;
		} else {
			org.cocos2dx.lib.Log.e("GameLauncher", "onStartGameFailure: mStartGameCallback is null, instanceID: " + this.mInstanceID);
		}
	}

	/**
	 * 当SDK准备好资源，能够运行Native层脚本时执行
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onStartRuntimeSuccess()}
	 */
	@Override
	public void onStartRuntimeSuccess() {
		if (this.mStartRuntimeCallback != null) {
			// mRuntimeReady is true only while the runtime-success callback runs, so evalString
			// works only from inside that callback. It is reset right after, and calls made later
			// are rejected.
			this.mRuntimeReady = true;
			this.mStartRuntimeCallback.onStartRuntimeSuccess();
			this.mRuntimeReady = false;
		} else {
			org.cocos2dx.lib.Log.e("GameLauncher", "onStartRuntimeSuccess: mStartRuntimeCallback is null, instanceID: " + this.mInstanceID);
		}
	}

	/**
	 * 当SDK在初始化游戏时出现异常所执行
	 * @param n 异常的错误码
	 * @param s 异常的描述信息
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onStartRuntimeFailure(int, String)}
	 */
	@Override
	public void onStartRuntimeFailure(final int n, final String s) {
		if (this.mStartRuntimeCallback != null) {
			// Failure is posted to the UI thread, and the callback field is read when the runnable
			// runs, not when it is posted.
			GameLauncherUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GameLauncher.this.mStartRuntimeCallback.onStartRuntimeFailure(n, s);
				}
			});
		} else {
			org.cocos2dx.lib.Log.e("GameLauncher", "onStartRuntimeFailure: mStartRuntimeCallback is null, instanceID: " + this.mInstanceID);
		}
	}

	/**
	 * 当SDK启动游戏结束时所执行
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onGameReady()}
	 */
	@Override
	public void onGameReady() {
		if (this.mStartGameCallback != null) {
			this.mStartGameCallback.onGameReady();
		} else {
			org.cocos2dx.lib.Log.e("GameLauncher", "onGameReady: mStartGameCallback is null, instanceID: " + this.mInstanceID);
		}
	}

	/**
	 * 当SDK用户退出游戏所执行 在此回调会将exitGameCallback对象置空
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onExitGameSuccess()}
	 */
	@Override
	public void onExitGameSuccess() {
		// mExited is set first, so the instance counts as exited even when no exit callback is
		// registered.
		this.mExited = true;
		if (this.mExitGameCallback != null) {
			this.mExitGameCallback.onExitGameSuccess();
			org.cocos2dx.lib.Log.i("GameLauncher", "Set mExitGameCallback to null, instanceID: " + this.mInstanceID);
			this.mExitGameCallback = null;
			if (this.mStartGameCallback != null) {
				org.cocos2dx.lib.Log.e("GameLauncher", "mStartGameCallback isn't null, instanceID: " + this.mInstanceID);
			}
		} else {
			org.cocos2dx.lib.Log.e("GameLauncher", "onExitGameSuccess: mExitGameCallback is null, instanceID: " + this.mInstanceID);
			// With no exit callback, the outcome goes through onExitGameError with code 2, which
			// uses mGameLauncherCallback if it is still set.
			this.onExitGameError(2);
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
		this.mExited = true;
		if (this.mExitGameCallback != null) {
			this.mExitGameCallback.onExitGameFailure(errorCode, errorMessage);
			this.mExitGameCallback = null;
		} else {
			org.cocos2dx.lib.Log.e("GameLauncher", "onExitGameFailure: mExitGameCallback is null, instanceID: " + this.mInstanceID);
			this.onExitGameError(2);
		}
	}

	/**
	 * 当SDK完成退出动作后所执行 在此回调会将gameLauncherCallback对象置空
	 * @param errorCode 异常的错误码
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onExitGameError(int)}
	 */
	@Override
	public void onExitGameError(final int errorCode) {
		// This reports through the launcher callback once, then clears it, so a second error
		// reaches no one and is only logged.
		this.mExited = true;
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onExitGameError(errorCode);
			this.mGameLauncherCallback = null;
		} else {
			org.cocos2dx.lib.Log.e("GameLauncher", "onExitGameError: mGameLauncherCallback is null, instanceID: " + this.mInstanceID);
		}
	}

	/**
	 * 从Native层获取数据调用
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onReceiveMessage(String, Map, int)}
	 */
	@Override
	public void onReceiveMessage(final String s, final Map<String, Object> map, final int n) {
		// With no launcher callback set, engine events are dropped without logging.
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onReceiveMessage(s, map, n);
		}
	}

	@Override
	public Object onReceiveMessageSync(final String s, final Map<String, Object> map, final int n) {
		// With no launcher callback, the engine gets null.
		Object onReceiveMessageSync = null;
		if (this.mGameLauncherCallback != null) {
			onReceiveMessageSync = this.mGameLauncherCallback.onReceiveMessageSync(s, map, n);
		}
		return onReceiveMessageSync;
	}

	/**
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onReportException(int, String, String, String, String)}
	 */
	@Override
	public void onReportException(final int n, final String s, final String s2, final String s3, final String s4) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onReportException(n, s, s2, s3, s4);
		}
	}

	@Override
	public void onSetCrashExtensionField(final String s) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onSetCrashExtensionField(s);
		}
	}

	@Override
	public void onStatisticEvent(final String s, final String s2) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onStatisticEvent(s, s2);
		}
	}

	@Override
	public void onNotifyNetProxySendData(final String s, final byte[] array, final byte[] array2) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onNotifyNetProxySendData(s, array, array2);
		}
	}

	@Override
	public void onWebSocketRequestOpen(final String s, final String s2, final int n) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onWebSocketRequestOpen(s, s2, n);
		}
	}

	@Override
	public void onWebSocketRequestSendString(final String s, final int n) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onWebSocketRequestSendString(s, n);
		}
	}

	@Override
	public void onWebSocketRequestSendBinary(final byte[] array, final int n) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onWebSocketRequestSendBinary(array, n);
		}
	}

	@Override
	public void onWebSocketRequestClose(final int n) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onWebSocketRequestClose(n);
		}
	}

	@Override
	public void onHttpConnectionSend(final int n, final String s, final byte[] array, final String s2, final int n2, final int n3, final int n4, final int n5) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onHttpConnectionSend(n, s, array, s2, n2, n3, n4, n5);
		}
	}

	@Override
	public void onHttpConnectionAbort(final int n) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onHttpConnectionAbort(n);
		}
	}

	@Override
	public void onTryDownloadFile(final String s, final int n) {
		if (this.mGameLauncherCallback != null) {
			this.mGameLauncherCallback.onTryDownloadFile(s, n);
		}
	}

	@Override
	public boolean onPreHandleTouchEvent(final MotionEvent motionEvent) {
		// With no launcher callback, touches are reported as not handled.
		boolean onPreHandleTouchEvent = false;
		if (this.mGameLauncherCallback != null) {
			onPreHandleTouchEvent = this.mGameLauncherCallback.onPreHandleTouchEvent(motionEvent);
		}
		return onPreHandleTouchEvent;
	}

	/**
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncherCallback#onAddGameResourceSuccess(String)}
	 */
	@Override
	public void onAddGameResourceSuccess(final String resPath) {
		GameLauncherUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Resource callbacks are keyed by path and removed after one result. A second
				// result for the same path is ignored.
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
					// Engine-side resource failures always reach the caller as error code 15.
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
		GameLauncherUtils.assertMainThread();
		this.mGameLauncherCallback = gameLauncherCallback;
	}

	/**
	 * mStartRuntimeCallback在ui线程使用 加一个runOnUiThread包裹
	 */
	public void startRuntime(final Activity activity, final Map<String, Object> params, final IStartRuntimeCallback mStartRuntimeCallback) {
		GameLauncherUtils.assertMainThread();
		++GameLauncher.startRuntimeCount;

		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "startRuntime, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		// Only onDestroy or the exit runnable clear mCocos2dxLauncher, so a second startRuntime on
		// a live instance is rejected.
		if (this.mCocos2dxLauncher != null) {
			org.cocos2dx.lib.Log.e("GameLauncher", "GameLauncher was initialized, but destroy method isn't called, instanceID: " + this.mInstanceID);
			return;
		}
		org.cocos2dx.lib.Log.i("GameLauncher", "startRuntime: GameLauncher version: " + getVersion() + ", instanceID: " + this.mInstanceID);

		// mRuntimeStarted is set before the activity, engine and library checks. After a failed
		// setup, startGame passes its first check and stops at the null-engine check.
		this.mRuntimeStarted = true;
		this.mStartRuntimeCallback = mStartRuntimeCallback;
		// With a null activity, failure code 1 is posted to the UI thread. The callback is cleared
		// after it fires, so it is reported once.
		if (activity == null) {
			GameLauncherUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getStartRuntimeCallback(GameLauncher.this) != null) {
						getStartRuntimeCallback(GameLauncher.this).onStartRuntimeFailure(1, "startRuntime activity is null");
						setStartRuntimeCallback(GameLauncher.this, null);
					}
				}
			});
			return;
		}
		// Only "luaEngine", "jsEngine" and "js_ar" are accepted. Any other value, or a missing
		// key, fails with code 7.
		final String string = (String) params.get("engineType");
		if ("luaEngine".equals(string)) {
			this.mCocos2dxLauncher = Cocos2dxLuaLauncher.getLauncher();
		} else if ("jsEngine".equals(string)) {
			this.mCocos2dxLauncher = new GameLauncher2();
		} else if ("js_ar".equals(string)) {
			this.mCocos2dxLauncher = new ARGameLauncher();
		} else {
			GameLauncherUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getStartRuntimeCallback(GameLauncher.this) != null) {
						getStartRuntimeCallback(GameLauncher.this).onStartRuntimeFailure(7,
								            "invalid engineType, loadRuntime only used for JS.");
						setStartRuntimeCallback(GameLauncher.this, null);
					}
				}
			});
			return;
		}

		// From here mCocos2dxLauncher is non-null. If loading the library fails below, a later
		// startRuntime is rejected as already initialized until onDestroy clears it.
		this.mCocos2dxLauncher.setCocos2dxLauncherCallback(this);

		// When autoLoadRuntimeSo is false, the library is not loaded here, and the caller must
		// load it before init.
		if (autoLoadRuntimeSo && !loadRuntimeSo()) {
			GameLauncherUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getStartRuntimeCallback(GameLauncher.this) != null) {
						getStartRuntimeCallback(GameLauncher.this).onStartRuntimeFailure(4, "Loading yyruntime.so failed");
						setStartRuntimeCallback(GameLauncher.this, null);
					}
				}
			});
			return;
		}

		this.mCocos2dxLauncher.init(this.mInstanceID, activity, params);
		final Runtime runtime = Runtime.getRuntime();
		// Bytes to megabytes by dividing by 1048576 (2^20): 52,428,800 bytes gives 50 MB.
		final long n = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
		final long n2 = runtime.maxMemory() / 1048576L;
	}

	public void startGame(final Activity activity, final Map<String, Object> params, final IStartGameCallback mStartGameCallback) {
		GameLauncherUtils.assertMainThread();
		++GameLauncher.startGameCount;

		// Checks run in this order: runtime started, not exiting or exited, engine present. The
		// first that fails only logs and returns, and no callback is invoked.
		if (!this.mRuntimeStarted) {
			org.cocos2dx.lib.Log.e("GameLauncher", "startGame fail, It needs to invoke startRuntime first!");
			return;
		}
		
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "startGame, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		
		if (this.mCocos2dxLauncher == null) {
			org.cocos2dx.lib.Log.e("GameLauncher","startRuntime has invoked, but mCocos2dxLauncher is null, instanceID: " + this.mInstanceID);
			return;
		}
		
		org.cocos2dx.lib.Log.i("GameLauncher", 
				"StartGame: GameLauncher version: " + getVersion() + ", start game count: " + startGameCount + ", instanceID: " + this.mInstanceID);

		// The callback is stored before the engine starts, so success, failure or ready events
		// raised during startGame find it.
		this.mStartGameCallback = mStartGameCallback;
		this.mCocos2dxLauncher.startGame(activity, params);

		final Runtime runtime = Runtime.getRuntime();
		final long n = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
		final long n2 = runtime.maxMemory() / 1048576L;
		// Available heap is max minus used: max 256 MB and used 50 MB log 206 MB.
		final long n3 = n2 - n;
		org.cocos2dx.lib.Log.i("GameLauncher", "[memory] startGame: Used heap: " + n + "MB, max heap size: " + n2 + "MB, available heap size: " + n3 + "MB");
	}

	public void exitGame(final IExitGameCallback mExitGameCallback) {
		GameLauncherUtils.assertMainThread();
		org.cocos2dx.lib.Log.i("GameLauncher", "exitGame: GameLauncher version: " + getVersion() + ", instanceID: " + this.mInstanceID);
		if (this.mExiting) {
			org.cocos2dx.lib.Log.w("GameLauncher", "exitGame was invoked, no need to call it again!");
			return;
		}
		// mExiting is set before the mExited check, so a repeated exitGame is turned away at the
		// check above even when the first call returned early here.
		this.mExiting = true;
		if (this.mExited) {
			org.cocos2dx.lib.Log.e("GameLauncher", "exitGame, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		final Runtime runtime = Runtime.getRuntime();
		final long n = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
		final long n2 = runtime.maxMemory() / 1048576L;
		final long n3 = n2 - n;
		org.cocos2dx.lib.Log.i("GameLauncher", "[memory] exitGame: Used heap: " + n + "MB, max heap size: " + n2 + "MB, available heap size: " + n3 + "MB");
		this.mExitGameCallback = mExitGameCallback;
		if (this.mCocos2dxLauncher != null) {
			// The exit runnable drops the launcher and the game and start callbacks, but keeps
			// mExitGameCallback. It stays so that onExitGameSuccess or onExitGameFailure can still
			// report the result.
			this.mCocos2dxLauncher.requestExit(new Runnable() {
				@Override
				public void run() {
					setGameLauncherCallback2(GameLauncher.this, null);
					setStartGameCallback(GameLauncher.this, null);
					setCocos2dxLauncher(GameLauncher.this, null);
				}
			});
		} else {
			org.cocos2dx.lib.Log.e("GameLauncher", "exitGame: mCocos2dxLauncher is null, instanceID: " + this.mInstanceID);
			// No engine to ask, so the exit fails at once with code 5. mExiting stays true, so
			// later calls are still rejected.
			this.mStartGameCallback = null;
			if (this.mExitGameCallback != null) {
				this.mExitGameCallback.onExitGameFailure(5, "Cocos2dxLauncher is null");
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
		org.cocos2dx.lib.Log.i("GameLauncher", "addGameResource: instanceID: " + this.mInstanceID + ", gameResPath : " + gameResPath);

		// Only mExited is checked, so resources can still be added while an exit is in progress.
		if (this.mExited) {
			org.cocos2dx.lib.Log.e("GameLauncher", "addGameResource, GameLauncher was exited, instanceID: " + this.mInstanceID + ", gameResPath: " + gameResPath);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			if (callback != null) {
				if (this.mResourceCallbacks == null) {
					this.mResourceCallbacks = new HashMap<>();
				}
				// Adding the same path again replaces the earlier callback, which then never gets
				// called. A null callback adds no entry.
				this.mResourceCallbacks.put(gameResPath, callback);
			}

			this.mCocos2dxLauncher.addGameResource(gameResPath);
			return;
		}
		// With no engine, the failure (code 5) is posted to the UI thread rather than called
		// inline.
		GameLauncherUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onAddGameResourceFailure(gameResPath, 5, "mCocos2dxLauncher is null when add gameResPath : " + gameResPath);
				} 
			}
		});
	}

	public void onPause() {
		GameLauncherUtils.assertMainThread();
		org.cocos2dx.lib.Log.i("GameLauncher", "onPause, instanceID: " + this.mInstanceID);
		// Only mExited is checked, so pause and resume still reach the engine while an exit is in
		// progress.
		if (this.mExited) {
			org.cocos2dx.lib.Log.e("GameLauncher", "onPause, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.onPause();
		}
	}

	public void onResume() {
		GameLauncherUtils.assertMainThread();
		org.cocos2dx.lib.Log.i("GameLauncher", "onResume, instanceID: " + this.mInstanceID);
		if (this.mExited) {
			org.cocos2dx.lib.Log.e("GameLauncher", "onResume, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.onResume();
		}
	}

	public void onWindowFocusChanged(final boolean b) {
		GameLauncherUtils.assertMainThread();
		org.cocos2dx.lib.Log.i("GameLauncher", "onWindowFocusChanged, hasFocus: " + b + ", instanceID: " + this.mInstanceID);
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "onWindowFocusChanged, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.onWindowFocusChanged(b);
		}
	}

	public void onDestroy() {
		GameLauncherUtils.assertMainThread();
		org.cocos2dx.lib.Log.i("GameLauncher", "onDestroy, instanceID: " + this.mInstanceID);
		//退出中或已退出时不再销毁，避免与退出流程冲突
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "onDestroy, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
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
		GameLauncherUtils.assertMainThread();
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "getGameView, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return null;
		}
		if (this.mCocos2dxLauncher != null) {
			return this.mCocos2dxLauncher.getGameView();
		}
		org.cocos2dx.lib.Log.e("GameLauncher", "getGameView return null!");
		return null;
	}
	
	public View getSurfaceView() {
		GameLauncherUtils.assertMainThread();
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "getSurfaceView, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return null;
		}
		if (this.mCocos2dxLauncher != null) {
			return this.mCocos2dxLauncher.getSurfaceView();
		}
		org.cocos2dx.lib.Log.e("GameLauncher", "getSurfaceView return null!");		
		return null;
	}

	/**
	 * @see {@link org.cocos2dx.lib.ICocos2dxLauncher#sendMessage(String, Map, int)}
	 */
	public void sendMessage(final String s, final Map<String, Object> map, final int n) {
		// These forwarders skip the main-thread assertion used by the lifecycle methods, and do
		// nothing once exit has begun.
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "sendMessage, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.sendMessage(s, map, n);
		}
	}

	/**
	 * 这个方法会直接执行游戏的js命令，只能在onStartRuntimeSuccess回调中使用，其它地方调用会被忽略。
	 */
	public void evalString(final String s) {
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "evalString, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			// This flag is set only during onStartRuntimeSuccess, so any script sent at another
			// time is logged and dropped, not queued.
			if (this.mRuntimeReady) {
				this.mCocos2dxLauncher.evalString(s);
			} else {
				org.cocos2dx.lib.Log.e("GameLauncher", "Don't evalString outside onRuntimeReady callback!");
			}
		}
	}

	public void notifyReceiveDataFromNetProxy(final String s, final byte[] array, final byte[] array2) {
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "notifyReceiveDataFromNetProxy, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyReceiveDataFromNetProxy(s, array, array2);
		}
	}

	public void notifyWebSocketOnOpen(final String s, final int n) {
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "notifyWebSocketOnOpen, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyWebSocketOnOpen(s, n);
		}
	}

	public void notifyWebSocketOnStringMessage(final String s, final int n) {
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "notifyWebSocketOnStringMessage, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyWebSocketOnStringMessage(s, n);
		}
	}

	public void notifyWebSocketOnBinaryMessage(final byte[] array, final int n) {
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "notifyWebSocketOnBinaryMessage, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyWebSocketOnBinaryMessage(array, n);
		}
	}

	public void notifyWebSocketOnError(final String s, final int n) {
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "notifyWebSocketOnError, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyWebSocketOnError(s, n);
		}
	}

	public void notifyWebSocketOnClose(final String s, final int n) {
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "notifyWebSocketOnClose, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyWebSocketOnClose(s, n);
		}
	}

	public void notifyHttpConnectionResponse(final int n, final String s, final byte[] array, final int n2) {
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "notifyHttpConnectionResponse, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyHttpConnectionResponse(n, s, array, n2);
		}
	}

	public void notifyHttpConnectionFailure(final String s, final int n) {
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "notifyHttpConnectionFailure, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyHttpConnectionFailure(s, n);
		}
	}

	public void notifyDownloadFileSuccess(final String s, final boolean b, final int n) {
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "notifyDownloadFileSuccess, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyDownloadFileSuccess(s, b, n);
		}
	}

	public void notifyDownloadFileFailure(final int n) {
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "notifyDownloadFileFailure, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyDownloadFileFailure(n);
		}
	}

	public void notifyDownloadFileProgress(final int n, final int n2, final int n3) {
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "notifyDownloadFileProgress, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyDownloadFileProgress(n, n2, n3);
		}
	}

	public void notifyNotDownloadFileRequest(final int n) {
		if (this.mExited || this.mExiting) {
			org.cocos2dx.lib.Log.e("GameLauncher", "notifyNotDownloadFileRequest, GameLauncher was exited, instanceID: " + this.mInstanceID);
			return;
		}
		if (this.mCocos2dxLauncher != null) {
			this.mCocos2dxLauncher.notifyNotDownloadFileRequest(n);
		}
	}

	public long _openPKG(final String s) {
		return nativeOpenPKG(s);
	}

	public void _closePKG(final long n) {
		// A handle of 0 means no package is open, so nothing is passed to native.
		if (n == 0L) {
			org.cocos2dx.lib.Log.e("GameLauncher", "_closePKG, pkg is not opened");
			return;
		}
		nativeClosePKG(n);
	}

	public boolean isFileExistInPKG(final long n, final String s) {
		return nativeIsFileExistInPKG(n, s);
	}

	/**
	 * Static accessors let the anonymous runnables read and write the instance fields through an
	 * explicit GameLauncher.
	 */
	public static IStartRuntimeCallback getStartRuntimeCallback(final GameLauncher gameLauncher) {
		return gameLauncher.mStartRuntimeCallback;
	}

	public static Map getResourceCallbacks(final GameLauncher gameLauncher) {
		return gameLauncher.mResourceCallbacks;
	}

	public static IStartRuntimeCallback setStartRuntimeCallback(final GameLauncher gameLauncher, final IStartRuntimeCallback mStartRuntimeCallback) {
		return gameLauncher.mStartRuntimeCallback = mStartRuntimeCallback;
	}

	public static IGameLauncherCallback setGameLauncherCallback2(final GameLauncher gameLauncher, final IGameLauncherCallback mGameLauncherCallback) {
		return gameLauncher.mGameLauncherCallback = mGameLauncherCallback;
	}

	public static IStartGameCallback setStartGameCallback(final GameLauncher gameLauncher, final IStartGameCallback mStartGameCallback) {
		return gameLauncher.mStartGameCallback = mStartGameCallback;
	}

	public static ICocos2dxLauncher setCocos2dxLauncher(final GameLauncher gameLauncher, final ICocos2dxLauncher mCocos2dxLauncher) {
		return gameLauncher.mCocos2dxLauncher = mCocos2dxLauncher;
	}
	
	/**
	 * Receives engine log lines. The second form carries a throwable as well.
	 */
	public interface ILogger {

		void onLogMessage(int level, String tag, String msg);

		void onLogMessage(int level, String tag, String msg, Throwable tr);
	}
	
	/**
	 * Delivered on the UI thread. The failure code is 15 for engine errors and 5 when no engine
	 * exists.
	 */
	public interface IAddGameResourceCallback {
		void onAddGameResourceSuccess(String resPath);
		void onAddGameResourceFailure(String resPath, int errorCode, String error);
	}
	
	//java中接口的所有方法都是public的，即便没有加
	public interface IExitGameCallback {

		public void onExitGameSuccess();

		public void onExitGameFailure(int n, String s);
	}

	public interface IStartGameCallback {
		public void onStartGameSuccess();

		public void onStartGameFailure(int n, String s);

		public void onGameReady();
	}

	public interface IStartRuntimeCallback {
		public void onStartRuntimeSuccess();

		public void onStartRuntimeFailure(int n, String s);
	}
}
