package stubs;

import android.content.Context;
import android.content.res.AssetManager;

import org.cocos2dx.lib.lua.Cocos2dxHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native Lua engine's side of the Lua Cocos2dxHelper: what the game receives (its
 * context, the audio device, text input results, textures, WebSocket events) is kept in the
 * {@link Engine} record.
 */
@Implements(value = Cocos2dxHelper.class, isInAndroidSdk = false)
public class ShadowLuaCocos2dxHelper {

	@Implementation
	protected static void nativeSetContext(Context context, AssetManager assets) {
		Engine.record(Engine.LUA_GAME, Engine.join("setContext", context.getClass().getName()));
	}

	@Implementation
	protected static void nativeSetAudioDeviceInfo(boolean lowLatency, int sampleRate, int bufferFrames) {
		Engine.record(Engine.LUA_GAME, Engine.join("audioDeviceInfo", lowLatency, sampleRate, bufferFrames));
	}

	@Implementation
	protected static void nativeSetEditTextDialogResult(byte[] text) {
		Engine.record(Engine.LUA_GAME, Engine.join("editTextDialogResult", text));
	}

	/** Adds the texture when there are bytes to add: "1" on success. */
	@Implementation
	protected static String nativeAddTextureByBytes(String path, byte[] data) {
		Engine.record(Engine.LUA_GAME, Engine.join("addTexture", path, data.length));
		return data.length > 0 ? "1" : "0";
	}

	@Implementation
	protected static void nativeNotifyWebSocketOnOpen(String response, int id) {
		Engine.record(Engine.LUA_GAME, Engine.join("webSocketOpen", response, id));
	}

	@Implementation
	protected static void nativeNotifyWebSocketOnStringMessage(String text, int id) {
		Engine.record(Engine.LUA_GAME, Engine.join("webSocketString", text, id));
	}

	@Implementation
	protected static void nativeNotifyWebSocketOnBinaryMessage(byte[] data, int id) {
		Engine.record(Engine.LUA_GAME, Engine.join("webSocketBinary", data, id));
	}

	@Implementation
	protected static void nativeNotifyWebSocketOnError(String error, int id) {
		Engine.record(Engine.LUA_GAME, Engine.join("webSocketError", error, id));
	}

	@Implementation
	protected static void nativeNotifyWebSocketOnClose(String reason, int id) {
		Engine.record(Engine.LUA_GAME, Engine.join("webSocketClose", reason, id));
	}
}
