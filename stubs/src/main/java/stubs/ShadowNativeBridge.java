package stubs;

import org.cocos2dx.lib.lua.NativeBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native Lua engine's message entry: each app-to-game call is kept in the {@link Engine} record. */
@Implements(value = NativeBridge.class, isInAndroidSdk = false)
public class ShadowNativeBridge {

	@Implementation
	protected static int nativeAppToGame(String type, String[] args, byte[] bytes) {
		Engine.record(Engine.LUA_GAME, bytes == null ? Engine.join("appToGame", type, args)
				: Engine.join("appToGame", type, args, bytes.length + " bytes"));
		return 0;
	}
}
