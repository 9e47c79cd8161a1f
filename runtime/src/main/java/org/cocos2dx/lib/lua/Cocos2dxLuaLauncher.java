/*
 * Runs the lifecycle of a Lua game engine inside an Android activity. init builds engine data and
 * a container view, startGame adds a GL surface view and starts its GL thread, and the native side
 * reports back through initNativeCallback and clearNativeCallback. A single static state byte
 * orders these steps and makes teardown run once: it goes ES_NONE, ES_INIT_START,
 * ES_RUNTIME_INITED, ES_RUNNING on the way up, and ES_CLEAR_START, ES_NATIVE_CLEAR_START,
 * ES_CLEARED on the way down. requestExit, onDestroy and the view's detach callback all tear down
 * through cleanEngine. Host notifications are mostly posted to the UI thread, while native
 * clearing runs on the GL thread.
 */
package org.cocos2dx.lib.lua;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yy.webgame.runtime.GameLauncherConstants;
import com.yy.webgame.runtime.none.ForceLayoutFrameLayout;

import java.util.Map;

import org.cocos2dx.lib.ICocos2dxLauncher;
import org.cocos2dx.lib.ICocos2dxLauncherCallback;
import org.cocos2dx.lib.Log;

/**
 * The host reaches the Lua game through this lazily built singleton; most lifecycle guards read
 * the static state byte rather than instance fields.
 */
public class Cocos2dxLuaLauncher implements ICocos2dxLauncher
{
  public static final String TAG = "Cocos2dxLuaLauncher";

  /**
   * State codes are only ever compared for equality through isEngineState, so their numeric order
   * carries no meaning.
   */
  public static final byte ES_NONE = 0x00;
  /**
   * 引擎正在初始化中的时候
   */
  public static final byte ES_INIT_START = 0x01;
  /**
   * 引擎初始化完成
   */
  public static final byte ES_INITED = 0x02;
  /**
   * 引擎运行中
   */
  public static final byte ES_RUNNING = 0x03;
  /**
   * 正在清理游戏引擎资源的时候
   */
  public static final byte ES_CLEAR_START = 0x04;
  /**
   * 游戏引擎原生逻辑开始清理时
   */
  public static final byte ES_NATIVE_CLEAR_START = 0x05;
  /**
   * 游戏引擎资源清理完毕的时候
   */
  public static final byte ES_CLEARED = 0x06;

  /**
   * 游戏引擎运行时初始化完成
   */
  public static final byte ES_RUNTIME_INITED = 0x07;

  /**
   * Static, so it outlives any one launcher instance; getLauncher resets it to ES_NONE only when
   * it builds a new instance after clearNativeCallback has dropped the old one.
   */
  public static int mEngineState = ES_NONE;
  /**
   * -1 means no exit error; a positive value set before clearNativeCallback replaces the normal
   * exit report with onExitGameError and is then reset to -1.
   */
  public int exitErrorCode = -1;

  // For Activity
  public ViewGroup gameContainer = null;
  /**
   * Created by init and startGame and set back to null in clearNativeCallback.
   */
  public Cocos2dxEditBoxHelper editBoxHelper = null;
  public Cocos2dxGLSurfaceView glSurfaceView = null;

  // For listener
  public ICocos2dxLauncherCallback launcherCallback;

  // For singleton
  public static Cocos2dxLuaLauncher mLuaLauncher;

  /**
   * Builds an instance on first use or after clearNativeCallback nulled mLuaLauncher, and only
   * then resets the state, so an existing instance keeps whatever state it is in.
   */
  public static Cocos2dxLuaLauncher getLauncher() {
    if (mLuaLauncher == null) {
      mLuaLauncher = new Cocos2dxLuaLauncher();
      // 重新设置一下状态
      setEngineState(ES_NONE);
    }

    return mLuaLauncher;
  }

