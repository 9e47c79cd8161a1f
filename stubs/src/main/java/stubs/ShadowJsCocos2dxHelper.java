/*
 * Robolectric shadow for the JS Cocos2dxHelper's native calls: games become JsGame handles whose
 * config sets only the path, and each send or notify call adds one line to Engine's record for
 * that id.
 */
package stubs;

import org.cocos2dx.lib.js.Cocos2dxHelper;
import org.cocos2dx.lib.js.Cocos2dxHelperData;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the native engine's side of the JS Cocos2dxHelper: it creates game objects, takes
 * their config, and keeps what each game receives in the {@link Engine} record.
 */
@Implements(value = Cocos2dxHelper.class, isInAndroidSdk = false)
public class ShadowJsCocos2dxHelper {

	@Implementation
	protected static long nativeCreateGame(int launcherId) {
		return JsGame.create(launcherId);
	}

	@Implementation
	protected static void nativeSetGameConfigInfo(long handle, Cocos2dxHelperData data) {
		JsGame game = JsGame.get(handle);
		if (game != null) {
			game.gamePath = data.mGamePath;
		}
	}

	@Implementation
	protected static void nativeSendMessageToGame(int id, String type, Map<String, Object> params, int state) {
		Engine.record(id, Engine.join("sendMessage", type, params, state));
	}

	@Implementation
	protected static void nativeEvalString(int id, String script) {
		Engine.record(id, Engine.join("evalString", script));
	}

	@Implementation
	protected static void nativeAddGameResource(int id, String path) {
		Engine.record(id, Engine.join("addGameResource", path));
		// The success or failure callback runs inside this call, chosen only by whether the path
		// exists on disk.
		if (path != null && new File(path).exists()) {
			Cocos2dxHelper.onAddGameResourceSuccessJNI(id, path);
		} else {
			Cocos2dxHelper.onAddGameResourceFailureJNI(id, path, "no such file: " + path);
		}
	}

	@Implementation
	protected static void nativeNotifyReceiveDataFromNetProxy(int id, String reqId, String header, byte[] body) {
		Engine.record(id, Engine.join("netProxyReceive", reqId, header, body));
	}

	@Implementation
	protected static void nativeNotifyWebSocketOnOpen(int id, String url, int socket) {
		Engine.record(id, Engine.join("webSocketOpen", url, socket));
	}

	@Implementation
	protected static void nativeNotifyWebSocketOnStringMessage(int id, String msg, int socket) {
		Engine.record(id, Engine.join("webSocketString", msg, socket));
	}

	@Implementation
	protected static void nativeNotifyWebSocketOnBinaryMessage(int id, byte[] msg, int socket) {
		Engine.record(id, Engine.join("webSocketBinary", msg, socket));
	}

	@Implementation
	protected static void nativeNotifyWebSocketOnError(int id, String error, int socket) {
		Engine.record(id, Engine.join("webSocketError", error, socket));
	}

	@Implementation
	protected static void nativeNotifyWebSocketOnClose(int id, String reason, int socket) {
		Engine.record(id, Engine.join("webSocketClose", reason, socket));
	}

	@Implementation
	protected static void nativeNotifyHttpConnectionResponse(int id, int connection, String header, byte[] body, int length) {
		Engine.record(id, Engine.join("httpResponse", connection, header, body, length));
	}

	@Implementation
	protected static void nativeNotifyHttpConnectionFailure(int id, String error, int connection) {
		Engine.record(id, Engine.join("httpFailure", error, connection));
	}

	@Implementation
	protected static void nativeNotifyDownloadFileSuccess(int id, String path, boolean deleteAfterUse, int task) {
		Engine.record(id, Engine.join("downloadSuccess", path, deleteAfterUse, task));
	}

	@Implementation
	protected static void nativeNotifyDownloadFileFailure(int id, int task) {
		Engine.record(id, Engine.join("downloadFailure", task));
	}

	@Implementation
	protected static void nativeNotifyDownloadFileProgress(int id, int written, int total, int task) {
		Engine.record(id, Engine.join("downloadProgress", written, total, task));
	}

	@Implementation
	protected static void nativeNotifyNotDownloadFileRequest(int id, int task) {
		Engine.record(id, Engine.join("notDownloadRequest", task));
	}
}
