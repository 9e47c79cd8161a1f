package stubs;

import org.cocos2dx.lib.lua.Cocos2dxAccelerometer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native Lua engine's accelerometer input: kept in the {@link Engine} record. */
@Implements(value = Cocos2dxAccelerometer.class, isInAndroidSdk = false)
public class ShadowLuaCocos2dxAccelerometer {

	@Implementation
	protected static void onSensorChanged(float x, float y, float z, long timestamp) {
		Engine.record(Engine.LUA_GAME, Engine.join("accelerometer", x, y, z, timestamp));
	}
}