  /**
   * Leaves the state at ES_INIT_START whether it succeeds or fails; setting it first lets
   * cleanEngine recognise a teardown that arrives mid-initialisation. The container must exist
   * before startGame, which adds the surface view to it.
   */
  private boolean initEngine(Activity activity, Map<String, Object> config) {
    setEngineState(ES_INIT_START);
    // 设置activity
    // Set first: the failure below reaches the host through this activity's UI thread.
    Cocos2dxHelper.setActivity(activity);
    // 初始化引擎数据
    if (!EngineData.setDataByConfig(config)) {
      // With an invalid config the container is never built; false goes back to init's caller and
      // the host also gets onStartRuntimeFailure on the UI thread.
      notifyStartRuntimeFailure(GameLauncherConstants.ERROR_INVALID_CONFIG_OBJECT,
          "initEngine: Config object is invalid!");
      return false;
    }
    // 创建视图容器
    gameContainer = createGameContainer(activity);

    notifyStartRuntimeSuccess();
    return true;
  }

  /**
   * Shared teardown for requestExit and onDestroy. Example: at ES_RUNNING it moves to
   * ES_CLEAR_START, sends a statistics event and posts clearEngineNative to the GL thread; a
   * second call while that is pending returns at the first check.
   */
  private void cleanEngine(final Runnable exitCallback) {
    // 防重入处理，此时引擎已被应用调用过清理
    if (isEngineState(ES_CLEAR_START) || isEngineState(ES_NATIVE_CLEAR_START)) {
      Log.i(TAG, "cleanEngine, is clearing");
      return ;
    }
    // 引擎未被初始化过，或次数已经被清理过
    if (!isEngineActive() && !isEngineState(ES_RUNTIME_INITED)) {
      Log.i(TAG, "cleanEngine, engine is not active, status=" + mEngineState);
      // 引擎初始化一半的时候被应用要求清理引擎
      if (isEngineState(ES_INIT_START)) {
        // Marks native clearing as started so clearEngineNative and the GL exit callback from
        // onDestroy skip their own clearing. With no surface view, completion is reported at once
        // through clearNativeCallback with code 0.
        setEngineState(ES_NATIVE_CLEAR_START);
        if (glSurfaceView != null) {
          Log.i(TAG, "handle callback when just startRuntime was invoked, mGLSurfaceView not null.");
          // 引擎有可能已经启动了
          glSurfaceView.clearBeforeNative();
          glSurfaceView.setSwapEnable(false);
          glSurfaceView.interrupteGLThread();
          glSurfaceView.clearAfterNative(exitCallback);
        } else {
          Log.i(TAG, "handle callback when just startRuntime was invoked, mGLSurfaceView is null.");
          clearNativeCallback(0);
        }
      }
      return ;
    }
    boolean delayExit = isEngineState(ES_INIT_START);
    // 设置引擎正在清理中的状态
    setEngineState(ES_CLEAR_START);

    Log.i(TAG, "cleanEngine");
    // The timestamp is milliseconds since the epoch, embedded as a string field of the JSON event.
    String hiddoMsg = "{\"function_Id\":\"6\",\"event_time\":\""+ System.currentTimeMillis() +  "\"}";
    NativeBridge.sendHiddoEventToApp(Cocos2dxGLSurfaceView.mStatisticsID, hiddoMsg);
    if (glSurfaceView != null) {
      glSurfaceView.clearBeforeNative();
    }
    if (delayExit) {
      Cocos2dxHelper.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (isEngineState(ES_NATIVE_CLEAR_START) || isEngineState(ES_CLEARED)) {
            return ;
          }
          // 设置引擎正在清理中的状态
          setEngineState(ES_NATIVE_CLEAR_START);
          if (glSurfaceView != null) {
            glSurfaceView.setSwapEnable(false);
            glSurfaceView.interrupteGLThread();
            glSurfaceView.clearAfterNative(exitCallback);
          } else {
            Log.e(TAG, "nativeClear: mGLSurfaceView is null");
          }
        }
      });
    } else {
      // Native clearing runs on the GL thread; clearEngineNative re-checks the state there because
      // another path may have begun clearing in the meantime.
      Cocos2dxHelper.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          clearEngineNative(exitCallback);
        }
      });
    }
  }

  /**
   * Swap is disabled before nativeClear so no frame is presented while native resources are
   * released; clearAfterNative then receives exitCallback, which is null when called from
   * onDestroy or the GL exit callback.
   */
  private void clearEngineNative(Runnable exitCallback) {
    // 防重入处理，此时引擎已被应用调用过清理
    if (isEngineState(ES_NATIVE_CLEAR_START) || isEngineState(ES_CLEARED)) {
      return ;
    }
    // 设置引擎正在清理中的状态
    setEngineState(ES_NATIVE_CLEAR_START);

    // 停止交换缓冲
    Log.i(TAG, "cleanEngine, disable swap buffer :");
    if (glSurfaceView != null) {
      glSurfaceView.setSwapEnable(false);
    } else {
      Log.e(TAG, "nativeClear: setSwapEnable, mGLSurfaceView is null");
    }

    Log.i(TAG, "cleanEngine native clear start");
    // 执行原生清理逻辑
    Cocos2dxRenderer.nativeClear();
    Log.i(TAG, "cleanEngine native clear end");

    if (glSurfaceView != null) {
      glSurfaceView.clearAfterNative(exitCallback);
    } else {
      Log.e(TAG, "nativeClear: mGLSurfaceView is null");
    }
  }

  /**
   * Turns init codes from initNativeCallback into messages; for example an unlisted code 42 yields
   * "Init lua game unknownError:42".
   */
  public static String getInitErrorString(int res) {
    switch (res) {
      case GameLauncherConstants.ERROR_PKG_CAN_NOT_OPEN:
        return "Can not open pkg file.";
      case GameLauncherConstants.ERROR_EXE_MAIN_LUA:
        return "Load main.lua error.";
      case GameLauncherConstants.ERROR_NULL_FILEUTIL:
        return "FileUtil init error.";
      case GameLauncherConstants.ERROR_PKG_FILE_NOT_EXIST:
        return "pkg file not exist.";
      case GameLauncherConstants.ERROR_PKG_WRONG_DATA:
        return "Data is wrong in pkg file.";
      case GameLauncherConstants.ERROR_NULL_LZ4ENTRYUTILS:
        return "Null lz4EntryUtils.";
    }
    return "Init lua game unknownError:" + res;
  }

  /**
   * Needs gameContainer from init, because the edit box is built over it cast to FrameLayout.
   * Transparency and top Z-order are applied before the renderer is attached. The text input
   * wrapper goes into a static field of Cocos2dxGLSurfaceView, so each call replaces the previous
   * one.
   */
  private Cocos2dxGLSurfaceView createGLSurfaceView(Activity activity, boolean isTransparentGLSurfaceView) {
    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(activity);
    glSurfaceView.initEGLConfigChooser();

    if (isTransparentGLSurfaceView) {
      // 设置GLSurfaceView透明，并放到容器顶部
      glSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
      glSurfaceView.setZOrderOnTop(true);
    }

    glSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
    // For edit text
    Cocos2dxGLSurfaceView.sCocos2dxTextInputWraper = new Cocos2dxTextInputWrapper(glSurfaceView);
    glSurfaceView.setCocos2dxEditText(new Cocos2dxEditBox(activity, (FrameLayout) gameContainer));
    return glSurfaceView;
  }

  /**
   * The container fills its parent in both directions; the edit box helper is bound to this same
   * container and released with it in clearNativeCallback.
   */
  private ViewGroup createGameContainer(Activity activity) {
    ForceLayoutFrameLayout gameContainer = new ForceLayoutFrameLayout(activity);

    ViewGroup.LayoutParams mainLayoutParams =
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    gameContainer.setLayoutParams(mainLayoutParams);
    editBoxHelper = new Cocos2dxEditBoxHelper(gameContainer);

    return gameContainer;
  }

  /**
   * All three notifiers post to the UI thread and read launcherCallback only when the post runs,
   * so a listener cleared before then receives nothing.
   */
  private void notifyStartRuntimeSuccess() {
    Cocos2dxHelper.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (launcherCallback != null) {
          launcherCallback.onStartRuntimeSuccess();
        }
      }
    });
  }

  private void notifyStartRuntimeFailure(final int errorCode, final String errorMessage) {
    Cocos2dxHelper.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (launcherCallback != null) {
          launcherCallback.onStartRuntimeFailure(errorCode, errorMessage);
        }
      }
    });
  }

  private void notifyStartGameFailure(final int errorCode, final String errorMessage) {
    Cocos2dxHelper.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (launcherCallback != null) {
          launcherCallback.onStartGameFailure(errorCode, errorMessage);
        }
      }
    });
  }

  /**
   * 设置引擎状态，包括原生逻辑的状态
   */
  public static void setEngineState(byte state) {
    // A plain static write; callers on both the UI and GL threads change state through it.
    Log.d(TAG, "setEngineState:" + state);

    mEngineState = state;
  }

  public static boolean isEngineState(byte state) {
    return mEngineState == state;
  }

  /**
   * ES_RUNTIME_INITED does not count as active, so between startGame and a successful
   * initNativeCallback, onResume and onPause return early.
   */
  public static boolean isEngineActive() {
    return isEngineState(ES_INITED) || isEngineState(ES_RUNNING);
  }

  /**
   * 收到cleanNativeCallBack前，引擎的状态部分
   */
  public static boolean isEngineNotInitOrCleared() {
    // Returns false for ES_INIT_START, ES_INITED, ES_RUNNING and ES_RUNTIME_INITED.
    return isEngineState(ES_NONE) || isEngineState(ES_CLEAR_START) ||
        isEngineState(ES_NATIVE_CLEAR_START) || isEngineState(ES_CLEARED);
  }

  /**
   * Also requires the surface view singleton, so a launcher still at ES_RUNTIME_INITED never
   * qualifies.
   */
  public static boolean isCanWorkNormal() {
    return isEngineActive() && Cocos2dxGLSurfaceView.getInstance() != null;
  }

  /**
   * A null activity fails without touching the state; otherwise the result is initEngine's.
   */
  @Override
  public boolean init(int gameType, Activity activity, Map<String, Object> config) {

    if (activity == null) {
      Log.e(TAG, "init error, activity is null");
      return false;
    }

    return initEngine(activity, config);
  }

  /**
   * Must follow a successful init, since the new surface view is added to gameContainer. The
   * detach callback means removing the view from its window starts the same teardown as onDestroy.
   * ES_RUNTIME_INITED only means the GL thread started; ES_RUNNING waits for initNativeCallback.
   */
  @Override
  public void startGame(final Activity activity, Map<String, Object> config) {
    Log.i(TAG, "startGame in lua engine");

    glSurfaceView = createGLSurfaceView(activity, EngineData.getData().isTransparentGLSurfaceView());
    glSurfaceView.setDetachedFromWindowCallback(new Runnable() {
      @Override
      public void run() {
        onDestroy();
      }
    });
    gameContainer.addView(glSurfaceView);
    // 添加不了容器直接失败
    if (glSurfaceView == null) {
      notifyStartGameFailure(3, "startGame: mGLSurfaceView is invalid!");
      return ;
    }
    // 初始化引擎数据
    if (!EngineData.setDataByConfigOnStartGame(config)) {
      // After this failure or a startGLThread failure the state stays at ES_INIT_START, so a later
      // cleanEngine takes its mid-initialisation path.
      notifyStartGameFailure(GameLauncherConstants.ERROR_INVALID_CONFIG_OBJECT,
          "startGame: Config object is invalid!");
      return ;
    }
    // 调用start方法，启动逻辑线程等
    if (!glSurfaceView.startGLThread()) {
      Log.e(TAG, "startGLThread failed. ");
      notifyStartGameFailure(GameLauncherConstants.ERROR_FAILED_TO_INIT_ENGINE,
          "startGame: startGLThread failed!");
    } else {
      setEngineState(ES_RUNTIME_INITED);
    }
  }

  @Override
  public void onResume() {
    Log.d(TAG, "onResume");
    // 引擎未被初始化过，或次数已经被清理过
    if (!isEngineActive()) {
      Log.d(TAG, "onResume: engine is not active");
      return ;
    }

    // 注册声音监听器
    Cocos2dxAudioFocusManager.registerAudioFocusListener(Cocos2dxHelper.getActivity());
    // 处理后台播放音乐
    if (AudioHelper.autoSwitchExternalAppMusic) {
      // Runs on the GL thread and passes 0 when background music will play, 1 otherwise.
      Cocos2dxHelper.runOnGLThread(new Runnable() {
        @Override
        public void run() {
          boolean willPlayBackgroundMusic = AudioHelper.willPlayBackgroundMusic();
          Log.d(TAG, "onResume: willPlayBackgroundMusic flag =" + willPlayBackgroundMusic);
          Cocos2dxAudioFocusManager.nativeOnAudioFocusChange(willPlayBackgroundMusic ? 0 : 1);
        }
      });
    }
    Cocos2dxHelper.onResume();
    if (glSurfaceView != null) {
      glSurfaceView.onResume();
    }
  }

  /**
   * Mirrors onResume: unregisters audio focus and pauses the helper and the view, only while
   * ES_INITED or ES_RUNNING.
   */
  @Override
  public void onPause() {
    Log.d(TAG, "onPause");
    // 引擎未被初始化过，或次数已经被清理过
    if (!isEngineActive()) {
      Log.d(TAG, "onPause: engine is not active");
      return ;
    }

    // 销毁声音监听器
    Cocos2dxAudioFocusManager.unregisterAudioFocusListener(Cocos2dxHelper.getActivity());
    Cocos2dxHelper.onPause();

    if (glSurfaceView != null) {
      glSurfaceView.onPause();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    Log.d(TAG, "onWindowFocusChanged() mHasFocus="+hasFocus);
  }

  /**
   * Returns at once if teardown is underway or done, so the host and the view detach callback both
   * calling this still tear down once.
   */
  @Override
  public void onDestroy() {
    Log.i(TAG, "onDestroy");
    if (isEngineState(ES_CLEAR_START) || isEngineState(ES_NATIVE_CLEAR_START) ||
        isEngineState(ES_CLEARED)) {
      return ;
    }
    Log.i(TAG, "onDestroy start");
    if (glSurfaceView != null) {
      // The renderer stops drawing continuously while teardown runs.
      glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
      // If the GL thread exits before native clearing has begun, this records
      // EXIT_ERROR_DETACH_GAME_VIEW and clears without a callback, so clearNativeCallback reports
      // onExitGameError instead of a normal exit.
      glSurfaceView.setGLThreadExitCallback(new Runnable() {
        @Override
        public void run() {
          if (!isEngineState(ES_NATIVE_CLEAR_START)) {
            exitErrorCode = GameLauncherConstants.EXIT_ERROR_DETACH_GAME_VIEW;
            clearEngineNative(null);
          }
        }
      });
    }
    // No exit callback is passed; the host learns of completion only through clearNativeCallback.
    cleanEngine(null);
    Log.i(TAG, "onDestroy end");
  }

  @Override
  public void setCocos2dxLauncherCallback(ICocos2dxLauncherCallback listener) {
    this.launcherCallback = listener;
  }

  @Override
  public ICocos2dxLauncherCallback getCocos2dxLauncherCallback() {
    return launcherCallback;
  }

  /**
   * exitCallback reaches clearAfterNative only if cleanEngine gets past its guards and a surface
   * view exists.
   */
  @Override
  public void requestExit(Runnable exitCallback) {
    Log.i(TAG, "requestExit");
    cleanEngine(exitCallback);
  }

  @Override
  public View getGameView() {
    return gameContainer;
  }

  @Override
  public View getSurfaceView() {
    return glSurfaceView;
  }

  /**
   * Hands host messages to NativeBridge on the calling thread.
   */
  @Override
  public void sendMessage(String msgType, Map<String, Object> msgObj, int accFlag) {
    Log.i(TAG, "sendMessage type=" + msgType);
    NativeBridge.handleAppMessage(msgType, msgObj, accFlag);
  }

  @Override
  public void evalString(String codeStr) {
    Log.e(TAG, "evalString not implemented in lua engine, codeStr=" + codeStr);
  }

  @Override
  public void addGameResource(String gameResPath) {
    Log.e(TAG, "addGameResource not implemented in lua engine, gameResPath=" + gameResPath);
  }

  /**
   * Queues the runnable on the engine's GL thread through Cocos2dxHelper.
   */
  @Override
  public void runOnGLThread(Runnable runnable) {
    Cocos2dxHelper.runOnGLThread(runnable);
  }

  @Override
  public void notifyReceiveDataFromNetProxy(String host, byte[] content, byte[] headInfo) {
    NativeBridge.proxyReceive(host, content, headInfo);
  }

  @Override
  public void notifyWebSocketOnOpen(String paramsInfo, int requestID) {
    Cocos2dxHelper.notifyWebSocketOnOpen(paramsInfo, requestID);
  }

  @Override
  public void notifyWebSocketOnStringMessage(String paramsInfo, int requestID) {
    Cocos2dxHelper.notifyWebSocketOnStringMessage(paramsInfo, requestID);
  }

  @Override
  public void notifyWebSocketOnBinaryMessage(byte[] paramsInfo, int requestID) {
    Cocos2dxHelper.notifyWebSocketOnBinaryMessage(paramsInfo, requestID);
  }

  @Override
  public void notifyWebSocketOnError(String paramsInfo, int requestID) {
    Cocos2dxHelper.notifyWebSocketOnError(paramsInfo, requestID);
  }

  @Override
  public void notifyWebSocketOnClose(String paramsInfo, int requestID) {
    Cocos2dxHelper.notifyWebSocketOnClose(paramsInfo, requestID);
  }

  @Override
  public void notifyHttpConnectionResponse(int responseCode, String headerFields, byte[] content, int requestID) {
    Log.e(TAG, "notifyHttpConnectionResponse is supported for lua engine, please check your code!");
  }

  @Override
  public void notifyHttpConnectionFailure(String paramsInfo, int requestID) {
    Log.e(TAG, "notifyHttpConnectionFailure is supported for lua engine, please check your code!");
  }

  @Override
  public void notifyDownloadFileSuccess(String headerFields, boolean isConnectTimeout, int requestID) {
    Log.e(TAG, "notifyDownloadFileSuccess is supported for lua engine, please check your code!");
  }

  @Override
  public void notifyDownloadFileFailure(int requestID) {
    Log.e(TAG, "notifyDownloadFileFailure is supported for lua engine, please check your code!");
  }

  @Override
  public void notifyDownloadFileProgress(int requestID, int currentBytes, int totalBytes) {
    Log.e(TAG, "notifyDownloadFileProgress is supported for lua engine, please check your code!");
  }

  @Override
  public void notifyNotDownloadFileRequest(int requestID) {
    Log.e(TAG, "notifyNotDownloadFileRequest is supported for lua engine, please check your code!");
  }

  /**
   * Called once game init finishes natively. Code 0 moves the state to ES_RUNNING and posts
   * onStartGameSuccess; any other code leaves the state unchanged and reports onStartGameFailure
   * with getInitErrorString's text.
   */
  public void initNativeCallback(int errorCode) {
    Log.i(TAG, "initNativeCallback errorCode:" + errorCode);

    if (errorCode == 0) {
      setEngineState(ES_RUNNING);

      String hiddoMsg = "{\"function_Id\":\"2\",\"event_time\":\""+ System.currentTimeMillis() +  "\"}";
      NativeBridge.sendHiddoEventToApp(Cocos2dxGLSurfaceView.mStatisticsID, hiddoMsg);

      Cocos2dxHelper.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (launcherCallback == null) {
            Log.e(TAG, "initNativeCallback: mLauncherCallback is null");
            return ;
          }
          // 游戏开始成功的事件
          launcherCallback.onStartGameSuccess();
        }
      });
    } else {
      notifyStartGameFailure(errorCode, getInitErrorString(errorCode));
    }
  }

  /**
   * Final step of every teardown path. Unlike the notify helpers it calls the listener directly on
   * the calling thread, then drops all references, including the singleton, so the next
   * getLauncher builds a fresh launcher.
   */
  public void clearNativeCallback(final int errorCode) {
    Log.i(TAG, "clearNativeCallback errorCode:" + errorCode);

    EngineData.cleanData();
    if (launcherCallback == null) {
      Log.e(TAG, "clearNativeCallback: mLauncherCallback is null");
    } else {
      // Example: with exitErrorCode 5 and errorCode 0, only onExitGameError(5) fires and
      // exitErrorCode goes back to -1.
      if (exitErrorCode > 0) {
        Log.i(TAG, "clearNativeCallback onExitGameError:" + exitErrorCode);
        launcherCallback.onExitGameError(exitErrorCode);
        exitErrorCode = -1;
      } else if (errorCode == 0) {
        launcherCallback.onExitGameSuccess();
      } else {
        launcherCallback.onExitGameFailure(errorCode, "err=" + errorCode);
      }

      // Cleared so a finished game reports nothing more; setCocos2dxLauncherCallback must be
      // called again for the next run.
      launcherCallback = null;
    }
    mLuaLauncher = null;
    editBoxHelper = null;
    gameContainer = null;
    glSurfaceView = null;

    // Set last, after every reference is gone; cleanEngine and onDestroy treat ES_CLEARED as
    // nothing left to clean.
    setEngineState(ES_CLEARED);
  }
}
