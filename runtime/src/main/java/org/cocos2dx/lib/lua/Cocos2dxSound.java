package org.cocos2dx.lib.lua;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Log;

/**
 * Sound effects on a SoundPool. A path starting with "/" is a file, anything else an asset.
 * Stream ids are kept per path so that all effects, or all effects of one path, can be reached.
 */
public class Cocos2dxSound {
    public static final String TAG = "Cocos2dxSound";

    private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;
    private static final float SOUND_RATE = 1.0f;
    private static final int SOUND_PRIORITY = 1;
    private static final int INVALID_SOUND_ID = -1;
    private static final int INVALID_STREAM_ID = -1;

    private final Context mContext;
    private SoundPool mSoundPool;
    private float mLeftVolume;
    private float mRightVolume;
    private boolean mIsAudioFocus = true;

    // sound path -> stream ids started from it
    private final HashMap<String, ArrayList<Integer>> mPathStreamIDsMap = new HashMap<String, ArrayList<Integer>>();
    // sound path -> sound id
    private final HashMap<String, Integer> mPathSoundIDMap = new HashMap<String, Integer>();

    // sound id -> load status (0 is success), set when SoundPool reports the load complete
    private final HashMap<Integer, Integer> mLoadStatusMap = new HashMap<Integer, Integer>();

    public Cocos2dxSound(final Context context) {
        this.mContext = context;
        this.initData();
    }

    private void initData() {
        this.mSoundPool = new SoundPool.Builder()
                .setMaxStreams(MAX_SIMULTANEOUS_STREAMS_DEFAULT)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        this.mSoundPool.setOnLoadCompleteListener(new OnLoadCompletedListener());
        this.mLeftVolume = 0.5f;
        this.mRightVolume = 0.5f;
    }

    /**
     * Starts loading the sound and returns its sound id, or INVALID_SOUND_ID.
     */
    public int preloadEffect(final String path) {
        Integer soundID = this.mPathSoundIDMap.get(path);
        if (soundID == null) {
            soundID = this.createSoundIDFromAsset(path);
            if (soundID != INVALID_SOUND_ID) {
                this.mPathSoundIDMap.put(path, soundID);
            }
        }
        return soundID;
    }

    public void unloadEffect(final String path) {
        final ArrayList<Integer> streamIDs = this.mPathStreamIDsMap.get(path);
        if (streamIDs != null) {
            for (final Integer streamID : streamIDs) {
                this.mSoundPool.stop(streamID);
            }
        }
        this.mPathStreamIDsMap.remove(path);

        final Integer soundID = this.mPathSoundIDMap.get(path);
        if (soundID != null) {
            this.mSoundPool.unload(soundID);
            this.mPathSoundIDMap.remove(path);
        }
    }

    /**
     * Returns the stream id, or INVALID_STREAM_ID. A sound that is not loaded yet is loaded first,
     * and the call waits until the load completes and the effect has started.
     */
    public int playEffect(final String path, final boolean isLoop, float pitch, float pan, float gain) {
        Integer soundID = this.mPathSoundIDMap.get(path);
        if (soundID != null) {
            return this.doPlayEffect(path, soundID, isLoop, pitch, pan, gain);
        }

        soundID = this.preloadEffect(path);
        if (soundID == INVALID_SOUND_ID) {
            return INVALID_STREAM_ID;
        }

        synchronized (this.mLoadStatusMap) {
            try {
                while (!this.mLoadStatusMap.containsKey(soundID)) {
                    this.mLoadStatusMap.wait();
                }
            } catch (InterruptedException e) {
                return INVALID_STREAM_ID;
            }
            if (this.mLoadStatusMap.get(soundID) != 0) {
                return INVALID_STREAM_ID;
            }
        }
        return this.doPlayEffect(path, soundID, isLoop, pitch, pan, gain);
    }

    public void stopEffect(final int streamID) {
        this.mSoundPool.stop(streamID);

        for (final ArrayList<Integer> streamIDs : this.mPathStreamIDsMap.values()) {
            if (streamIDs.remove((Integer) streamID)) {
                break;
            }
        }
    }

    public void pauseEffect(final int streamID) {
        this.mSoundPool.pause(streamID);
    }

    public void resumeEffect(final int streamID) {
        this.mSoundPool.resume(streamID);
    }

