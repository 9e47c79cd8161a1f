package stubs.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.yy.webgame.runtime.GameLauncher;
import com.yy.webgame.runtime.GameLauncherUtils;
import com.yy.webgame.runtime.IGameLauncherCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The runtime's example: a host app's Activity that starts a runtime and a game through GameLauncher,
 * with the engine type and game given in its Intent, shows the game view, forwards its lifecycle, and
 * prints every callback it receives. An AR game ("js_ar") is rendered by the host itself (ArHost).
 */
public class HostActivity extends Activity implements GameLauncher.IStartRuntimeCallback,
		GameLauncher.IStartGameCallback, GameLauncher.IExitGameCallback, IGameLauncherCallback {
	public static final String EXTRA_ENGINE = "engineType";
	public static final String EXTRA_GAME = "game";
	public static final String EXTRA_TEXTURE_VIEW = "useTextureView";

	public final GameLauncher launcher = new GameLauncher();
	public final List<String> callbacks = Collections.synchronizedList(new ArrayList<String>());
	/** The AR host's GL thread, for "js_ar" only: the AR engine renders on the host's own GL thread. */
	public ArHost ar;
	private HashMap<String, Object> conf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String engine = getIntent().getStringExtra(EXTRA_ENGINE);
		String game = getIntent().getStringExtra(EXTRA_GAME);
		String dir = getFilesDir().getPath();
		conf = GameLauncherUtils.createGameConf(engine, "example", game, "file://" + game, "en", false, game.endsWith(".pkg"), 3, dir,
				false, false, false, false, false, false);
		conf.put("gameWritablePath", dir + "/");
		conf.put("gameCacheDir", getCacheDir().getPath());
		conf.put(EXTRA_TEXTURE_VIEW, getIntent().getBooleanExtra(EXTRA_TEXTURE_VIEW, false));
		launcher.setGameLauncherCallback(this);
		// The host loads the runtime before it starts one: startRuntime asks the library for its version.
		GameLauncher.loadRuntimeSo();
		launcher.startRuntime(this, conf, this);
		if (launcher.getGameView() != null) {
			setContentView(launcher.getGameView());
			if ("js_ar".equals(engine)) {
				ar = new ArHost(this);
				ar.start();
				// The game view lies over the host's camera view; the touches on it go to the AR game.
				launcher.getGameView().setOnTouchListener((view, event) -> ar.renderer != null && ar.renderer.touchEvent(event));
			}
		}
	}

	/** Asks the runtime to exit the game. */
	public void exit() {
		launcher.exitGame(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		launcher.onResume();
		if (ar != null) {
			ar.onResume();
		}
	}

	@Override
	protected void onPause() {
		launcher.onPause();
		if (ar != null) {
			ar.onPause();
		}
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		launcher.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		launcher.onDestroy();
		if (ar != null) {
			ar.quit();
		}
		super.onDestroy();
	}

	void print(String callback) {
		callbacks.add(callback);
		System.out.println("host: " + callback);
	}

	@Override
	public void onStartRuntimeSuccess() {
		print("onStartRuntimeSuccess");
		// The JS and AR engines report from their GL thread; the game is started on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startGame();
			}
		});
	}

	/** Starts the game of the Intent; on the main thread. */
	public void startGame() {
		launcher.startGame(this, conf, this);
	}

	@Override
	public void onStartRuntimeFailure(int code, String message) {
		print("onStartRuntimeFailure " + code + " " + message);
	}

	@Override
	public void onStartGameSuccess() {
		print("onStartGameSuccess");
	}

	@Override
	public void onStartGameFailure(int code, String message) {
		print("onStartGameFailure " + code + " " + message);
	}

	@Override
	public void onGameReady() {
		print("onGameReady");
	}

	@Override
	public void onExitGameSuccess() {
		print("onExitGameSuccess");
		// The AR host keeps rendering until the exit is done, then destroys its renderer.
		if (ar != null) {
			ar.quit();
		}
	}

	@Override
	public void onExitGameFailure(int code, String message) {
		print("onExitGameFailure " + code + " " + message);
	}

	@Override
	public void onExitGameError(int error) {
		print("onExitGameError " + error);
	}

	@Override
	public void onReportException(int type, String message, String stacktrace, String customMessage, String assetVersion) {
		print("onReportException " + type + " " + message);
	}

	@Override
	public void onStatisticEvent(String eventName, String eventValue) {
		print("onStatisticEvent " + eventName + " " + eventValue);
	}

	@Override
	public void onSetCrashExtensionField(String extraJson) {
		print("onSetCrashExtensionField " + extraJson);
	}

	@Override
	public Object onReceiveMessageSync(String name, Map<String, Object> data, int instanceId) {
		print("onReceiveMessageSync " + name + " " + data);
		return "host:" + name;
	}

	@Override
	public void onReceiveMessage(String name, Map<String, Object> data, int instanceId) {
		print("onReceiveMessage " + name + " " + data);
	}

	@Override
	public void onNotifyNetProxySendData(String netId, byte[] header, byte[] data) {
		print("onNotifyNetProxySendData " + netId + " " + new String(header) + " " + new String(data));
	}

	@Override
	public void onWebSocketRequestOpen(String url, String protocols, int id) {
		print("onWebSocketRequestOpen " + url + " " + id);
	}

	@Override
	public void onWebSocketRequestSendString(String data, int id) {
		print("onWebSocketRequestSendString " + data + " " + id);
	}

	@Override
	public void onWebSocketRequestSendBinary(byte[] data, int id) {
		print("onWebSocketRequestSendBinary " + data.length + " bytes " + id);
	}

	@Override
	public void onWebSocketRequestClose(int id) {
		print("onWebSocketRequestClose " + id);
	}

	@Override
	public void onHttpConnectionSend(int id, String url, byte[] body, String headerJson, int method, int responseType,
			int connectTimeout, int readTimeout) {
		print("onHttpConnectionSend " + id + " " + url + " " + method);
	}

	@Override
	public void onHttpConnectionAbort(int id) {
		print("onHttpConnectionAbort " + id);
	}

	@Override
	public void onTryDownloadFile(String url, int id) {
		print("onTryDownloadFile " + url + " " + id);
	}

	@Override
	public boolean onPreHandleTouchEvent(MotionEvent event) {
		return false;
	}
}
