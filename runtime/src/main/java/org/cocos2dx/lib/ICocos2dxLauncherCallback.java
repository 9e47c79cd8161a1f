/*
 * Calls that a launcher makes back into its host. They report start, runtime and exit outcomes and
 * deliver messages from the game, both asynchronously and in a form that returns a value. They
 * also carry crash and statistics reports, and they ask the host to open WebSockets, send HTTP
 * requests and download files.
 */
package org.cocos2dx.lib;

import android.view.MotionEvent;

import java.util.Map;

public interface ICocos2dxLauncherCallback {
    void onStartGameSuccess();
    void onStartGameFailure(int errorType, String errorMsg);

    void onStartRuntimeSuccess();
    void onStartRuntimeFailure(int errorType, String errorMsg);
    void onGameReady();

    void onExitGameSuccess();
    void onExitGameFailure(int errorType, String errorMsg);
    void onExitGameError(int errorCode);

    void onReceiveMessage(String cmd, Map<String, Object> args, int extSeq);
    /**
     * Unlike onReceiveMessage, this returns an Object, so the caller gets the host's answer
     * directly from the call.
     */
    Object onReceiveMessageSync(String cmd, Map<String, Object> args, int extSeq);

    void onReportException(int exceptionType, String message, String stacktrace, String customMessage, String assetVersion);
    void onSetCrashExtensionField(String json);
    void onStatisticEvent(String key, String paramsJson);

    void onNotifyNetProxySendData(String prefix, byte[] clientContext, byte[] data);

    // WebSocket
    void onWebSocketRequestOpen(String url, String protocols, int index);
    void onWebSocketRequestSendString(String data, int index);
    void onWebSocketRequestSendBinary(byte[] data, int index);
    void onWebSocketRequestClose(int index);

    // HTTP
    void onHttpConnectionSend(final int taskId,
                              final String url, final byte[] body,
                              final String headerJson, final int method, final int responseType,
                              final int connectTimeout, final int readTimeout);
    void onHttpConnectionAbort(final int taskId);

    void onTryDownloadFile(String url, int requestId);
    boolean onPreHandleTouchEvent(MotionEvent event);

    void onAddGameResourceSuccess(String file);
    void onAddGameResourceFailure(String file, String error);
}
