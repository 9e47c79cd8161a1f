/*
 * Each test opens a HostActivity for a "js_ar" game in a temporary folder, runs the main looper
 * until host callbacks or Engine record entries appear, and then checks both; closeHost tears the
 * activity down unless a test already did so and cleared the controller.
 */
package stubs.ar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yy.webgame.ar.ARGameRenderer;

import org.cocos2dx.lib.js.Cocos2dxHelper;
import org.cocos2dx.lib.js.Cocos2dxRenderer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.Engine;
import stubs.example.HostActivity;
import stubs.Window;

/**
 * The AR engine's work through GameLauncher and ARGameRenderer as the example's host calls
 * them: the game renders on the host's own GL thread (ArHost). Then the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ARGameTest {
	private static final String INIT = "initForARGame 720 1280 0 40 720 1200 720 1280";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ActivityController<? extends HostActivity> controller;
	private HostActivity host;
	private String game;
	private int id;

	/** A host that starts its game only when told to. */
	public static class LateHost extends HostActivity {
		@Override
		public void onStartRuntimeSuccess() {
			callbacks.add("onStartRuntimeSuccess");
		}
	}

	@After
	public void closeHost() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void startsTheRuntimeAndTheGameThroughTheHostsRenderLoop() throws IOException {
		start(HostActivity.class);
		await("onStartGameSuccess");
		assertTrue(host.callbacks.indexOf("onStartRuntimeSuccess") < host.callbacks.indexOf("onStartGameSuccess"));
		assertTrue(Engine.record(id).contains("startGameForARGame 720 1280 0 40 720 1200 720 1280 " + game));
	}

	@Test
	public void touchesMessagesFrameDataAndAudioPassBetweenHostAndGame() throws IOException {
		start(HostActivity.class);
		await("onStartGameSuccess");
		touch(MotionEvent.ACTION_DOWN, 540, 900);
		host.ar.renderer.sendMessage("hello");
		host.launcher.sendMessage("score", Collections.<String, Object>singletonMap("points", 3), 1);
		ARGameRenderer.onSetFrameDataRequestTypeJNI(ARGameRenderer.FRAME_DATA_REQUEST_GESTURE);
		awaitRecord("touchesBegin 0 360.0 640.0", "arMessage hello", "sendMessage score {points=3} 1",
				"frameData 720 1280 faces 0");
		assertTrue(Engine.record(id).contains("frameData 720 1280 faces 1"));

		assertEquals(1, ARGameRenderer.onPlayAudioJNI("bgm.mp3", true));
		ARGameRenderer.onPauseAudioJNI(1);
		ARGameRenderer.onResumeAudioJNI(1);
		ARGameRenderer.onStopAudioJNI(1);
		List<String> audio = new ArrayList<>();
		for (String callback : host.callbacks.toArray(new String[0])) {
			if (callback.contains("Audio")) {
				audio.add(callback);
			}
		}
		assertEquals(Arrays.asList("onPlayAudio bgm.mp3 true", "onPauseAudio 1", "onResumeAudio 1", "onStopAudio 1"), audio);
	}

	@Test
	public void pausesResumesAndExitsWhileTheHostKeepsRendering() throws IOException {
		start(HostActivity.class);
		await("onStartGameSuccess");
		controller.pause().resume();
		awaitRecord("pause");
		assertTrue(Window.waitFor(() -> Engine.record(id).lastIndexOf("resume") > Engine.record(id).indexOf("pause")));

		host.exit();
		await("onExitGameSuccess");
		assertTrue(Engine.record(id).contains("destroy"));
		assertTrue(host.callbacks.toString().contains("{\"function_Id\":\"6\""));
		assertFalse(host.ar.isAlive());
		assertNull(ARGameRenderer.getInstance());
		assertEquals(0, ARGameRenderer.getGameLauncherID());
	}

	@Test
	public void debugOverlayShowsGameInfoAndThePreferredFpsPacesFrames() throws IOException {
		start(HostActivity.class);
		await("onStartGameSuccess");
		Cocos2dxHelper.openDebugViewJNI(id);
		Cocos2dxHelper.setJSBInvocationCountJNI(id, 42);
		Cocos2dxHelper.disableBatchGLCommandsToNativeJNI(id);
		Cocos2dxHelper.setGameInfoDebugViewTextJNI(id, 7, "level 3");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(Window.waitFor(() -> overlay().get(0).matches("FPS: \\d+")));
		List<String> labels = overlay();
		assertEquals(Arrays.asList("JSB: 42", "GL Opt: Disabled"), labels.subList(1, 3));
		// The file descriptor and thread labels refresh every 2 s.
		assertTrue(Window.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return overlay().get(3).matches("FD: \\d+, max: -?\\d+");
		}));
		assertTrue(overlay().get(4).matches("Thread: -?\\d+"));
		assertEquals("level 3", labels.get(5));

		// At 5 frames a second each frame waits about 200 ms; frames(1) first lines up on a
		// finished frame, so three more frames need at least two full gaps, 400 ms.
		Cocos2dxRenderer.setPreferredFramesPerSecondJNI(id, 5);
		frames(1);
		long start = System.nanoTime();
		frames(3);
		assertTrue((System.nanoTime() - start) / 1000000L >= 400);
		// No rate set: frames go on unpaced.
		Cocos2dxRenderer.setPreferredFramesPerSecondJNI(id, 0);
		frames(1);
		start = System.nanoTime();
		frames(3);
		assertTrue((System.nanoTime() - start) / 1000000L < 400);
		Cocos2dxRenderer.setPreferredFramesPerSecondJNI(id, 60);
	}

	@Test
	public void destroyingTheActivityMidGameEndsInExitError1() throws IOException {
		start(HostActivity.class);
		await("onStartGameSuccess");
		controller.pause().stop().destroy();
		controller = null;
		assertTrue(host.callbacks.contains("onExitGameError 1"));
		assertTrue(Engine.record(id).contains("destroy"));
		assertNull(ARGameRenderer.getInstance());
	}

	@Test
	public void aMissingGameFailsToStartWith6() {
		start(HostActivity.class, new File(folder.getRoot(), "missing").getPath());
		assertTrue(Window.waitFor(() -> host.callbacks.toString().contains("onStartGameFailure 6 ")));
		frames(2);
		assertFalse(host.callbacks.contains("onStartGameSuccess"));
	}

	@Test
	public void touchesAreMappedFromTheViewOntoTheRenderTarget() throws IOException {
		start(HostActivity.class);
		await("onStartGameSuccess");
		// The 720x1280 target fills the 1080x1800 view at scale 1.5; 40 target rows above and
		// below fall outside the view, so the safe area is (0, 40, 720, 1200).
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		// Pointer index 1 goes into the action's index bits, so the second pointer goes down while
		// the first stays at the view's corner.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0, 1080, 1800);
		touch(MotionEvent.ACTION_MOVE, 540, 900, 1080, 1800);
		touch(MotionEvent.ACTION_CANCEL, 540, 900, 1080, 1800);
		awaitRecord("touchesBegin 0 0.0 40.0", "touchesBegin 1 720.0 1240.0",
				"touchesMove [0, 1] [360.0, 720.0] [640.0, 1240.0]", "touchesCancel [0, 1] [360.0, 720.0] [640.0, 1240.0]");

		// While the edit box has the focus, a touch-down only dismisses it.
		Cocos2dxHelper.getHelperData(id).mStopHandleTouchAndKeyEvents = true;
		touch(MotionEvent.ACTION_DOWN, 540, 900);
		assertFalse(Cocos2dxHelper.getHelperData(id).mStopHandleTouchAndKeyEvents);
		touch(MotionEvent.ACTION_UP, 540, 900);
		awaitRecord("touchesEnd 0 360.0 640.0");
		assertFalse(Engine.record(id).contains("touchesBegin 0 360.0 640.0"));
	}

	@Test
	public void inputReachesTheGameOnlyOnceItRuns() throws IOException {
		start(LateHost.class);
		await("onStartRuntimeSuccess");
		awaitRecord(INIT, "asyncInitCallback");
		assertTrue(touch(MotionEvent.ACTION_DOWN, 0, 0));
		host.ar.renderer.sendMessage("early");
		frames(2);
		assertEquals(Arrays.asList(INIT, "asyncInitCallback"), Engine.record(id));

		host.startGame();
		await("onStartGameSuccess");
		touch(MotionEvent.ACTION_DOWN, 540, 900);
		awaitRecord("touchesBegin 0 360.0 640.0", "frameData 720 1280 faces 1");
		assertFalse(Engine.record(id).contains("touchesBegin 0 0.0 40.0"));
		assertFalse(Engine.record(id).contains("arMessage early"));

		host.exit();
		await("onExitGameSuccess");
		int entries = Engine.record(id).size();
		// After the exit the view still reports the touch as handled, yet neither it nor the
		// message adds an entry.
		assertTrue(host.ar.renderer.touchEvent(event(MotionEvent.ACTION_DOWN, 0, 0)));
		host.ar.renderer.sendMessage("late");
		assertEquals(entries, Engine.record(id).size());
	}

	@Test
	public void theHostEndingItsRendererBeforeTheGameReleasesTheEngine() throws IOException {
		start(LateHost.class);
		await("onStartRuntimeSuccess");
		awaitRecord(INIT);
		host.ar.quit();
		assertTrue(Engine.record(id).contains("destroy"));
		// The debug overlay opens without a renderer.
		Cocos2dxHelper.openDebugViewJNI(id);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("GL Opt: Enabled", overlay().get(2));
	}

	@Test
	public void leavingBeforeTheGameStartsEndsTheGame() throws IOException {
		start(LateHost.class);
		await("onStartRuntimeSuccess");
		awaitRecord(INIT);
		controller.pause().stop().destroy();
		controller = null;
		assertTrue(host.callbacks.contains("onExitGameError 1"));
		assertTrue(Engine.record(id).contains("destroy"));
	}

	private void start(Class<? extends HostActivity> type) throws IOException {
		start(type, folder.newFolder("game").getPath());
	}

	private void start(Class<? extends HostActivity> type, String gamePath) {
		game = gamePath;
		Intent intent = new Intent().putExtra(HostActivity.EXTRA_ENGINE, "js_ar").putExtra(HostActivity.EXTRA_GAME, game);
		controller = Robolectric.buildActivity(type, intent).setup();
		host = controller.get();
		id = ARGameRenderer.getGameLauncherID();
	}

	private void await(String callback) {
		assertTrue(callback, Window.waitFor(() -> host.callbacks.contains(callback)));
	}

	private void awaitRecord(String... entries) {
		assertTrue(Window.waitFor(() -> Engine.record(id).containsAll(Arrays.asList(entries))));
	}

	private void frames(int count) {
		int seen = host.ar.frames;
		assertTrue(Window.waitFor(() -> host.ar.frames >= seen + count));
	}

	private boolean touch(int action, float... xy) {
		return host.launcher.getGameView().dispatchTouchEvent(event(action, xy));
	}

	private static MotionEvent event(int action, float... xy) {
		// Coordinates come in x, y pairs and each pointer's id is its index; an odd last value is
		// dropped.
		int n = xy.length / 2;
		PointerProperties[] properties = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The texts of the debug overlay's labels, in order. */
	private List<String> overlay() {
		ViewGroup gameView = (ViewGroup) host.launcher.getGameView();
		// The debug panel is taken to be the game view's last child; its labels run FPS, JSB, GL
		// Opt, FD, Thread, then the game info text.
		ViewGroup panel = (ViewGroup) gameView.getChildAt(gameView.getChildCount() - 1);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < panel.getChildCount(); i++) {
			texts.add(((TextView) panel.getChildAt(i)).getText().toString());
		}
		return texts;
	}
}
