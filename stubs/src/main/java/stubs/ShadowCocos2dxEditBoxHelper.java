/*
 * Robolectric shadow that logs each edit-box begin, change and end event in Engine's Lua record.
 */
package stubs;

import org.cocos2dx.lib.lua.Cocos2dxEditBoxHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native Lua engine's edit-box events: kept in the {@link Engine} record. */
@Implements(value = Cocos2dxEditBoxHelper.class, isInAndroidSdk = false)
public class ShadowCocos2dxEditBoxHelper {

	@Implementation
	protected static void editBoxEditingDidBegin(int index) {
		Engine.record(Engine.LUA_GAME, Engine.join("editBoxBegin", index));
	}

	@Implementation
	protected static void editBoxEditingChanged(int index, String text) {
		Engine.record(Engine.LUA_GAME, Engine.join("editBoxChanged", index, text));
	}

	@Implementation
	protected static void editBoxEditingDidEnd(int index, String text, int reason) {
		Engine.record(Engine.LUA_GAME, Engine.join("editBoxEnd", index, text, reason));
	}
}
