/*
 * Declares the callbacks a host implements to receive events from a running game. These cover
 * exception reports, statistics, crash fields, named messages sent with or without a reply,
 * network proxy data, WebSocket and HTTP requests tied to an object_id, file downloads, touch
 * pre-handling and exit errors.
 */
package com.yy.webgame.runtime;

import android.view.MotionEvent;

import java.util.Map;

public interface IGameLauncherCallback {
        
    /**
     * Values for the exceptionType argument of onReportException.
     */
    int EXCEPTION_TYPE_SCRIPT = 0;
    int EXCEPTION_TYPE_CPP_ASSERT = 1;

    void onReportException(int exceptionType, String message,
            String stacktrace, String customMessage, String assetVersion);

    void onStatisticEvent(String eventName, String eventValue);

    void onSetCrashExtensionField(String extraJsonStr);

    /**
     * Unlike onReceiveMessage, this returns a value to the sender.
     */
    Object onReceiveMessageSync(String messageName, Map<String, Object> dataMap, int nativeInstanceId);

    void onReceiveMessage(String messageName, Map<String, Object> dataMap, int nativeInstanceId);

    void onNotifyNetProxySendData(String netId, byte[] proxyHeaderArray, byte[] dataArray);

    void onWebSocketRequestOpen(String webSocketUrl, String protocols, int object_id);

    void onWebSocketRequestSendString(String data, int object_id);

    void onWebSocketRequestSendBinary(byte[] data, int object_id);

    void onWebSocketRequestClose(int object_id);

    /**
     * Values for the method argument of onHttpConnectionSend.
     */
    int HTTP_METHOD_GET = 0;
    int HTTP_METHOD_POST = 1;
    int HTTP_METHOD_PUT = 2;
    int HTTP_METHOD_DELETE = 3;
    int HTTP_METHOD_PATCH = 4;

    void onHttpConnectionSend(
            int object_id,
            String url,
            byte[] body,
            String headerJson,
            int method,
            int responseType,
            int connectTimeout,
            int readTimeout);
    void onHttpConnectionAbort(int object_id);

    void onTryDownloadFile(String url, int object_id);

    boolean onPreHandleTouchEvent(MotionEvent motionEvent);

    void onExitGameError(int error);
}
