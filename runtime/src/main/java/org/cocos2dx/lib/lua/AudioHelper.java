/*
 * Configures native audio once from device properties and fronts the engine's music and
 * sound-effect players through static methods. initAudioDeviceInfo decides low-latency support,
 * sample rate and buffer size and hands them to native code through Cocos2dxHelper. It falls back
 * to 44100 Hz and 192 frames when the device properties are not read or fail to parse. The
 * Cocos2dxMusic and Cocos2dxSound instances live in static fields, getMusic and getSound create
 * them lazily from Cocos2dxHelper's activity, and cleanAudio releases them. The playback and
 * volume methods forward to one of them.
 */
package org.cocos2dx.lib.lua;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import org.cocos2dx.lib.Log;

public class AudioHelper {
    public static final String TAG = "AudioHelper";
    /**
     * Fallback values used when device properties cannot be read or parsed.
     */
    public static final int DEFAULE_SAMPLE_RATE = 44100; // Hz
    public static final int DEFAULE_BUFFER_FRAME = 192; // frames

    /**
     * Brands matched by substring against the lower-cased Build.BRAND. A match raises the SDK
     * level needed before device audio properties are queried from 17 to 21.
     */
    public static final String[] GET_PROPERTY_BLACK_LIST_BRAND = {
            "asus",
            "samsung",
            "htc",
    };

    public static Cocos2dxMusic sCocos2dMusic;
    public static Cocos2dxSound sCocos2dSound;
    /**
     * Set once native code has received the device info. cleanAudio leaves it set, so a later
     * initAudioDeviceInfo returns immediately.
     */
    public static boolean isAudioDeviceInfoSet = false;
    /**
     * Loaded from EngineData in initAudio; when true, initAudio also samples
     * willPlayBackgroundMusicFlag.
     */
    public static boolean autoSwitchExternalAppMusic = true;
    public static boolean willPlayBackgroundMusicFlag = true;

    public static void initAudioDeviceInfo(final Activity activity) {
        if (isAudioDeviceInfoSet) return;

        final boolean isSupportLowLatency = isSupportLowLatency(activity);
        int sampleRate = DEFAULE_SAMPLE_RATE;
        int bufferFrames = DEFAULE_BUFFER_FRAME;

        // Both properties are queried only when the brand/SDK gate passes. Each query falls back
        // to its own default separately, so one value can come from the device and the other from
        // the constant.
        if (canGetDeviceAudioPorperty()) {
            sampleRate = getSuggestSampleRate(activity);
            bufferFrames = getSuggestBufferFrame(activity);
        }

        Log.d(TAG, "sampleRate: " + sampleRate + ", framesPerBuffer: " + bufferFrames);
        Cocos2dxHelper.nativeSetAudioDeviceInfo(isSupportLowLatency, sampleRate, bufferFrames);

        // The flag is set only after the native call, so an exception thrown before this point
        // leaves it false and a later call retries.
        isAudioDeviceInfoSet = true;
    }

