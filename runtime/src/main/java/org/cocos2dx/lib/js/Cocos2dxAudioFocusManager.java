package org.cocos2dx.lib.js;

import android.content.Context;
import android.media.AudioManager;
import android.util.SparseArray;

import org.cocos2dx.lib.Log;

/**
 * Audio focus per launcher: registered on init and resume, unregistered on pause, destroy and
 * exit. The engine has no focus hook, so focus changes are only logged.
 */
public class Cocos2dxAudioFocusManager {
    public static final String TAG = "Cocos2dxAudioFocusManager";

    /**
     * The listener a launcher holds focus with, present from register until unregister.
     */
    public static final SparseArray<AudioManager.OnAudioFocusChangeListener> sListeners = new SparseArray<>();

    /**
     * A null context falls back to the application context saved at init.
     */
    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) (context != null ? context : Cocos2dxHelper.sAppContext).getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Requests focus again when the launcher already holds a listener, reusing that listener.
     * Without an activity (the launcher's init failed) there is nothing to hold focus for.
     */
    public static void registerAudioFocusListener(final int launcherId, Context context) {
        if (context == null) {
            return;
        }
        AudioManager.OnAudioFocusChangeListener listener = sListeners.get(launcherId);
        if (listener == null) {
            listener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Log.i(TAG, "onAudioFocusChange: " + focusChange + ", launcherId: " + launcherId);
                }
            };
            sListeners.put(launcherId, listener);
        }
        int result = getAudioManager(context).requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.i(TAG, "requestAudioFocus result: " + result + ", launcherId: " + launcherId);
    }

    /**
     * Does nothing when the launcher holds no listener.
     */
    public static void unregisterAudioFocusListener(int launcherId, Context context) {
        AudioManager.OnAudioFocusChangeListener listener = sListeners.get(launcherId);
        if (listener == null) {
            return;
        }
        sListeners.remove(launcherId);
        getAudioManager(context).abandonAudioFocus(listener);
    }
}
