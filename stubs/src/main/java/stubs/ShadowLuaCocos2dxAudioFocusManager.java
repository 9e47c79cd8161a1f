package stubs;

import org.cocos2dx.lib.lua.Cocos2dxAudioFocusManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native Lua engine's audio focus input: kept in the {@link Engine} record. */
@Implements(value = Cocos2dxAudioFocusManager.class, isInAndroidSdk = false)
public class ShadowLuaCocos2dxAudioFocusManager {

	@Implementation
	protected static void nativeOnAudioFocusChange(int focusChange) {
		Engine.record(Engine.LUA_GAME, Engine.join("audioFocus", focusChange));
	}
}
