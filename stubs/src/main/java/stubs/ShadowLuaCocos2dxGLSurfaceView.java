package stubs;

import org.cocos2dx.lib.lua.Cocos2dxGLSurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the native Lua engine's side of the Lua Cocos2dxGLSurfaceView. The engine answers
 * getGLContextAttrs with what the game's script asks for; the stand-in runs no script, so it asks
 * for nothing (null) and the view keeps its own defaults. As a SurfaceView it keeps Robolectric's
 * surface holder.
 */
@Implements(value = Cocos2dxGLSurfaceView.class, isInAndroidSdk = false)
public class ShadowLuaCocos2dxGLSurfaceView extends ShadowSurfaceView {

	@Implementation
	protected static int[] getGLContextAttrs() {
		return null;
	}
}
