/*
 * Runs a JS game through JsHost and checks the host callbacks and the record of what the game
 * received: runtime start, game start and its failures, pausing and resuming audio focus and the
 * accelerometer, a single exit, the view leaving its window, and the texture view.
 */
package stubs.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.TextureView;
import android.view.View;

import com.yy.webgame.runtime.none.GLTextureViewBase;

import org.cocos2dx.lib.js.Cocos2dxHelper;
import org.cocos2dx.lib.js.UDPSocketHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;
import java.util.List;

import stubs.Window;

/** A host app runs a JS game through GameLauncher, on both game views. */
@RunWith(RobolectricTestRunner.class)
public class JsGameTest {
	private static final String STATS = Cocos2dxHelper.sGameStatisticsId;

	@Test
	public void startsTheRuntimeAndTakesScriptsOnlyInsideItsSuccess() {
		JsHost invalid = JsHost.withGame();
		invalid.conf.remove("gameUrl");
		assertEquals(Arrays.asList("onStartRuntimeFailure 2"), invalid.startRuntime().await("Failure"));
		invalid.launcher.onResume();
		invalid.launcher.onPause();
		invalid.launcher.onDestroy();

		JsHost host = JsHost.withGame();
		host.evalOnRuntimeReady = "inside()";
		host.startRuntime().await("onStartRuntimeSuccess");
		host.launcher.evalString("outside()");
		View view = host.view();
		assertEquals(Arrays.asList("init " + view.getWidth() + " " + view.getHeight(), "evalString inside()"),
				host.record().subList(0, 2));
		host.exit();
		// The runtime that init created is destroyed with it, though no game started.
		assertEquals("destroy", host.record().get(host.record().size() - 1));
		for (ShadowApplication.Wrapper receiver : shadowOf(host.activity.getApplication()).getRegisteredReceivers()) {
			assertFalse(receiver.getBroadcastReceiver() instanceof Cocos2dxHelper.BatteryLevelReceiver);
		}
	}

	@Test
	public void startsTheGameOrReportsWhyNot() {
		JsHost host = JsHost.withGame().startGame();
		host.await("onStartGameSuccess");
		assertEquals(Arrays.asList("onStartRuntimeSuccess", "onGameReady", "onStatisticEvent " + STATS + " {\"function_Id\":\"2\"} GL",
				"onStartGameSuccess"), host.calls());
		assertTrue(host.record().contains("startGame " + host.view().getWidth() + " " + host.view().getHeight() + " " + host.conf.get("gamePath")));
		host.exit();

		JsHost empty = JsHost.withGame();
		empty.conf.put("gamePath", "");
		empty.startGame();
		assertEquals("onStartGameFailure 2 Invalid config object", empty.await("Failure").get(1));
		empty.exit();

		JsHost missing = new JsHost(host.activity.getFilesDir() + "/nogame").startGame();
		missing.await("Failure");
		JsHost.settle();
		assertEquals(Arrays.asList("onStartRuntimeSuccess", "onStartGameFailure 6 game not found: " + missing.conf.get("gamePath")),
				missing.calls());
		missing.exit();
	}

	@Test
	public void pausesResumesAndEndsWhenTheViewLeavesItsWindow() {
		JsHost host = JsHost.withGame().startGame();
		host.await("onStartGameSuccess");
		int id = host.launcher.getInstanceID();
		ShadowAudioManager audio = shadowOf((AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE));
		ShadowSensorManager sensors = shadowOf((SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Cocos2dxHelper.enableAccelerometerJNI(id);
		SensorEventListener accelerometer = Cocos2dxHelper.getHelperData(id).mCocos2dxAccelerometer;
		assertTrue(sensors.hasListener(accelerometer));
		ShadowAudioManager.AudioFocusRequest focus = audio.getLastAudioFocusRequest();

		host.launcher.onPause();
		assertEquals(focus.listener, audio.getLastAbandonedAudioFocusListener());
		assertFalse(sensors.hasListener(accelerometer));
		host.launcher.onResume();
		host.launcher.onWindowFocusChanged(true);
		assertNotSame(focus, audio.getLastAudioFocusRequest());
		assertTrue(sensors.hasListener(accelerometer));
		Window.waitFor(() -> host.record().contains("resume"));
		List<String> record = host.record();
		assertEquals(Arrays.asList("pause", "resume"), record.subList(record.size() - 2, record.size()));

		host.activity.setContentView(new View(host.activity));
		assertEquals(Arrays.asList("onStatisticEvent " + STATS + " {\"function_Id\":\"6\"} GL", "onExitGameError 1"),
				host.calls().subList(4, 6));
		assertEquals("destroy", host.record().get(host.record().size() - 1));
		assertNull(Cocos2dxHelper.getHelperData(id));
	}

	@Test
	public void exitsTheGameOnce() {
		JsHost early = JsHost.withGame();
		early.conf.remove("gameUrl");
		early.startRuntime().launcher.exitGame(early);
		assertTrue(early.await("onExitGameFailure").contains("onExitGameFailure 3"));

		JsHost host = JsHost.withGame().startGame();
		host.await("onStartGameSuccess");
		final int id = host.launcher.getInstanceID();
		Cocos2dxHelper.runOnGLThread(id, () -> UDPSocketHelper.listenUDPSocket(id, 0, 7));
		host.launcher.exitGame(host);
		host.launcher.exitGame(host);
		host.await("onExitGameSuccess");
		JsHost.settle();
		assertEquals(Arrays.asList("onStatisticEvent " + STATS + " {\"function_Id\":\"6\"} GL", "onExitGameSuccess"),
				host.calls().subList(4, 6));
		assertEquals(6, host.calls().size());
		List<String> record = host.record();
		assertEquals(Arrays.asList("udpListening 7", "destroy", "udpClose 7 0"), record.subList(record.size() - 3, record.size()));
		assertNull(UDPSocketHelper.getUDPSocket(id, 7));
		assertNull(Cocos2dxHelper.getHelperData(id));
	}

	@Test
	public void runsOnTheTextureView() {
		JsHost host = JsHost.withGame();
		host.conf.put("useTextureView", true);
		host.startGame().await("onStartGameSuccess");
		assertTrue(host.view() instanceof TextureView);
		// The GL thread's window is the view's own surface texture.
		assertNotNull(((GLTextureViewBase) host.view()).onGetNativeWindow());
		assertEquals("init " + host.view().getWidth() + " " + host.view().getHeight(), host.record().get(0));
		host.launcher.onDestroy();
		assertEquals("onExitGameError 1", host.calls().get(host.calls().size() - 1));
		assertTrue(host.record().contains("destroy"));
	}
}
