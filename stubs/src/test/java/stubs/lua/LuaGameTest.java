package stubs.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.yy.webgame.runtime.GameLauncher;
import com.yy.webgame.runtime.GameLauncherUtils;

import org.cocos2dx.lib.lua.Cocos2dxAccelerometerHelper;
import org.cocos2dx.lib.lua.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.lua.Cocos2dxHelper;
import org.cocos2dx.lib.lua.Cocos2dxLuaLauncher;
import org.cocos2dx.lib.lua.EngineData;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.Engine;
import stubs.example.HostActivity;

/** A host app runs a Lua game through GameLauncher: start, lifecycle and exit. */
@RunWith(RobolectricTestRunner.class)
public class LuaGameTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<String> results = new ArrayList<>();

	@Test
	public void startRuntimeTakesTheConfigAndReportsAnInvalidOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, Object> conf = conf();
		conf.remove("language");
		GameLauncher invalid = new GameLauncher();
		invalid.startRuntime(activity, conf, startCallback());
		shadowOf(Looper.getMainLooper()).idle();
		conf.put("language", "en");
		GameLauncher valid = new GameLauncher();
		valid.startRuntime(activity, conf, startCallback());
		assertEquals(Arrays.asList("runtime failure 2", "runtime success"), results);

		EngineData data = EngineData.getData();
		assertEquals(Arrays.asList("plane", folder.getRoot().getPath(), "en", folder.getRoot().getPath()),
				Arrays.asList(data.getGameName(), data.getGamePath(), data.getLanguage(), data.getSharedWritableDir()));
		assertSame(Cocos2dxLuaLauncher.getLauncher().gameContainer, valid.getGameView());
		valid.exitGame(exitCallback());
	}

	@Test
	public void startGameRunsTheEngineOnTheGameViewsGLThread() {
		ActivityController<HostActivity> controller = LuaHost.start(folder.getRoot().getPath(), true);
		HostActivity host = controller.get();
		assertEquals("onStartRuntimeSuccess", host.callbacks.get(0));
		assertTrue(host.callbacks.get(1).contains("{\"function_Id\":\"2\""));
		assertEquals("onStartGameSuccess", host.callbacks.get(2));
		assertTrue(Cocos2dxLuaLauncher.isEngineState(Cocos2dxLuaLauncher.ES_RUNNING));
		View view = host.launcher.getSurfaceView();
		assertSame(host.launcher.getGameView(), view.getParent());
		assertTrue(view.isAttachedToWindow());
		assertEquals("surfaceChanged 1280 720", Engine.record(Engine.LUA_GAME).get(Engine.record(Engine.LUA_GAME).size() - 1));
		assertTrue(LuaHost.has(Engine.record(Engine.LUA_GAME), "init "));
		LuaHost.exit(controller);
	}

	@Test
	public void aMissingGameFailsWithTheEnginesInitCode() {
		ActivityController<HostActivity> controller = LuaHost.start(new File(folder.getRoot(), "absent.pkg").getPath(), true);
		assertEquals("onStartGameFailure 14 pkg file not exist.", controller.get().callbacks.get(1));
		assertTrue(Cocos2dxLuaLauncher.isEngineState(Cocos2dxLuaLauncher.ES_RUNTIME_INITED));
		LuaHost.exit(controller);
	}

	@Test
	public void initCodesMapToTheirMessages() {
		String[] messages = {"Can not open pkg file.", "Load main.lua error.", "FileUtil init error.", "pkg file not exist.",
				"Data is wrong in pkg file.", "Null lz4EntryUtils."};
		for (int code = 11; code <= 16; code++) {
			assertEquals(messages[code - 11], Cocos2dxLuaLauncher.getInitErrorString(code));
		}
		assertEquals("Init lua game unknownError:7", Cocos2dxLuaLauncher.getInitErrorString(7));
	}

	@Test
	public void pauseResumeAndFocusReachTheEngineOnlyWhileItIsActive() {
		ActivityController<HostActivity> controller = LuaHost.start(folder.getRoot().getPath(), false);
		HostActivity host = controller.get();
		ShadowAudioManager audio = shadowOf((AudioManager) host.getSystemService(Context.AUDIO_SERVICE));
		ShadowSensorManager sensors = shadowOf((SensorManager) host.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		controller.pause().resume();
		assertNull(audio.getLastAudioFocusRequest());

		LuaHost.createSurface(host);
		Cocos2dxAccelerometerHelper.enableAccelerometer();
		controller.pause();
		assertFalse(sensors.hasListener(Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer));
		assertNotNull(audio.getLastAbandonedAudioFocusListener());
		controller.resume();
		assertTrue(sensors.hasListener(Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer));
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
		audio.getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		LuaHost.received("audioFocus 1");
		List<String> record = Engine.record(Engine.LUA_GAME);
		assertEquals(Arrays.asList("pause", "resume"), record.subList(record.indexOf("pause"), record.indexOf("pause") + 2));

		// The host's onDestroy, with the GL thread still running: a normal exit, the engine cleared.
		controller.get().launcher.onDestroy();
		LuaHost.waitFor(LuaHost::cleared);
		assertTrue(Engine.record(Engine.LUA_GAME).contains("clear"));
		controller.pause().stop().destroy();
	}

	@Test
	public void theGameViewLeavingItsWindowAfterTheGLThreadEndsInExitError1() throws Exception {
		ActivityController<HostActivity> controller = LuaHost.start(folder.getRoot().getPath(), true);
		final Object viewManager = ReflectionHelpers.getField(Cocos2dxGLSurfaceView.getInstance(), "viewManager");
		final CountDownLatch held = new CountDownLatch(1);
		// Holds the GL thread until it is asked to exit, so that it ends before the engine's clear runs.
		Cocos2dxHelper.runOnGLThread(() -> {
			held.countDown();
			for (int i = 0; i < 1000 && !exitRequested(viewManager); i++) {
				sleep(10);
			}
		});
		assertTrue(held.await(10, TimeUnit.SECONDS));
		View gameView = controller.get().launcher.getGameView();
		((ViewGroup) gameView.getParent()).removeView(gameView);
		LuaHost.waitFor(controller.get(), "onExitGame");
		assertEquals("onExitGameError 1", controller.get().callbacks.get(controller.get().callbacks.size() - 1));
		assertTrue(LuaHost.cleared());
		assertEquals(1, Engine.record(Engine.LUA_GAME).stream().filter("clear"::equals).count());
		controller.pause().stop().destroy();
	}

	@Test
	public void exitGameClearsTheEngineAndASecondExitIsTurnedAway() {
		final List<String> threads = new ArrayList<>();
		GameLauncher.setLogger(new GameLauncher.ILogger() {
			@Override
			public void onLogMessage(int level, String tag, String msg) {
				if (msg.startsWith("cleanEngine native clear start") || msg.startsWith("clearAfterNative UI begin")) {
					threads.add(msg + (Thread.currentThread() == Looper.getMainLooper().getThread() ? ": main" : ": GL"));
				}
			}

			@Override
			public void onLogMessage(int level, String tag, String msg, Throwable tr) {
			}
		});
		try {
			ActivityController<HostActivity> controller = LuaHost.start(folder.getRoot().getPath(), true);
			HostActivity host = controller.get();
			host.exit();
			host.exit();
			LuaHost.waitFor(host, "onExitGame");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(Arrays.asList("onExitGameSuccess"), host.callbacks.subList(4, host.callbacks.size()));
			assertEquals(Arrays.asList("cleanEngine native clear start: GL", "clearAfterNative UI begin: main"), threads);
			assertTrue(LuaHost.cleared());
			assertNull(Cocos2dxLuaLauncher.mLuaLauncher);
			assertNull(Cocos2dxHelper.getActivity());
			assertNull(Cocos2dxGLSurfaceView.getInstance());
			assertNull(EngineData.getData());
			controller.pause().stop().destroy();
		} finally {
			GameLauncher.setLogger(null);
		}
	}

	@Test
	public void exitGameBeforeStartGameEndsTheRuntime() {
		Engine.reset();
		GameLauncher launcher = new GameLauncher();
		launcher.startRuntime(Robolectric.buildActivity(Activity.class).setup().get(), conf(), startCallback());
		launcher.exitGame(exitCallback());
		assertEquals(Arrays.asList("runtime success", "exit success"), results);
		assertTrue(LuaHost.cleared());
		assertNull(Cocos2dxLuaLauncher.mLuaLauncher);
		assertTrue(Engine.record(Engine.LUA_GAME).isEmpty());
	}

	private HashMap<String, Object> conf() {
		String dir = folder.getRoot().getPath();
		return GameLauncherUtils.createGameConf("luaEngine", "plane", dir, "", "en", false, false, 3, dir, false, false,
				false, false, false, false);
	}

	private GameLauncher.IStartRuntimeCallback startCallback() {
		return new GameLauncher.IStartRuntimeCallback() {
			@Override
			public void onStartRuntimeSuccess() {
				results.add("runtime success");
			}

			@Override
			public void onStartRuntimeFailure(int code, String message) {
				results.add("runtime failure " + code);
			}
		};
	}

	private GameLauncher.IExitGameCallback exitCallback() {
		return new GameLauncher.IExitGameCallback() {
			@Override
			public void onExitGameSuccess() {
				results.add("exit success");
			}

			@Override
			public void onExitGameFailure(int code, String message) {
				results.add("exit failure " + code);
			}
		};
	}

	private static boolean exitRequested(Object viewManager) {
		synchronized (viewManager) {
			return ReflectionHelpers.getField(Thread.currentThread(), "exitRequested");
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
