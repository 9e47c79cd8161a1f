package com.yy.webgame.ar;

/**
 * ARGameRenderer holds this callback only through a WeakReference, so the caller must keep a
 * strong reference to it. Once it is collected, audio requests log an error and onPlayAudio is
 * never reached.
 */
public interface IARGameRendererCallback {
    /**
     * 请求播放音频。
     *
     * @param audioName 音频名称
     * @param loop 是否循环播放
     * @return 音频 ID（用于后续 stop/pause/resume）
     */
    int onPlayAudio(String audioName, boolean loop);

    /**
     * 请求停止音频。
     *
     * @param audioId onPlayAudio 返回的音频 ID
     */
    void onStopAudio(int audioId);

    /**
     * 请求暂停音频。
     *
     * @param audioId onPlayAudio 返回的音频 ID
     */
    void onPauseAudio(int audioId);

    /**
     * 请求恢复音频。
     *
     * @param audioId onPlayAudio 返回的音频 ID
     */
    void onResumeAudio(int audioId);
}
