/*
 * Each UDP socket event becomes one space-joined text entry in the Engine record under the id it
 * names.
 */
package stubs;

import org.cocos2dx.lib.js.UDPSocketHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine's UDP socket events: each is kept in the {@link Engine} record. */
@Implements(value = UDPSocketHelper.class, isInAndroidSdk = false)
public class ShadowUDPSocketHelper {

	@Implementation
	protected static void nativeNotifyUDPSocketOnListening(int id, int listenTag) {
		Engine.record(id, Engine.join("udpListening", listenTag));
	}

	@Implementation
	protected static void nativeNotifyUDPSocketOnBinaryMessage(int id, byte[] data, int count) {
		Engine.record(id, Engine.join("udpMessage", data, count));
	}

	@Implementation
	protected static void nativeNotifyUDPSocketOnError(int id, String error, int port) {
		Engine.record(id, Engine.join("udpError", error, port));
	}

	@Implementation
	protected static void nativeNotifyUDPSocketOnClose(int id, int listenTag, int errno) {
		Engine.record(id, Engine.join("udpClose", listenTag, errno));
	}
}
