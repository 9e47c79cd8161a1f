package stubs.js;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Surface;
import android.view.WindowManager;

import com.yy.webgame.runtime.none.PatternVibrator;

import org.cocos2dx.lib.js.Cocos2dxHelper;
import org.cocos2dx.lib.js.Cocos2dxHelperData;
import org.cocos2dx.lib.js.Cocos2dxLocalStorage;
import org.cocos2dx.lib.js.Cocos2dxRenderer;
import org.cocos2dx.lib.js.UDPSocketHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Window;

/** Services the JS engine calls, each from the *JNI entry point the engine calls, with a game running. */
@RunWith(RobolectricTestRunner.class)
public class JsServicesTest {

	/** Waits until the local storage's operation thread has run what was queued before. */
	private static void drainStorage() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Cocos2dxLocalStorage.operationThread.enqueue(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void localStorageKeepsTheGamesItemsInItsDatabase() throws Exception {
		JsHost host = JsHost.started();
		int id = host.launcher.getInstanceID();
		Cocos2dxLocalStorage.setItemJNI(id, "a", "1");
		Cocos2dxLocalStorage.setItemJNI(id, "b", "2");
		Cocos2dxLocalStorage.setItemJNI(id, "a", "3");
		Cocos2dxLocalStorage.removeItemJNI(id, "b");
		Cocos2dxLocalStorage.setItemJNI(id, "c'); DROP TABLE data; --", "4");
		drainStorage();
		assertEquals("3", Cocos2dxLocalStorage.getItemJNI(id, "a"));
		assertNull(Cocos2dxLocalStorage.getItemJNI(id, "b"));
		assertEquals(2, Cocos2dxLocalStorage.getLengthJNI(id));
		assertEquals("a", Cocos2dxLocalStorage.getKeyJNI(id, 0));
		assertEquals("{\"a\":\"3\",\"c'); DROP TABLE data; --\":\"4\"}", Cocos2dxLocalStorage.getAllDataJNI(id));
		assertTrue(new File(host.conf.get("gameWritablePath") + "jsb.sqlite").exists());
		Cocos2dxLocalStorage.clearJNI(id);
		drainStorage();
		assertEquals(0, Cocos2dxLocalStorage.getLengthJNI(id));
		Cocos2dxLocalStorage.destroyJNI(id);
		drainStorage();
		Cocos2dxHelperData data = Cocos2dxHelper.getHelperData(id);
		assertNull(data.mDatabase);

		// A reader holding the lock sees no database until init has finished it.
		synchronized (Cocos2dxLocalStorage.LOCK) {
			Cocos2dxLocalStorage.initJNI(id, "jsb.sqlite", "data");
			Thread.sleep(200);
			assertNull(data.mDatabase);
		}
		drainStorage();
		assertTrue(data.mDatabase != null);

		// A game the runtime does not know: each call only logs.
		assertFalse(Cocos2dxLocalStorage.initJNI(-1, "jsb.sqlite", "data"));
		Cocos2dxLocalStorage.setItemJNI(-1, "a", "1");
		Cocos2dxLocalStorage.removeItemJNI(-1, "a");
		Cocos2dxLocalStorage.clearJNI(-1);
		Cocos2dxLocalStorage.destroyJNI(-1);
		assertNull(Cocos2dxLocalStorage.getItemJNI(-1, "a"));
		host.exit();
	}

	@Test
	public void storageWorkRunsOnItsOwnThreadOrInlineAndRenderingWaitsForIt() throws Exception {
		// While the operation thread is busy the game's storage cannot open, and nothing is drawn.
		CountDownLatch hold = new CountDownLatch(1);
		Cocos2dxLocalStorage.ensureThreadStarted();
		Cocos2dxLocalStorage.operationThread.enqueue(JsHost.waitingFor(hold));
		JsHost host = JsHost.withGame().startGame();
		int id = host.launcher.getInstanceID();
		Cocos2dxLocalStorage.setItemJNI(id, "k", "v");
		JsHost.settle();
		assertNull(Cocos2dxLocalStorage.getItemJNI(id, "k"));
		assertFalse(host.has("onStartGameSuccess"));
		hold.countDown();
		host.await("onStartGameSuccess");
		drainStorage();
		assertEquals("v", Cocos2dxLocalStorage.getItemJNI(id, "k"));
		host.exit();

		JsHost inline = JsHost.withGame();
		inline.conf.put("localStorageInSubThread", false);
		inline.startGame().await("onStartGameSuccess");
		Cocos2dxLocalStorage.setItemJNI(inline.launcher.getInstanceID(), "k", "w");
		assertEquals("w", Cocos2dxLocalStorage.getItemJNI(inline.launcher.getInstanceID(), "k"));
		inline.exit();
	}

	@Test
	public void udpSocketsTalkOnLoopbackAndTellTheEngineOnItsThread() {
		JsHost host = JsHost.started();
		int id = host.launcher.getInstanceID();
		int seen = host.record().size();
		int portA = UDPSocketHelper.listenUDPSocket(id, 0, 1);
		int portB = UDPSocketHelper.listenUDPSocket(id, 0, 2);
		assertTrue(portA > 0 && portB > 0);
		CountDownLatch hold = host.holdEngineThread();
		Window.waitFor(() -> host.record().size() == seen + 2);
		UDPSocketHelper.sendString(id, "127.0.0.1", portB, "hi", 1);
		UDPSocketHelper.sendBytes(id, "127.0.0.1", portA, "yo".getBytes(StandardCharsets.UTF_8), 2);
		JsHost.settle();
		assertEquals(seen + 2, host.record().size());
		hold.countDown();
		Window.waitFor(() -> host.record().containsAll(Arrays.asList("udpMessage hi 2", "udpMessage yo 1")));
		UDPSocketHelper.closeUDPSocket(id, 1);
		UDPSocketHelper.closeUDPSocket(id, 2);
		Window.waitFor(() -> host.record().contains("udpClose 2 0"));
		List<String> record = host.record();
		assertEquals(Arrays.asList("udpListening 1", "udpListening 2"), record.subList(seen, seen + 2));
		assertTrue(record.subList(seen + 2, seen + 4).containsAll(Arrays.asList("udpMessage hi 2", "udpMessage yo 1")));
		assertEquals(Arrays.asList("udpClose 1 0", "udpClose 2 0"), record.subList(seen + 4, record.size()));
		host.exit();
	}

	@Test
	public void decodesAacToPcmWithTheDevicesCodec() {
		JsHost host = JsHost.started();
		byte[] aac = {1, 2, 3, 4, 5};
		// The device: an extractor that finds one stereo 44.1 kHz AAC track in the file, and an
		// AAC decoder that makes each coded byte a 16-bit sample.
		MediaFormat track = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
		track.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[] {0x12, 0x10}));
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(host.activity.getCacheDir().getAbsolutePath() + "/aactmp.m4a"),
				track, aac);
		ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(64, 128, (in, out) -> {
			while (in.hasRemaining()) {
				out.put((byte) 0).put(in.get());
			}
		}));
		int[] info = new int[2];
		byte[] pcm = Cocos2dxHelper.decodeAACToPCMJNI(host.launcher.getInstanceID(), aac, info);
		assertArrayEquals(new int[] {44100, 2}, info);
		assertArrayEquals(new byte[] {0, 1, 0, 2, 0, 3, 0, 4, 0, 5}, pcm);
		host.exit();
	}

	@Test
	public void vibratesInItsThreadOrDirectlyUntilTheGameEnds() throws Exception {
		JsHost host = JsHost.started();
		int id = host.launcher.getInstanceID();
		ShadowVibrator vibrator = shadowOf((Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE));
		Cocos2dxHelper.vibrateWithPatternJNI(id, new int[] {200, 100, 300}, -1);
		Window.waitFor(() -> vibrator.getPattern() != null);
		assertArrayEquals(new long[] {0, 200, 100, 300}, vibrator.getPattern());
		PatternVibrator worker = (PatternVibrator) Cocos2dxHelper.getHelperData(id).mVibratorInterfaceThread;
		assertTrue(worker.isAlive());

		Cocos2dxHelper.setVibratorInThreadJNI(id, false);
		Cocos2dxHelper.vibrateWithPatternJNI(id, new int[] {50, 60, 70}, -1);
		assertArrayEquals(new long[] {0, 50, 60, 70}, vibrator.getPattern());
		Cocos2dxHelper.vibrateWithPatternJNI(id, new int[] {80, 90, 10}, 0);
		assertArrayEquals(new long[] {0, 50, 60, 70}, vibrator.getPattern());

		host.exit();
		assertTrue(vibrator.isCancelled());
		worker.join(10000);
		assertFalse(worker.isAlive());
	}

	@Test
	public void deviceMotionComesFromTheSensorsWhileEnabled() {
		JsHost host = JsHost.started();
		int id = host.launcher.getInstanceID();
		ShadowSensorManager sensors = shadowOf((SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE));
		Sensor linear = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		sensors.addSensor(linear);
		sensors.addSensor(gravity);
		sensors.addSensor(gyroscope);
		Cocos2dxHelper.enableAccelerometerJNI(id);
		Cocos2dxHelper.setAccelerometerIntervalJNI(id, 0.05f);
		Cocos2dxHelperData data = Cocos2dxHelper.getHelperData(id);
		assertEquals(50000, data.mCocos2dxAccelerometer.samplingPeriodUs);
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(linear, new float[] {1, 2, 3}).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {4, 5, 6}).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[] {(float) Math.PI, 0, (float) -Math.PI / 2}).build());
		assertArrayEquals(new float[] {1, 2, 3, 4, 5, 6, 180, 0, -90}, Cocos2dxHelper.getDeviceMotionValueJNI(id), 0.001f);

		Cocos2dxHelper.disableAccelerometerJNI(id);
		host.launcher.onPause();
		host.launcher.onResume();
		assertFalse(sensors.hasListener(data.mCocos2dxAccelerometer));
		host.exit();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void deviceFactsComeFromTheDevice() {
		ShadowBuild.setModel("Pixel 9");
		ShadowBuild.setVersionRelease("15");
		JsHost host = JsHost.started();
		int id = host.launcher.getInstanceID();
		host.activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.57f, Cocos2dxHelper.getBatteryLevelJNI(id), 0.001f);

		ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, Cocos2dxHelper.getNetworkTypeJNI(id));
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, Cocos2dxHelper.getNetworkTypeJNI(id));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(0, Cocos2dxHelper.getNetworkTypeJNI(id));

		assertEquals(320, Cocos2dxHelper.getDPIJNI(id));
		shadowOf(((WindowManager) host.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
				.setRotation(Surface.ROTATION_90);
		assertEquals(Surface.ROTATION_90, Cocos2dxHelper.getDeviceRotationJNI(id));
		Cocos2dxHelper.setKeepScreenOnJNI(id, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.view().getKeepScreenOn());
		Cocos2dxRenderer.setPreferredFramesPerSecondJNI(id, 30);
		assertEquals(33333333L, Cocos2dxRenderer.sCocos2dxRendererMap.get(id).get().frameIntervalNanos);

		assertEquals(host.conf.get("gameWritablePath"), Cocos2dxHelper.getCocos2dxWritablePathJNI(id));
		assertEquals(Locale.getDefault().getLanguage(), Cocos2dxHelper.getCurrentLanguageJNI());
		assertEquals("Pixel 9", Cocos2dxHelper.getDeviceModelJNI());
		assertEquals(35, Cocos2dxHelper.getSDKVersionJNI());
		assertEquals("15", Cocos2dxHelper.getSystemVersionJNI());
		host.exit();
	}

	@Test
	public void batteryLevelIsClampedAndProcCountsAreParsed() throws Exception {
		Cocos2dxHelper.BatteryLevelReceiver receiver = new Cocos2dxHelper.BatteryLevelReceiver();
		float[] levels = new float[3];
		int[] rawLevels = {150, -5, 75};
		for (int i = 0; i < 3; i++) {
			receiver.updateBatteryLevel(new Intent().putExtra(BatteryManager.EXTRA_LEVEL, rawLevels[i]).putExtra(BatteryManager.EXTRA_SCALE, 100));
			levels[i] = Cocos2dxHelper.getBatteryLevelJNI(0);
		}
		Cocos2dxHelper.sBatteryLevel = 1.0f;
		assertArrayEquals(new float[] {1.0f, 0.0f, 0.75f}, levels, 0.001f);

		// This JVM's own /proc entries.
		Cocos2dxHelper.sPid = (int) ProcessHandle.current().pid();
		try {
			String limits = new String(Files.readAllBytes(Paths.get("/proc/self/limits")));
			Matcher soft = Pattern.compile("Max open files\\s+(\\d+)").matcher(limits);
			assertEquals(soft.find() ? Integer.parseInt(soft.group(1)) : -1, Cocos2dxHelper.getMaxFileDescriptorCount());
			assertTrue(Cocos2dxHelper.getOpenFileDescriptorCount() > 2);
			assertTrue(Cocos2dxHelper.getUsedThreadCount() > 1);
		} finally {
			Cocos2dxHelper.sPid = -1;
			Cocos2dxHelper.sMaxFileDescriptorCount = -1;
		}
	}
}
