package stubs;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native engine: one JS (or AR) game object as nativeCreateGame makes it, bound to
 * its launcher id, with the state the engine reports back from.
 */
final class JsGame {
	private static final Map<Long, JsGame> games = new HashMap<>();
	private static long nextHandle = 1;

	final int launcherId;
	volatile String gamePath;
	volatile boolean started;
	volatile boolean drawn;

	private JsGame(int launcherId) {
		this.launcherId = launcherId;
	}

	static synchronized long create(int launcherId) {
		long handle = nextHandle++;
		games.put(handle, new JsGame(launcherId));
		return handle;
	}

	static synchronized JsGame get(long handle) {
		return games.get(handle);
	}

	static synchronized void remove(long handle) {
		games.remove(handle);
	}
}
