package stubs;

import com.yy.webgame.ar.ARGameRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native AR engine's frame data and message input: kept in the {@link Engine} record. */
@Implements(value = ARGameRenderer.class, isInAndroidSdk = false)
public class ShadowARGameRenderer {

	@Implementation
	protected static int nativeUpdateFrameData(ARGameRenderer.FrameData data, int engineId) {
		Engine.record(engineId, Engine.join("frameData", data.width, data.height, "faces", data.faceCount));
		return 0;
	}

	@Implementation
	protected static void nativeSendMessage(String msg, int engineId) {
		Engine.record(engineId, Engine.join("arMessage", msg));
	}
}
