package stubs.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;

import org.cocos2dx.lib.lua.AndroidHelper;
import org.cocos2dx.lib.lua.AudioHelper;
import org.cocos2dx.lib.lua.Cocos2dxAccelerometerHelper;
import org.cocos2dx.lib.lua.Cocos2dxBitmap;
import org.cocos2dx.lib.lua.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.lua.Cocos2dxHelper;
import org.cocos2dx.lib.lua.Cocos2dxTypefaces;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubs.example.HostActivity;

/** The device services a Lua game calls. */
@RunWith(RobolectricTestRunner.class)
public class LuaDeviceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void musicAndEffectsPlayOverMediaPlayerAndSoundPool() throws Exception {
		ActivityController<HostActivity> controller = LuaHost.start(folder.getRoot().getPath(), true);
		String song = folder.newFile("song.mp3").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1000, 0));
		AudioHelper.preloadBackgroundMusic(song);
		AudioHelper.playBackgroundMusic(song, true);
		AudioHelper.pauseBackgroundMusic();
		AudioHelper.onEnterBackground();
		AudioHelper.onEnterForeground();
		// The game's own pause outlasts the trip to the background.
		assertFalse(AudioHelper.isBackgroundMusicPlaying());
		AudioHelper.resumeBackgroundMusic();
		AudioHelper.onEnterBackground();
		assertFalse(AudioHelper.isBackgroundMusicPlaying());
		AudioHelper.onEnterForeground();
		assertTrue(AudioHelper.isBackgroundMusicPlaying());
		AudioHelper.setBackgroundMusicVolume(1.5f);
		AudioHelper.setAudioFocus(false);
		MediaPlayer player = ReflectionHelpers.getField(AudioHelper.sCocos2dMusic, "mBackgroundMediaPlayer");
		assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
		assertEquals(1f, AudioHelper.getBackgroundMusicVolume(), 0);
		AudioHelper.stopBackgroundMusic();
		assertFalse(AudioHelper.isBackgroundMusicPlaying());

		String effect = folder.newFile("boom.ogg").getPath();
		AudioHelper.setAudioFocus(true);
		AudioHelper.preloadEffect(effect);
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(AudioHelper.sCocos2dSound, "mSoundPool"));
		pool.notifyPathLoaded(effect, true);
		AudioHelper.setEffectsVolume(0.8f);
		AudioHelper.playEffect(effect, false, 1f, 0.5f, 0.5f);
		assertEquals(Arrays.asList(0.2f, 0.4f), Arrays.asList(pool.getPathPlaybacks(effect).get(0).leftVolume,
				pool.getPathPlaybacks(effect).get(0).rightVolume));
		assertEquals(0.8f, AudioHelper.getEffectsVolume(), 0);
		LuaHost.exit(controller);
	}

	@Test
	public void sensorsUserDefaultsAndDeviceInformationServeTheGame() throws Exception {
		ActivityController<HostActivity> controller = LuaHost.start(folder.getRoot().getPath(), true);
		HostActivity host = controller.get();
		ShadowSensorManager sensors = shadowOf((SensorManager) host.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accelerometer);
		sensors.addSensor(compass);
		Cocos2dxAccelerometerHelper.enableAccelerometer();
		Cocos2dxAccelerometerHelper.enableCompass();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {1, 2, 3}).setTimestamp(42).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[] {4, 5, 6}).build());
		assertArrayEquals(new float[] {1, 2, 3}, Cocos2dxAccelerometerHelper.getAccelValue(), 0);
		assertArrayEquals(new float[] {4, 5, 6}, Cocos2dxAccelerometerHelper.getCompassValue(), 0);
		LuaHost.received("accelerometer 1.0 2.0 3.0 42");
		Cocos2dxAccelerometerHelper.disableAccelerometer();
		assertFalse(sensors.hasListener(Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer));
		// A compass on its own stops in the background too, and starts again in the foreground.
		Cocos2dxAccelerometerHelper.enableCompass();
		controller.pause();
		assertFalse(sensors.hasListener(Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer));
		controller.resume();
		assertTrue(sensors.hasListener(Cocos2dxAccelerometerHelper.sCocos2dxAccelerometer));

		// User defaults live in Cocos2dxPrefsFile; a value stored as one type reads as another.
		Cocos2dxHelper.setIntegerForKey("level", 7);
		Cocos2dxHelper.setDoubleForKey("speed", 0.25);
		Cocos2dxHelper.setStringForKey("count", "12");
		Cocos2dxHelper.setBoolForKey("sound", true);
		assertEquals(7, host.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getInt("level", 0));
		assertEquals(Arrays.asList(0.25, 12, "7", true), Arrays.asList(Cocos2dxHelper.getDoubleForKey("speed", 0),
				Cocos2dxHelper.getIntegerForKey("count", 0), Cocos2dxHelper.getStringForKey("level", ""),
				Cocos2dxHelper.getBoolForKey("sound", false)));
		Cocos2dxHelper.deleteValueForKey("level");
		assertEquals(3, Cocos2dxHelper.getIntegerForKey("level", 3));

		Cocos2dxHelper.vibrate(0.25f);
		assertEquals(250, shadowOf((Vibrator) host.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(Arrays.asList(Build.MODEL, Build.VERSION.SDK_INT, "en", host.getFilesDir().getAbsolutePath(),
				(int) (160 * host.getResources().getDisplayMetrics().density)), Arrays.asList(AndroidHelper.getDeviceModel(),
				AndroidHelper.getSDKVersion(), AndroidHelper.getCurrentLanguage(), AndroidHelper.getCocos2dxWritablePath(),
				AndroidHelper.getDPI()));
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE,
						true, NetworkInfo.State.CONNECTED));
		assertEquals(4, Cocos2dxGLSurfaceView.getNetworkType());
		assertFalse(Cocos2dxGLSurfaceView.isSupportNotch());

		View decor = host.getWindow().getDecorView();
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		Cocos2dxGLSurfaceView.saveSystemUiVisibility(host);
		decor.setSystemUiVisibility(0);
		Cocos2dxGLSurfaceView.restoreSystemUiVisibility(host);
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());
		String font = folder.newFile("title.ttf").getPath();
		assertSame(Cocos2dxTypefaces.get(host, font), Cocos2dxTypefaces.get(host, font));
		assertSame(host, ReflectionHelpers.getStaticField(Cocos2dxBitmap.class, "sContext"));

		LuaHost.exit(controller);
		assertNull(ReflectionHelpers.getStaticField(Cocos2dxBitmap.class, "sContext"));
		assertEquals(0, Cocos2dxGLSurfaceView.getNetworkType());
	}
}
