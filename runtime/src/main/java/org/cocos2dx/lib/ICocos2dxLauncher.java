/*
 * Contract for driving a game runtime from an Android Activity. It covers the lifecycle calls
 * (init, startGame, onResume, onPause, onWindowFocusChanged, onDestroy and requestExit), access to
 * the game and surface views, and inbound delivery of messages, scripts, resources and network
 * results. The notify methods take the same kinds of identifiers (index, taskId and requestId) as
 * the matching requests in ICocos2dxLauncherCallback.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.view.View;

import java.util.Map;

public interface ICocos2dxLauncher {
    boolean init(int launcherId, Activity activity, Map<String, Object> params);
    void startGame(Activity activity, Map<String, Object> params);
    void onResume();
    void onPause();
    void onWindowFocusChanged(boolean hasFocus);
    void onDestroy();
    void setCocos2dxLauncherCallback(ICocos2dxLauncherCallback callback);
    ICocos2dxLauncherCallback getCocos2dxLauncherCallback();
    void requestExit(Runnable onExitSuccess);
    View getGameView();
    View getSurfaceView();

    /**
     * extSeq is the same kind of value passed to the callback's onReceiveMessage and
     * onReceiveMessageSync.
     */
    void sendMessage(String name, Map<String, Object> params, int extSeq);
    void evalString(String data);
    void addGameResource(String absFilePath);
    void runOnGLThread(Runnable r);
    void notifyReceiveDataFromNetProxy(String prefix, byte[] data, byte[] ext);

    // WebSocket
    void notifyWebSocketOnOpen(String deviceId, int index);
    void notifyWebSocketOnStringMessage(String data, int index);
    void notifyWebSocketOnBinaryMessage(byte[] data, int index);
    void notifyWebSocketOnError(String error, int index);
    void notifyWebSocketOnClose(String code, int index);

    // HTTP
    void notifyHttpConnectionResponse(int taskId, String response, byte[] buf, int responseCode);
    void notifyHttpConnectionFailure(String response, int taskId);

    void notifyDownloadFileSuccess(String fileUri, boolean isCancelled, int requestId);
    void notifyDownloadFileFailure(int requestId);
    void notifyDownloadFileProgress(int requestId, int totalCount, int currentProgressCount);
    void notifyNotDownloadFileRequest(int requestId);
}
