package stubs;

import org.cocos2dx.lib.js.ar.RendererLogic;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the native AR engine's render loop: each nativeRender calls back the object's own
 * renderImplJNI with the frame size that nativeInit received, as the engine does every frame.
 */
@Implements(value = RendererLogic.class, isInAndroidSdk = false)
public class ShadowRendererLogic {
	@RealObject
	private RendererLogic realObject;
	private int frameWidth;
	private int frameHeight;

	@Implementation
	protected void nativeInit(int width, int height) {
		frameWidth = width;
		frameHeight = height;
	}

	@Implementation
	protected void nativeRender(long engine, int inTexture, int outTexture) {
		ReflectionHelpers.callInstanceMethod(realObject, "renderImplJNI",
				ClassParameter.from(int.class, frameWidth), ClassParameter.from(int.class, frameHeight));
	}
}
