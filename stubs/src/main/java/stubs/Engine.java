package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native engine (libyyruntime / libcocos2dcpp), which is not part of this project.
 * It keeps, per game, what the game received from the runtime, in order, so that a run or a test can
 * read it. JS and AR games are keyed by their launcher id; the Lua engine runs one game per process,
 * kept under {@link #LUA_GAME}.
 */
public final class Engine {
	public static final String VERSION = "stand-in-1.0";
	public static final int LUA_GAME = 0;

	private static final Map<Integer, List<String>> records = new HashMap<>();

	/** Whether the script VM is up (nativeInitJavaScriptVM / nativeDestroyJavaScriptVM). */
	public static volatile boolean scriptVM;

	private Engine() {
	}

	public static synchronized void record(int game, String entry) {
		records.computeIfAbsent(game, k -> new ArrayList<>()).add(entry);
	}

	/** What the game has received so far, oldest first. */
	public static synchronized List<String> record(int game) {
		List<String> entries = records.get(game);
		return entries == null ? Collections.<String>emptyList() : new ArrayList<>(entries);
	}

	public static synchronized Map<Integer, List<String>> records() {
		Map<Integer, List<String>> copy = new HashMap<>();
		for (Map.Entry<Integer, List<String>> e : records.entrySet()) {
			copy.put(e.getKey(), new ArrayList<>(e.getValue()));
		}
		return copy;
	}

	public static synchronized void reset() {
		records.clear();
		scriptVM = false;
	}

	static String join(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			if (part instanceof byte[]) {
				sb.append(new String((byte[]) part, java.nio.charset.StandardCharsets.UTF_8));
			} else if (part instanceof int[]) {
				sb.append(java.util.Arrays.toString((int[]) part));
			} else if (part instanceof float[]) {
				sb.append(java.util.Arrays.toString((float[]) part));
			} else if (part instanceof Object[]) {
				sb.append(java.util.Arrays.toString((Object[]) part));
			} else {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
