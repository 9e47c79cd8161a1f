/*
 * Plays one background track through a single MediaPlayer, which is replaced when the path changes
 * or playback stops. playBackgroundMusic goes through preloadBackgroundMusic, and that builds a
 * prepared player with createMediaPlayer. Two pause flags keep pauses made by the game apart from
 * pauses made on going to background, so onEnterForeground resumes only the second kind. The
 * stored volume is multiplied by the audio focus flag wherever the player's volume is set. end
 * releases the player and calls initData to reset the state.
 */
package org.cocos2dx.lib.lua;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import org.cocos2dx.lib.Log;

/**
 * Background music on one MediaPlayer. A path starting with "/" is a file, anything else an asset.
 */
public class Cocos2dxMusic {
    public static final String TAG = "Cocos2dxMusic";

    private final Context mContext;
    private MediaPlayer mBackgroundMediaPlayer;
    /**
     * The volume the game chose, 0 to 1, kept apart from the focus factor so that it can be
     * restored after focus returns; initData sets it to 0.5.
     */
    private float mLeftVolume;
    private float mRightVolume;
    private boolean mPaused; // paused by pauseBackgroundMusic or onEnterBackground
    private boolean mManualPaused; // paused by pauseBackgroundMusic, so onEnterForeground keeps it paused
    private boolean mIsLoop;
    private boolean mIsAudioFocus = true;
    private String mCurrentPath;

    public Cocos2dxMusic(final Context context) {
        this.mContext = context;
        this.initData();
    }

    public void preloadBackgroundMusic(final String path) {
        // The same path keeps the current player and its position. A failed create still records
        // the path, so a later call with that path keeps the null player.
        if (this.mCurrentPath == null || !this.mCurrentPath.equals(path)) {
            // A new path releases the old player.
            if (this.mBackgroundMediaPlayer != null) {
                this.mBackgroundMediaPlayer.release();
            }
            this.mBackgroundMediaPlayer = this.createMediaPlayer(path);
            this.mCurrentPath = path;
        }
    }

    public void playBackgroundMusic(final String path, final boolean isLoop) {
        this.preloadBackgroundMusic(path);

        // createMediaPlayer returns null when the path cannot be opened or prepared.
        if (this.mBackgroundMediaPlayer == null) {
            Log.e(TAG, "playBackgroundMusic: background media player is null");
            return;
        }

        try {
            // A paused or playing track starts again from the beginning.
            if (this.mPaused) {
                this.mBackgroundMediaPlayer.seekTo(0);
                this.mBackgroundMediaPlayer.start();
            } else if (this.mBackgroundMediaPlayer.isPlaying()) {
                this.mBackgroundMediaPlayer.seekTo(0);
            } else {
                // Reached by a freshly prepared player, including the one stopBackgroundMusic
                // makes, so playback starts at position 0.
                this.mBackgroundMediaPlayer.start();
            }
            this.mBackgroundMediaPlayer.setLooping(isLoop);
            this.mPaused = false;
            this.mManualPaused = false;
            this.mIsLoop = isLoop;
        } catch (final Exception e) {
            Log.e(TAG, "playBackgroundMusic: error state", e);
        }
    }

    public void stopBackgroundMusic() {
        if (this.mBackgroundMediaPlayer != null) {
            // A stopped MediaPlayer must be prepared again, so a fresh one replaces it.
            this.mBackgroundMediaPlayer.release();
            // The new player is prepared with the same path, so a later play starts it from the
            // beginning.
            this.mBackgroundMediaPlayer = this.createMediaPlayer(this.mCurrentPath);
            this.mPaused = false;
            this.mManualPaused = false;
        }
    }

    public void pauseBackgroundMusic() {
        // Only a playing track is paused, so a second pause or a pause while stopped changes no
        // flags.
        if (this.mBackgroundMediaPlayer != null && this.mBackgroundMediaPlayer.isPlaying()) {
            this.mBackgroundMediaPlayer.pause();
            this.mPaused = true;
            this.mManualPaused = true;
        }
    }

    public void resumeBackgroundMusic() {
        // Resumes either kind of pause and clears both flags.
        if (this.mBackgroundMediaPlayer != null && this.mPaused) {
            this.mBackgroundMediaPlayer.start();
            this.mPaused = false;
            this.mManualPaused = false;
        }
    }