    public static boolean isInIgnoreBandList() {
        // Substring match, so any brand string containing a listed name counts, not only an exact
        // match.
        String brand = Build.BRAND.toLowerCase();
        for (String listedBrand : GET_PROPERTY_BLACK_LIST_BRAND) {
            if (brand.contains(listedBrand)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isSupportLowLatency(final Activity activity) {
        if (activity == null)
            return false;

        final PackageManager pm = activity.getPackageManager();
        if (pm == null)
            return false;

        final boolean isSupport = pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
        Log.d(TAG, "isSupportLowLatency:" + isSupport);
        return isSupport;
    }


    /**
     * 根据设备的型号和Android系统版本来 判断是否可以获取到设备的音频属性
     * 返回true 代表可以获取到
     */
    public static boolean canGetDeviceAudioPorperty() {
        final boolean blackListBrand = isInIgnoreBandList();
        final int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // Listed brands need SDK 21 or higher, other brands 17 or higher. Example: a listed brand
        // on SDK 19 gives false and the defaults are used, while an unlisted brand on SDK 19 gives
        // true; from SDK 21 every brand passes.
        final boolean version17_plus = (!blackListBrand && sdkVersion >= 17);
        final boolean version21_plus = (blackListBrand && sdkVersion >= 21);
        final boolean canGetProperty = version21_plus || version17_plus;
        if (!canGetProperty) {
            Log.d(TAG, "Can Not getDeviceAudioPorperty: Android version is lower than 17 or in blacklist, backListBrand=" + blackListBrand + " sdkVersion=" + sdkVersion);
        }

        return canGetProperty;
    }


    /**
     * 通过PROPERTY_OUTPUT_SAMPLE_RATE 和 PROPERTY_OUTPUT_FRAMES_PER_BUFFER  字符串在
     * AudioManager 的值来获取到设备的系统属性
     *
     * @param propertyName 取PROPERTY_OUTPUT_SAMPLE_RATE  或者PROPERTY_OUTPUT_FRAMES_PER_BUFFER
     */
    public static int getDeviceAudioProperty(final Activity activity, String propertyName, int defaultValue) {
        if (activity == null) return defaultValue;

        final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return defaultValue;

        final Object[] args = new Object[1];
        // The named AudioManager constant is read by reflection, and its value becomes the key
        // string passed to getProperty.
        args[0] = Cocos2dxReflectionHelper.getConstantValue(AudioManager.class, propertyName);

        // getProperty is invoked by reflection with a single String parameter, and its String
        // result is parsed below.
        String strResult = Cocos2dxReflectionHelper.invokeInstanceMethod(audioManager, "getProperty", new Class[]{String.class}, args);
        try {
            // A non-numeric or null result makes parseInt throw NumberFormatException, which
            // returns defaultValue; "48000" yields 48000.
            return Integer.parseInt(strResult);
        } catch (final NumberFormatException e) {
            Log.e(TAG, "getDeviceAudioProperty parseInt failed strResult=" + strResult, e);
            return defaultValue;
        }
    }

    /**
     * 获取设备建议的音频采样频率
     */
    public static int getSuggestSampleRate(final Activity activity) {
        return getDeviceAudioProperty(activity, "PROPERTY_OUTPUT_SAMPLE_RATE", DEFAULE_SAMPLE_RATE);
    }

    /**
     * 获取设备建议的Buffer帧数
     */
    public static int getSuggestBufferFrame(final Activity activity) {
        return getDeviceAudioProperty(activity, "PROPERTY_OUTPUT_FRAMES_PER_BUFFER", DEFAULE_BUFFER_FRAME);
    }

    static public void initAudio(Context context) {
        // Always replaces any existing music instance with a new one built from the given context.
        // The sound player is not created here; it appears on the first getSound call.
        sCocos2dMusic = new Cocos2dxMusic(context);
        autoSwitchExternalAppMusic = EngineData.getData().getExternalAppMusic();
        Log.d(TAG, "initAudio autoSwitchExternalAppMusic=" + autoSwitchExternalAppMusic);
        if (autoSwitchExternalAppMusic) {
            // Reads through getMusic, which returns the instance just created above, so the flag
            // reflects that fresh player.
            willPlayBackgroundMusicFlag = AudioHelper.willPlayBackgroundMusic();
            Log.d(TAG, "initAudio willPlayBackgroundMusicFlag=" + willPlayBackgroundMusicFlag);
        }

    }

    static public void cleanAudio() {
        // Ends both players before dropping the references; the next getMusic or getSound then
        // builds new instances.
        end();
        AudioHelper.sCocos2dMusic = null;
        AudioHelper.sCocos2dSound = null;
    }

    /**
     * Returns the cached player or builds one from Cocos2dxHelper's activity, and returns null
     * when there is neither an instance nor an activity. The forwarding methods below dereference
     * the result directly, so they need one of those to be present.
     */
    static public Cocos2dxMusic getMusic() {
        if (AudioHelper.sCocos2dMusic != null) {
            return AudioHelper.sCocos2dMusic;
        }

        Activity activity = Cocos2dxHelper.getActivity();
        if (activity == null) return null;

        AudioHelper.sCocos2dMusic = new Cocos2dxMusic(activity);
        return AudioHelper.sCocos2dMusic;
    }

    static public Cocos2dxSound getSound() {
        if (AudioHelper.sCocos2dSound != null) {
            return AudioHelper.sCocos2dSound;
        }

        Activity activity = Cocos2dxHelper.getActivity();
        if (activity == null) return null;

        AudioHelper.sCocos2dSound = new Cocos2dxSound(activity);
        return AudioHelper.sCocos2dSound;
    }

    static public void setAudioFocus(boolean enabled) {
        // Goes through getMusic and getSound, so it creates either player that does not exist yet.
        getMusic().setAudioFocus(enabled);
        getSound().setAudioFocus(enabled);
    }

    static public void onEnterBackground() {
        // Unlike the forwarding methods, the lifecycle handlers only touch players that already
        // exist and never create them. Sound is handled before music here and in
        // onEnterForeground.
        if (AudioHelper.sCocos2dSound != null) {
            AudioHelper.sCocos2dSound.onEnterBackground();
        }

        if (AudioHelper.sCocos2dMusic != null) {
            AudioHelper.sCocos2dMusic.onEnterBackground();
        }
    }

    static public void onEnterForeground() {
        if (AudioHelper.sCocos2dSound != null) {
            AudioHelper.sCocos2dSound.onEnterForeground();
        }

        if (AudioHelper.sCocos2dMusic != null) {
            AudioHelper.sCocos2dMusic.onEnterForeground();
        }
    }

    static public void preloadBackgroundMusic(String path) {
        getMusic().preloadBackgroundMusic(path);
    }

    static public void playBackgroundMusic(String path, boolean isLoop) {
        getMusic().playBackgroundMusic(path, isLoop);
    }

    static public void resumeBackgroundMusic() {
        getMusic().resumeBackgroundMusic();
    }

    static public void pauseBackgroundMusic() {
        getMusic().pauseBackgroundMusic();
    }

    static public void stopBackgroundMusic() {
        getMusic().stopBackgroundMusic();
    }

    static public void rewindBackgroundMusic() {
        getMusic().rewindBackgroundMusic();
    }

    static public boolean willPlayBackgroundMusic() {
        return getMusic().willPlayBackgroundMusic();
    }

    static public boolean isBackgroundMusicPlaying() {
        return getMusic().isBackgroundMusicPlaying();
    }

    static public float getBackgroundMusicVolume() {
        return getMusic().getBackgroundVolume();
    }

    static public void setBackgroundMusicVolume(float volume) {
        getMusic().setBackgroundVolume(volume);
    }

    static public void preloadEffect(String path) {
        getSound().preloadEffect(path);
    }

    /**
     * Returns the stream id that resumeEffect, pauseEffect and stopEffect take to address this
     * playback.
     */
    static public int playEffect(String path, boolean isLoop, float pitch, float pan, float gain) {
        return getSound().playEffect(path, isLoop, pitch, pan, gain);
    }

    static public void resumeEffect(int streamId) {
        getSound().resumeEffect(streamId);
    }

    static public void pauseEffect(int streamId) {
        getSound().pauseEffect(streamId);
    }

    static public void stopEffect(int streamId) {
        getSound().stopEffect(streamId);
    }

    static public float getEffectsVolume() {
        return getSound().getEffectsVolume();
    }

    static public void setEffectsVolume(float volume) {
        getSound().setEffectsVolume(volume);
    }

    static public void unloadEffect(String path) {
        getSound().unloadEffect(path);
    }

    static public void pauseAllEffects() {
        getSound().pauseAllEffects();
    }

    static public void resumeAllEffects() {
        getSound().resumeAllEffects();
    }

    static public void stopAllEffects() {
        getSound().stopAllEffects();
    }

    /**
     * Calls end on whichever players exist but keeps the references; cleanAudio is the path that
     * also clears them.
     */
    static public void end() {
        if (AudioHelper.sCocos2dMusic != null) {
            AudioHelper.sCocos2dMusic.end();
        }

        if (AudioHelper.sCocos2dSound != null) {
            AudioHelper.sCocos2dSound.end();
        }
    }
}
