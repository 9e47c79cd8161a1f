package stubs.example;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import stubs.Engine;
import stubs.Window;

/**
 * Starts the runtime's example in Robolectric, the host: -Dengine=luaEngine|jsEngine|js_ar -Dgame=PATH
 * [-DtextureView=true]. It plays the window's part (an AR game has no surface of the runtime's: the
 * host renders it on its own GL thread, ArHost), waits for the game, exits it, and prints the host's
 * callbacks and the engine stand-in's record.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() {
		Intent intent = new Intent()
				.putExtra(HostActivity.EXTRA_ENGINE, System.getProperty("engine", "luaEngine"))
				.putExtra(HostActivity.EXTRA_GAME, System.getProperty("game", ""))
				.putExtra(HostActivity.EXTRA_TEXTURE_VIEW, Boolean.getBoolean("textureView"));
		ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, intent).setup();
		final HostActivity host = controller.get();
		if (host.launcher.getGameView() != null && host.launcher.getSurfaceView() != null) {
			Window.createSurface(host.launcher.getSurfaceView(), 1280, 720);
		}
		Window.waitFor(() -> has(host.callbacks, "onStartGameSuccess") || has(host.callbacks, "Failure"));
		host.exit();
		Window.waitFor(() -> has(host.callbacks, "onExitGame"));
		controller.pause().stop().destroy();

		System.out.println("engine record:");
		for (Map.Entry<Integer, List<String>> game : Engine.records().entrySet()) {
			List<String> entries = game.getValue();
			for (int i = 0; i < entries.size(); ) {
				// An entry the game receives every frame (AR frame data) is printed once, with its count.
				int n = 1;
				while (i + n < entries.size() && entries.get(i + n).equals(entries.get(i))) {
					n++;
				}
				System.out.println("  game " + game.getKey() + ": " + entries.get(i) + (n > 1 ? " (x" + n + ")" : ""));
				i += n;
			}
		}
	}

	private static boolean has(List<String> callbacks, String text) {
		synchronized (callbacks) {
			for (String callback : callbacks) {
				if (callback.contains(text)) {
					return true;
				}
			}
		}
		return false;
	}
}
