package stubs;

import org.cocos2dx.lib.js.Cocos2dxHelper;
import org.cocos2dx.lib.js.Cocos2dxLocalStorage;
import org.cocos2dx.lib.js.Cocos2dxRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the native JS engine driven by Cocos2dxRenderer (and by RendererLogic for AR games):
 * init opens the game's local storage and reports the runtime ready; start checks the game path and
 * reports a missing game; the first render after the start draws and reports the game ready;
 * destroy closes the local storage. Touches, keys and lifecycle calls are kept in the
 * {@link Engine} record.
 */
@Implements(value = Cocos2dxRenderer.class, isInAndroidSdk = false)
public class ShadowJsCocos2dxRenderer {
	static final String STORAGE_DB = "jsb.sqlite";
	static final String STORAGE_TABLE = "data";

	@Implementation
	protected static void nativeInit(long handle, int w, int h) {
		init(handle, Engine.join("init", w, h));
	}

	@Implementation
	protected static void nativeInitForARGame(long handle, int videoW, int videoH, int windowW, int windowH,
			int renderW, int renderH, int viewX, int viewY) {
		init(handle, Engine.join("initForARGame", videoW, videoH, windowW, windowH, renderW, renderH, viewX, viewY));
	}

	private static void init(long handle, String entry) {
		JsGame game = JsGame.get(handle);
		if (game == null) {
			return;
		}
		Engine.record(game.launcherId, entry);
		Cocos2dxLocalStorage.initJNI(game.launcherId, STORAGE_DB, STORAGE_TABLE);
		Cocos2dxHelper.notifyRuntimeReadyJNI(game.launcherId);
	}

	@Implementation
	protected static void nativeStartGame(long handle, int w, int h) {
		start(handle, Engine.join("startGame", w, h));
	}

	@Implementation
	protected static void nativeStartGameForARGame(long handle, int videoW, int videoH, int windowW, int windowH,
			int renderW, int renderH, int viewX, int viewY) {
		start(handle, Engine.join("startGameForARGame", videoW, videoH, windowW, windowH, renderW, renderH, viewX, viewY));
	}

	private static void start(long handle, String entry) {
		JsGame game = JsGame.get(handle);
		if (game == null) {
			return;
		}
		Engine.record(game.launcherId, entry + " " + game.gamePath);
		if (game.gamePath == null || !new File(game.gamePath).exists()) {
			Cocos2dxHelper.notifyStartGameFailureJNI(game.launcherId, "game not found: " + game.gamePath);
			return;
		}
		game.started = true;
	}

	/**
	 * Draws once the game started; the first draw reports the game ready, before the renderer sees
	 * the draw command and reports the start (GameLauncher drops a ready that comes after it).
	 */
	@Implementation
	protected static boolean nativeRender(long handle) {
		JsGame game = JsGame.get(handle);
		if (game == null || !game.started) {
			return false;
		}
		if (!game.drawn) {
			game.drawn = true;
			Cocos2dxHelper.notifyGameReadyJNI(game.launcherId);
		}
		return true;
	}

	@Implementation
	protected static boolean nativeIsDrawCommandCalled(long handle) {
		JsGame game = JsGame.get(handle);
		return game != null && game.drawn;
	}

	@Implementation
	protected static void nativeDestroy(long handle) {
		JsGame game = JsGame.get(handle);
		if (game != null) {
			Engine.record(game.launcherId, "destroy");
			Cocos2dxLocalStorage.destroyJNI(game.launcherId);
			JsGame.remove(handle);
		}
	}

	@Implementation
	protected static void nativeAsyncInitCallback(int id) {
		Engine.record(id, "asyncInitCallback");
	}

	@Implementation
	protected static void nativeOnSurfaceChanged(int id, int w, int h) {
		Engine.record(id, Engine.join("surfaceChanged", w, h));
	}

	@Implementation
	protected static void nativeOnPause(int id) {
		Engine.record(id, "pause");
	}

	@Implementation
	protected static void nativeOnResume(int id) {
		Engine.record(id, "resume");
	}

	@Implementation
	protected static void nativeTouchesBegin(int id, int pointer, float x, float y) {
		Engine.record(id, Engine.join("touchesBegin", pointer, x, y));
	}

	@Implementation
	protected static void nativeTouchesEnd(int id, int pointer, float x, float y) {
		Engine.record(id, Engine.join("touchesEnd", pointer, x, y));
	}

	@Implementation
	protected static void nativeTouchesMove(int id, int[] pointers, float[] xs, float[] ys) {
		Engine.record(id, Engine.join("touchesMove", pointers, xs, ys));
	}

	@Implementation
	protected static void nativeTouchesCancel(int id, int[] pointers, float[] xs, float[] ys) {
		Engine.record(id, Engine.join("touchesCancel", pointers, xs, ys));
	}

	@Implementation
	protected static boolean nativeKeyEvent(int id, int keyCode, boolean pressed) {
		Engine.record(id, Engine.join("key", keyCode, pressed));
		return true;
	}
}
