package stubs;

import com.yy.webgame.runtime.GameLauncherConstants;

import org.cocos2dx.lib.lua.Cocos2dxLuaLauncher;
import org.cocos2dx.lib.lua.Cocos2dxRenderer;
import org.cocos2dx.lib.lua.EngineData;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the native Lua engine driven by the Lua Cocos2dxRenderer: init loads the game named in
 * EngineData and answers Cocos2dxLuaLauncher.initNativeCallback (0 when its path or package exists,
 * 14, "pkg file not exist", when it does not); the IME text it holds follows insertText and
 * deleteBackward. What the game receives is kept in the {@link Engine} record.
 */
@Implements(value = Cocos2dxRenderer.class, isInAndroidSdk = false)
public class ShadowLuaCocos2dxRenderer {
	private static final StringBuilder contentText = new StringBuilder();

	/** Forgets the IME text, for a new game. */
	public static synchronized void reset() {
		contentText.setLength(0);
	}

	@Implementation
	protected static void nativeInit(int width, int height) {
		Engine.record(Engine.LUA_GAME, Engine.join("init", width, height));
		Cocos2dxLuaLauncher.getLauncher().initNativeCallback(gameExists(EngineData.getData()) ? 0 : GameLauncherConstants.ERROR_PKG_FILE_NOT_EXIST);
	}

	private static boolean gameExists(EngineData data) {
		if (data == null) {
			return false;
		}
		String[] pkgList = data.getPkgList();
		if (pkgList != null && pkgList.length > 0) {
			for (String pkg : pkgList) {
				if (pkg == null || !new File(pkg).exists()) {
					return false;
				}
			}
			return true;
		}
		return data.getGamePath() != null && new File(data.getGamePath()).exists();
	}

	@Implementation
	protected static void nativeClear() {
		Engine.record(Engine.LUA_GAME, "clear");
	}

	@Implementation
	protected static void nativeOnSurfaceChanged(int width, int height) {
		Engine.record(Engine.LUA_GAME, Engine.join("surfaceChanged", width, height));
	}

	@Implementation
	protected static void nativeOnPause() {
		Engine.record(Engine.LUA_GAME, "pause");
	}

	@Implementation
	protected static void nativeOnResume() {
		Engine.record(Engine.LUA_GAME, "resume");
	}

	/**
	 * Touches are only recorded here, whereas the cocos2d-x engine passes each touch on to the
	 * game's touch listeners.
	 */
	@Implementation
	protected static void nativeTouchesBegin(int id, float x, float y) {
		Engine.record(Engine.LUA_GAME, Engine.join("touchesBegin", id, x, y));
	}

	@Implementation
	protected static void nativeTouchesEnd(int id, float x, float y) {
		Engine.record(Engine.LUA_GAME, Engine.join("touchesEnd", id, x, y));
	}

	@Implementation
	protected static void nativeTouchesMove(int[] ids, float[] xs, float[] ys) {
		Engine.record(Engine.LUA_GAME, Engine.join("touchesMove", ids, xs, ys));
	}

	@Implementation
	protected static void nativeTouchesCancel(int[] ids, float[] xs, float[] ys) {
		Engine.record(Engine.LUA_GAME, Engine.join("touchesCancel", ids, xs, ys));
	}

	@Implementation
	protected static boolean nativeKeyEvent(int keyCode, boolean pressed) {
		Engine.record(Engine.LUA_GAME, Engine.join("key", keyCode, pressed));
		// Returns true for every key code, whereas the cocos2d-x engine returns false for a key
		// code it has no mapping for.
		return true;
	}

	@Implementation
	protected static synchronized void nativeInsertText(String text) {
		Engine.record(Engine.LUA_GAME, Engine.join("insertText", text));
		contentText.append(text);
	}

	@Implementation
	protected static synchronized void nativeDeleteBackward() {
		Engine.record(Engine.LUA_GAME, "deleteBackward");
		if (contentText.length() > 0) {
			contentText.setLength(contentText.length() - 1);
		}
	}

	@Implementation
	protected static synchronized String nativeGetContentText() {
		return contentText.toString();
	}
}
