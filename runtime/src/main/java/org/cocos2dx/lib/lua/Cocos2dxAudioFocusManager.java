package org.cocos2dx.lib.lua;

import android.content.Context;
import android.media.AudioManager;

import org.cocos2dx.lib.Log;

/**
 * Holds the music audio focus for the game and tells the engine when it gains or loses it.
 */
public class Cocos2dxAudioFocusManager {
    public static final String TAG = "Cocos2dxAudioFocusManager";

    // Values passed to nativeOnAudioFocusChange: the game may play its own music, or must yield.
    private static final int AUDIOFOCUS_GAIN = 0;
    private static final int AUDIOFOCUS_LOST = 1;

    public static native void nativeOnAudioFocusChange(int focusChange);

    private static final AudioManager.OnAudioFocusChangeListener sAfChangeListener =
        new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                Log.d(TAG, "onAudioFocusChange: " + focusChange);
                // Any kind of loss (permanent, transient, or with ducking) makes the game yield.
                final int state = (focusChange == AudioManager.AUDIOFOCUS_GAIN) ? AUDIOFOCUS_GAIN : AUDIOFOCUS_LOST;
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Cocos2dxLuaLauncher.isEngineActive()) {
                            nativeOnAudioFocusChange(state);
                        }
                    }
                });
            }
        };

    public static void registerAudioFocusListener(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = am.requestAudioFocus(sAfChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.d(TAG, "requestAudioFocus granted=" + (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED));
    }

    public static void unregisterAudioFocusListener(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = am.abandonAudioFocus(sAfChangeListener);
        Log.d(TAG, "abandonAudioFocus granted=" + (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED));
    }
}
