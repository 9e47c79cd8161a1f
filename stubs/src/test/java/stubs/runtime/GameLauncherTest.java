package stubs.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.yy.webgame.runtime.GameLauncher;
import com.yy.webgame.runtime.GameLauncherUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.Engine;

/** The runtime's own work, through GameLauncher as a host app calls it. */
@RunWith(RobolectricTestRunner.class)
public class GameLauncherTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<String> results = new ArrayList<>();

	@Test
	public void loadsTheRuntimeOnceAndReportsItsVersion() {
		GameLauncher.runtimeLoaded = false;
		assertTrue(GameLauncher.loadRuntimeSo());
		assertTrue(GameLauncher.runtimeLoaded);
		assertTrue(GameLauncher.loadRuntimeSo());

		GameLauncher.runtimeVersion = "";
		assertEquals(Engine.VERSION, GameLauncher.getVersion());
		GameLauncher.runtimeVersion = "cached";
		assertEquals("cached", GameLauncher.getVersion());
	}

	@Test
	public void readsAGamePackage() throws Exception {
		File pkg = folder.newFile("game.pkg");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg))) {
			zip.putNextEntry(new ZipEntry("main.lua"));
			zip.write("print('hi')".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("res/logo.bin"));
			zip.write(new byte[] {0, 1, 2, (byte) 255});
		}
		String path = pkg.getPath();

		assertEquals("print('hi')", GameLauncher.readFileTextInPKG(path, "main.lua"));
		assertArrayEquals(new byte[] {0, 1, 2, (byte) 255}, GameLauncher.readFileBinaryInPKG(path, "res/logo.bin"));
		assertEquals(Arrays.asList("main.lua", "res/logo.bin"), Arrays.asList(GameLauncher.getFileListInPKG(path)));
		assertNull(GameLauncher.readFileTextInPKG(path, "missing.lua"));

		GameLauncher launcher = new GameLauncher();
		long handle = launcher._openPKG(path);
		assertNotEquals(0, handle);
		assertTrue(launcher.isFileExistInPKG(handle, "main.lua"));
		assertFalse(launcher.isFileExistInPKG(handle, "missing.lua"));
		launcher._closePKG(handle);
		assertFalse(launcher.isFileExistInPKG(handle, "main.lua"));
	}

	@Test
	public void aFileThatIsNoPackageReadsAsNull() throws Exception {
		File notZip = folder.newFile("broken.pkg");
		Files.write(notZip.toPath(), "not a package".getBytes(StandardCharsets.UTF_8));
		String path = notZip.getPath();

		assertNull(GameLauncher.readFileTextInPKG(path, "main.lua"));
		assertNull(GameLauncher.readFileBinaryInPKG(path, "main.lua"));
		assertNull(GameLauncher.getFileListInPKG(path));
		GameLauncher launcher = new GameLauncher();
		assertEquals(0, launcher._openPKG(new File(folder.getRoot(), "absent.pkg").getPath()));
		launcher._closePKG(0);
	}

	@Test
	public void scriptVmIsCreatedAndDestroyed() {
		GameLauncher.initScriptVM(null);
		assertTrue(Engine.scriptVM);
		GameLauncher.destroyScriptVM();
		assertFalse(Engine.scriptVM);
	}

	@Test
	public void logLinesGoToTheHostLoggerWhenOneIsSet() {
		final List<String> lines = new ArrayList<>();
		GameLauncher.setLogger(new GameLauncher.ILogger() {
			@Override
			public void onLogMessage(int level, String tag, String msg) {
				lines.add(level + " " + tag + " " + msg);
			}

			@Override
			public void onLogMessage(int level, String tag, String msg, Throwable tr) {
				lines.add(level + " " + tag + " " + msg + " " + tr.getMessage());
			}
		});
		try {
			org.cocos2dx.lib.Log.logMessage(android.util.Log.WARN, "game", "low memory");
			org.cocos2dx.lib.Log.logMessage(android.util.Log.ERROR, "game", "crashed", new RuntimeException("boom"));
			assertEquals(Arrays.asList("5 game low memory", "6 game crashed boom"), lines);
		} finally {
			GameLauncher.setLogger(null);
		}
		ShadowLog.clear();
		org.cocos2dx.lib.Log.logMessage(android.util.Log.INFO, "game", "to logcat");
		assertEquals("to logcat", ShadowLog.getLogsForTag("game").get(0).msg);
		assertEquals(2, lines.size());
	}

	@Test
	public void startRuntimeRefusesANullActivityAndAnUnknownEngine() {
		Activity activity = activity();
		new GameLauncher().startRuntime(null, conf("jsEngine"), startCallback("null activity"));
		new GameLauncher().startRuntime(activity, conf("flashEngine"), startCallback("unknown engine"));
		assertTrue(results.isEmpty());
		idle();
		assertEquals(Arrays.asList("null activity: failure 1", "unknown engine: failure 7"), results);
	}

	@Test
	public void refusesCallsOutOfOrderAndAfterExit() {
		GameLauncher launcher = new GameLauncher();
		Activity activity = activity();
		launcher.startGame(activity, conf("luaEngine"), null);
		assertNull(launcher.getGameView());

		launcher.addGameResource("res.zip", new GameLauncher.IAddGameResourceCallback() {
			@Override
			public void onAddGameResourceSuccess(String resPath) {
				results.add("resource ok");
			}

			@Override
			public void onAddGameResourceFailure(String resPath, int errorCode, String error) {
				results.add("resource failure " + errorCode);
			}
		});
		assertTrue(results.isEmpty());
		idle();
		assertEquals(Arrays.asList("resource failure 5"), results);

		launcher.exitGame(exitCallback("exit"));
		launcher.exitGame(exitCallback("second exit"));
		assertEquals("exit: failure 5", results.get(1));
		assertEquals(2, results.size());

		launcher.startRuntime(activity, conf("luaEngine"), startCallback("after exit"));
		idle();
		assertEquals(2, results.size());
		assertNull(launcher.getGameView());
	}

	@Test
	public void secondStartRuntimeOnALiveInstanceIsRejected() {
		GameLauncher launcher = new GameLauncher();
		Activity activity = activity();
		// Without auto-loading, startRuntime leaves loading the library to the host.
		GameLauncher.runtimeLoaded = false;
		GameLauncher.setAutoLoadRuntimeSo(false);
		try {
			launcher.startRuntime(activity, conf("luaEngine"), startCallback("first"));
		} finally {
			GameLauncher.setAutoLoadRuntimeSo(true);
		}
		assertFalse(GameLauncher.runtimeLoaded);
		launcher.startRuntime(activity, conf("luaEngine"), startCallback("second"));
		idle();
		assertEquals(Arrays.asList("first: success"), results);
		launcher.exitGame(exitCallback("exit"));
		idle();
		assertEquals("exit: success", results.get(1));
	}

	@Test
	public void createGameConfBuildsTheHostConfig() {
		Map<String, Object> withList = GameLauncherUtils.createGameConf("luaEngine", "plane", "/games/plane.pkg", "url",
				"en", false, true, 3, "/shared", true, false, false, false, false, false);
		assertArrayEquals(new String[] {"/games/plane.pkg"}, (String[]) withList.get("pkgList"));
		assertEquals(Boolean.FALSE, withList.get("fixLuaWebSocket"));
		assertEquals(3, withList.get("logLevel"));

		Map<String, Object> withoutList = GameLauncherUtils.createGameConf("jsEngine", "plane", "/games/plane", "url",
				"en", false, false, 3, "/shared", false, false, false, false, false, false);
		assertFalse(withoutList.containsKey("pkgList"));
		assertEquals(Boolean.TRUE, withoutList.get("fixLuaWebSocket"));
	}

	private Map<String, Object> conf(String engineType) {
		return GameLauncherUtils.createGameConf(engineType, "plane", folder.getRoot().getPath(),
				"", "en", false, false, 3, folder.getRoot().getPath(), false, false, false, false, false, false);
	}

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private GameLauncher.IStartRuntimeCallback startCallback(final String name) {
		return new GameLauncher.IStartRuntimeCallback() {
			@Override
			public void onStartRuntimeSuccess() {
				results.add(name + ": success");
			}

			@Override
			public void onStartRuntimeFailure(int code, String message) {
				results.add(name + ": failure " + code);
			}
		};
	}

	private GameLauncher.IExitGameCallback exitCallback(final String name) {
		return new GameLauncher.IExitGameCallback() {
			@Override
			public void onExitGameSuccess() {
				results.add(name + ": success");
			}

			@Override
			public void onExitGameFailure(int code, String message) {
				results.add(name + ": failure " + code);
			}
		};
	}
}