    public void rewindBackgroundMusic() {
        if (this.mBackgroundMediaPlayer != null) {
            // The path is unchanged, so preload keeps the player and playBackgroundMusic seeks to
            // 0 with the last loop setting.
            this.playBackgroundMusic(this.mCurrentPath, this.mIsLoop);
        }
    }

    /**
     * False while another app plays music, unless the music playing is this game's own.
     */
    public boolean willPlayBackgroundMusic() {
        AudioManager am = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
        return this.isBackgroundMusicPlaying() || !am.isMusicActive();
    }

    public boolean isBackgroundMusicPlaying() {
        return this.mBackgroundMediaPlayer != null && this.mBackgroundMediaPlayer.isPlaying();
    }

    public void end() {
        if (this.mBackgroundMediaPlayer != null) {
            this.mBackgroundMediaPlayer.release();
        }
        this.initData();
    }

    public float getBackgroundVolume() {
        if (this.mBackgroundMediaPlayer != null) {
            // Both channels always hold the same value, so this is the stored volume, for example
            // 0.7. It reports 0 when there is no player, even though the stored volume is kept.
            return (this.mLeftVolume + this.mRightVolume) / 2;
        }
        return 0.0f;
    }

    /**
     * The volume is clamped to [0, 1]. Without audio focus it is stored and applied when focus
     * comes back.
     */
    public void setBackgroundVolume(float volume) {
        if (volume < 0.0f) {
            volume = 0.0f;
        }
        if (volume > 1.0f) {
            volume = 1.0f;
        }
        this.mLeftVolume = this.mRightVolume = volume;
        // Without focus the value is only stored; setAudioFocus(true) applies it later.
        if (this.mBackgroundMediaPlayer != null && this.mIsAudioFocus) {
            this.mBackgroundMediaPlayer.setVolume(this.mLeftVolume, this.mRightVolume);
        }
    }

    public void onEnterBackground() {
        if (this.mBackgroundMediaPlayer != null && this.mBackgroundMediaPlayer.isPlaying()) {
            this.mBackgroundMediaPlayer.pause();
            this.mPaused = true;
        }
    }

    public void onEnterForeground() {
        // For example, the game pauses (mManualPaused true) and then the app goes to background,
        // which changes nothing because the player is not playing. On return the track stays
        // paused.
        if (!this.mManualPaused && this.mBackgroundMediaPlayer != null && this.mPaused) {
            this.mBackgroundMediaPlayer.start();
            this.mPaused = false;
        }
    }

    /**
     * Without audio focus the music keeps playing at volume 0.
     */
    public void setAudioFocus(boolean isFocus) {
        this.mIsAudioFocus = isFocus;
        if (this.mBackgroundMediaPlayer != null) {
            // With a stored volume of 0.5, focus gives 0.5 and loss of focus gives 0.
            float volume = isFocus ? 1.0f : 0.0f;
            this.mBackgroundMediaPlayer.setVolume(this.mLeftVolume * volume, this.mRightVolume * volume);
        }
    }

    private void initData() {
        this.mLeftVolume = 0.5f;
        this.mRightVolume = 0.5f;
        this.mBackgroundMediaPlayer = null;
        this.mPaused = false;
        this.mManualPaused = false;
        this.mIsLoop = false;
        // mIsAudioFocus is not reset here, so the focus state lasts through end().
        this.mCurrentPath = null;
    }

    /**
     * Returns a prepared player, or null when the path cannot be opened or prepared.
     */
    private MediaPlayer createMediaPlayer(final String path) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            if (path.startsWith("/")) {
                mediaPlayer.setDataSource(path);
            } else {
                final AssetFileDescriptor afd = this.mContext.getAssets().openFd(path);
                // The offset and length pick out the asset's bytes within the file that the
                // descriptor opens.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            // prepare() blocks until the source is ready to play.
            mediaPlayer.prepare();
            float volume = this.mIsAudioFocus ? 1.0f : 0.0f;
            mediaPlayer.setVolume(this.mLeftVolume * volume, this.mRightVolume * volume);
        } catch (final Exception e) {
            // The half-built player is released before null is returned.
            mediaPlayer.release();
            mediaPlayer = null;
            Log.e(TAG, "createMediaPlayer error: " + path, e);
        }
        return mediaPlayer;
    }
}