    public void pauseAllEffects() {
        for (final ArrayList<Integer> streamIDs : this.mPathStreamIDsMap.values()) {
            for (final int streamID : streamIDs) {
                this.mSoundPool.pause(streamID);
            }
        }
    }

    public void resumeAllEffects() {
        for (final ArrayList<Integer> streamIDs : this.mPathStreamIDsMap.values()) {
            for (final int streamID : streamIDs) {
                this.mSoundPool.resume(streamID);
            }
        }
    }

    public void stopAllEffects() {
        for (final ArrayList<Integer> streamIDs : this.mPathStreamIDsMap.values()) {
            for (final int streamID : streamIDs) {
                this.mSoundPool.stop(streamID);
            }
        }
        this.mPathStreamIDsMap.clear();
    }

    public float getEffectsVolume() {
        return (this.mLeftVolume + this.mRightVolume) / 2;
    }

    /**
     * The volume is clamped to [0, 1] and applied to the streams already started.
     */
    public void setEffectsVolume(float volume) {
        this.mLeftVolume = this.mRightVolume = this.clamp(volume, 0.0f, 1.0f);
        this.applyVolumeToStreams();
    }

    /**
     * Without audio focus every stream plays at volume 0.
     */
    public void setAudioFocus(boolean isFocus) {
        this.mIsAudioFocus = isFocus;
        this.applyVolumeToStreams();
    }

    public void onEnterBackground() {
        this.mSoundPool.autoPause();
    }

    public void onEnterForeground() {
        this.mSoundPool.autoResume();
    }

    /**
     * Releases the pool and all sounds. A new empty pool is ready afterwards.
     */
    public void end() {
        this.mSoundPool.release();
        this.mPathStreamIDsMap.clear();
        this.mPathSoundIDMap.clear();
        synchronized (this.mLoadStatusMap) {
            this.mLoadStatusMap.clear();
        }
        this.initData();
    }

    private void applyVolumeToStreams() {
        float focus = this.mIsAudioFocus ? 1.0f : 0.0f;
        for (final ArrayList<Integer> streamIDs : this.mPathStreamIDsMap.values()) {
            for (final int streamID : streamIDs) {
                this.mSoundPool.setVolume(streamID, this.mLeftVolume * focus, this.mRightVolume * focus);
            }
        }
    }

    private int createSoundIDFromAsset(final String path) {
        int soundID = INVALID_SOUND_ID;
        try {
            if (path.startsWith("/")) {
                soundID = this.mSoundPool.load(path, 0);
            } else {
                soundID = this.mSoundPool.load(this.mContext.getAssets().openFd(path), 0);
            }
        } catch (final Exception e) {
            Log.e(TAG, "createSoundIDFromAsset error: " + path, e);
        }

        // SoundPool.load returns 0 when it fails, for example for a missing file.
        if (soundID == 0) {
            soundID = INVALID_SOUND_ID;
        }
        return soundID;
    }

    private float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * pan is -1 for the left channel only, 1 for the right only; pitch sets the rate (0.5 to 2).
     */
    private int doPlayEffect(final String path, final int soundId, final boolean isLoop, float pitch, float pan, float gain) {
        float focus = this.mIsAudioFocus ? 1.0f : 0.0f;
        float leftVolume = this.mLeftVolume * gain * focus * (1.0f - this.clamp(pan, 0.0f, 1.0f));
        float rightVolume = this.mRightVolume * gain * focus * (1.0f - this.clamp(-pan, 0.0f, 1.0f));
        float soundRate = this.clamp(SOUND_RATE * pitch, 0.5f, 2.0f);

        int streamID = this.mSoundPool.play(soundId, this.clamp(leftVolume, 0.0f, 1.0f),
                this.clamp(rightVolume, 0.0f, 1.0f), SOUND_PRIORITY, isLoop ? -1 : 0, soundRate);

        ArrayList<Integer> streamIDs = this.mPathStreamIDsMap.get(path);
        if (streamIDs == null) {
            streamIDs = new ArrayList<Integer>();
            this.mPathStreamIDsMap.put(path, streamIDs);
        }
        streamIDs.add(streamID);

        return streamID;
    }

    /**
     * Records the load status and wakes a playEffect waiting for it.
     */
    private class OnLoadCompletedListener implements SoundPool.OnLoadCompleteListener {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            synchronized (mLoadStatusMap) {
                mLoadStatusMap.put(sampleId, status);
                mLoadStatusMap.notifyAll();
            }
        }
    }
}
