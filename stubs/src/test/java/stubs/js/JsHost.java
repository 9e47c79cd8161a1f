package stubs.js;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.yy.webgame.runtime.GameLauncher;
import com.yy.webgame.runtime.GameLauncherUtils;
import com.yy.webgame.runtime.IGameLauncherCallback;

import org.cocos2dx.lib.js.Cocos2dxHelper;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import stubs.Engine;
import stubs.Window;

/**
 * A host app for the JS engine tests: starts a runtime and a game through GameLauncher as a host
 * does, plays the window's part and keeps every callback it gets, in order.
 */
public class JsHost implements GameLauncher.IStartRuntimeCallback, GameLauncher.IStartGameCallback,
		GameLauncher.IExitGameCallback, GameLauncher.IAddGameResourceCallback, IGameLauncherCallback {
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	public final GameLauncher launcher = new GameLauncher();
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public final HashMap<String, Object> conf;
	/** Run inside onStartRuntimeSuccess, as a host evaluates its scripts there. */
	public String evalOnRuntimeReady;
	/** What onPreHandleTouchEvent answers: true lets the game have the touch. */
	public volatile boolean gameTakesTouches = true;

	/** A host for the game directory gamePath (it need not exist). */
	public JsHost(String gamePath) {
		String dir = activity.getFilesDir().getPath();
		conf = GameLauncherUtils.createGameConf("jsEngine", "game", gamePath, "http://example.com/game", "en", false,
				false, 3, dir, false, false, false, false, false, false);
		new File(dir, "game").mkdirs();
		conf.put("gameWritablePath", dir + "/game/");
		conf.put("gameCacheDir", activity.getCacheDir().getPath());
	}

	/** A host for a game directory made under the activity's files. */
	public static JsHost withGame() {
		File game = new File(Robolectric.buildActivity(Activity.class).get().getFilesDir(), "jsgame");
		game.mkdirs();
		return new JsHost(game.getPath());
	}

	/** startRuntime, the game view shown and its surface created. */
	public JsHost startRuntime() {
		launcher.setGameLauncherCallback(this);
		launcher.startRuntime(activity, conf, this);
		if (launcher.getGameView() != null) {
			activity.setContentView(launcher.getGameView());
			launcher.onResume();
			Window.waitFor(() -> view().getWidth() > 0);
			Window.createSurface(launcher.getSurfaceView(), 640, 360);
		}
		return this;
	}

	/** A host whose game has started. */
	public static JsHost started() {
		JsHost host = withGame().startGame();
		host.await("onStartGameSuccess");
		return host;
	}

	/** startRuntime, then startGame from the main thread once the runtime is ready. */
	public JsHost startGame() {
		startRuntime();
		await("onStartRuntimeSuccess");
		launcher.startGame(activity, conf, this);
		return this;
	}

	/** What the game received so far (the engine stand-in's record). */
	public List<String> record() {
		return Engine.record(launcher.getInstanceID());
	}

	public View view() {
		return launcher.getSurfaceView();
	}

	/** Waits (bounded) until a callback containing the text came; returns the callbacks so far. */
	public List<String> await(final String text) {
		Window.waitFor(() -> has(text));
		return calls();
	}

	/** Keeps the game's engine (GL) thread busy until the returned latch is counted down. */
	public CountDownLatch holdEngineThread() {
		CountDownLatch hold = new CountDownLatch(1);
		Cocos2dxHelper.runOnGLThread(launcher.getInstanceID(), waitingFor(hold));
		return hold;
	}

	/** A task that waits until the latch is counted down. */
	public static Runnable waitingFor(CountDownLatch latch) {
		return () -> {
			try {
				latch.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		};
	}

	/** Runs the main looper for a short real time, for callbacks that must not come. */
	public static void settle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public boolean has(String text) {
		return calls().stream().anyMatch(call -> call.contains(text));
	}

	public List<String> calls() {
		synchronized (calls) {
			return new ArrayList<>(calls);
		}
	}

	/** Ends the game so that no state is left for the next test. */
	public void exit() {
		launcher.exitGame(this);
		await("onExitGame");
	}

	private void add(String call) {
		calls.add(call);
	}

	@Override
	public void onStartRuntimeSuccess() {
		add("onStartRuntimeSuccess");
		if (evalOnRuntimeReady != null) {
			launcher.evalString(evalOnRuntimeReady);
		}
	}

	@Override
	public void onStartRuntimeFailure(int code, String message) {
		add("onStartRuntimeFailure " + code);
	}

	@Override
	public void onStartGameSuccess() {
		add("onStartGameSuccess");
	}

	@Override
	public void onStartGameFailure(int code, String message) {
		add("onStartGameFailure " + code + " " + message);
	}

	@Override
	public void onGameReady() {
		add("onGameReady");
	}

	@Override
	public void onExitGameSuccess() {
		add("onExitGameSuccess");
	}

	@Override
	public void onExitGameFailure(int code, String message) {
		add("onExitGameFailure " + code);
	}

	@Override
	public void onExitGameError(int error) {
		add("onExitGameError " + error);
	}

	@Override
	public void onAddGameResourceSuccess(String path) {
		add("onAddGameResourceSuccess " + path);
	}

	@Override
	public void onAddGameResourceFailure(String path, int code, String message) {
		add("onAddGameResourceFailure " + path + " " + code);
	}

	@Override
	public void onReportException(int type, String message, String stacktrace, String customMessage, String assetVersion) {
		add("onReportException " + type + " " + message + " " + stacktrace + " " + customMessage);
	}

	@Override
	public void onStatisticEvent(String eventName, String eventValue) {
		add("onStatisticEvent " + eventName + " " + eventValue.replaceAll(",?\"event_time\":\"\\d+\"", "") + " " + where());
	}

	@Override
	public void onSetCrashExtensionField(String extraJson) {
		add("onSetCrashExtensionField " + extraJson);
	}

	@Override
	public Object onReceiveMessageSync(String name, Map<String, Object> data, int instanceId) {
		return "host " + name + " " + data;
	}

	@Override
	public void onReceiveMessage(String name, Map<String, Object> data, int instanceId) {
		add("onReceiveMessage " + name + " " + data + " " + instanceId + " " + where());
	}

	@Override
	public void onNotifyNetProxySendData(String netId, byte[] header, byte[] data) {
		add("onNotifyNetProxySendData " + netId + " " + new String(header) + " " + new String(data));
	}

	@Override
	public void onWebSocketRequestOpen(String url, String protocols, int id) {
		add("onWebSocketRequestOpen " + url + " " + protocols + " " + id);
	}

	@Override
	public void onWebSocketRequestSendString(String data, int id) {
		add("onWebSocketRequestSendString " + data + " " + id);
	}

	@Override
	public void onWebSocketRequestSendBinary(byte[] data, int id) {
		add("onWebSocketRequestSendBinary " + new String(data) + " " + id);
	}

	@Override
	public void onWebSocketRequestClose(int id) {
		add("onWebSocketRequestClose " + id);
	}

	@Override
	public void onHttpConnectionSend(int id, String url, byte[] body, String headerJson, int method, int responseType,
			int connectTimeout, int readTimeout) {
		add("onHttpConnectionSend " + id + " " + url + " " + new String(body) + " " + headerJson + " " + method);
	}

	@Override
	public void onHttpConnectionAbort(int id) {
		add("onHttpConnectionAbort " + id);
	}

	@Override
	public void onTryDownloadFile(String url, int id) {
		add("onTryDownloadFile " + url + " " + id);
	}

	@Override
	public boolean onPreHandleTouchEvent(MotionEvent event) {
		return gameTakesTouches;
	}

	/** The thread a callback came on: main, GL or another. */
	public static String where() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return "main";
		}
		return Thread.currentThread().getName().startsWith("GLThread") ? "GL" : "other";
	}
}
