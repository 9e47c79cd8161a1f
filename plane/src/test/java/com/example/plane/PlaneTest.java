/*
 * Robolectric tests that launch FirstTest through FirstTestRun's start and finish helpers, using a
 * temporary folder as the game path. The stub Engine keeps one static record of calls, which is
 * reset before each test and read to check what reached the engine. Each test starts the Activity,
 * asserts on engine state, view placement, IME focus, EGL sizes, lifecycle order or stored
 * preferences, and then finishes it, so the engine is cleared before the next test runs.
 */
package com.example.plane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.cocos2dx.lib.lua.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.lua.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import stubs.Engine;
import stubs.Window;

/** FirstTest's start and its stored data, launched as Android launches the Activity. */
@RunWith(RobolectricTestRunner.class)
public class PlaneTest {
	/**
	 * Each test gets a fresh directory. Its root serves as the game path, and a child that is
	 * never created serves as a missing game.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void newRecord() {
		// The record is static, so without this reset a previous test's entries, such as "pause",
		// would make contains checks pass or fail wrongly.
		Engine.reset();
	}

	@Test
	public void firstTestRunsTheLuaGameInItsOwnViewAndForwardsItsLifecycle() {
		ActivityController<FirstTest> controller = FirstTestRun.start(folder.getRoot().getPath());
		assertEquals("ES_RUNNING", FirstTestRun.engineState());
		Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		// The GL view is nested inside the first child of the content frame, the view passed to
		// setContentView, not directly inside the frame.
		assertSame(content.getChildAt(0), view.getParent());
		assertTrue(view.isAttachedToWindow());
		// The engine's IME takes the focus into the view's own edit text and gives it back.
		Cocos2dxGLSurfaceView.openIMEKeyboard();
		assertTrue(view.getCocos2dxEditText().hasFocus());
		Cocos2dxGLSurfaceView.closeIMEKeyboard();
		assertTrue(view.hasFocus());
		// Red 5, green 6, blue 5, alpha 0, depth 16, stencil 8, read back from the view's config
		// chooser.
		assertArrayEquals(new int[] {5, 6, 5, 0, 16, 8}, FirstTestRun.configBits(view));
		assertTrue(Engine.record(Engine.LUA_GAME).contains("setContext com.example.plane.FirstTest"));

		// The engine gets pause and resume on its own thread, so the test waits for "resume"
		// before reading the record.
		controller.pause().resume();
		assertTrue(Window.waitFor(() -> Engine.record(Engine.LUA_GAME).contains("resume")));
		List<String> record = Engine.record(Engine.LUA_GAME);
		assertTrue(record.indexOf("pause") < record.indexOf("resume"));

		// finish waits for ES_CLEARED, so "clear" is already recorded when it returns.
		FirstTestRun.finish(controller);
		assertTrue(Engine.record(Engine.LUA_GAME).contains("clear"));
	}

	@Test
	public void aMissingGameEndsInTheInitFailurePath() {
		// start still returns here, because the engine records its first size change even when the
		// game is missing.
		ActivityController<FirstTest> controller = FirstTestRun.start(new File(folder.getRoot(), "missing").getPath());
		// The engine answered 14, so it never runs: the Activity's pause does not reach it.
		assertEquals("ES_RUNTIME_INITED", FirstTestRun.engineState());
		controller.pause();
		FirstTestRun.finish(controller);
		assertFalse(Engine.record(Engine.LUA_GAME).contains("pause"));
	}

	@Test
	public void eachLaunchAppendsToTheDataTheLuaGameReads() {
		String game = folder.getRoot().getPath();
		// The first launch is fully finished before the second starts, so the second reads what
		// the first stored.
		FirstTestRun.finish(FirstTestRun.start(game));
		ActivityController<FirstTest> controller = FirstTestRun.start(game);
		// After two launches the stored text is one value repeated twice, one copy per launch.
		assertEquals("YmF6aW5nYWFhYQ==YmF6aW5nYWFhYQ==", FirstTestRun.data(controller.get(), "flag"));
		// Cocos2dxHelper reads the engine's own preference file, where DATA also holds one
		// repeated value per launch.
		assertEquals("MGN0MGN0", Cocos2dxHelper.getStringForKey("DATA", ""));
		FirstTestRun.finish(controller);
	}
}
