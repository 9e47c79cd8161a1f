/*
 * Keeps UDP sockets in a two-level map by launcher id and socket tag, and routes calls from native
 * code to them. bindUDPSocket creates a UdpSocketClient whose callbacks post each event onto the
 * engine logic thread, where it is handed to the matching native notify method. Send and close
 * look the socket up by tag and return silently if it is absent. Map reads and writes go through
 * the synchronized static accessors, which share one class-level lock.
 */
package org.cocos2dx.lib.js;

import com.yy.webgame.runtime.none.UdpSocketClient;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Log;

public class UDPSocketHelper {

    public static final String TAG = "UDPSocketHelper";

    /**
     * The outer key is the launcher id and the inner key is the socket tag. Both are plain
     * HashMaps, and in this class they are touched only inside the synchronized accessors.
     */
    public static Map<Integer, Map<Integer, UdpSocketClient>> sockets = new HashMap<>();

    /**
     * A tag that is already present is only logged and left as it is, so bind never creates a
     * second client for the same launcher id and tag.
     */
    public static void bindUDPSocket(int gameLauncherId, final int tag) {
        UdpSocketClient socket = getUDPSocket(gameLauncherId, tag);
        if (socket != null) {
            Log.e(TAG, "onUDPSocketBindJNI, tag " + tag + " already bound ! ");
            return;
        }
        // Each callback passes the connId reported by the client on as the id for runOnEngineLogic
        // and as the connId given to native code.
        UdpSocketClient udpSocketClient = new UdpSocketClient(gameLauncherId, tag, new UdpSocketClient.UdpCallback() {
            @Override
            public void onOpen(int connId, int tag) {
                Log.d(TAG, "java onlistening " + connId + "," +tag);
                dispatchListening(connId, tag);
            }

            @Override
            public void onReceive(int connId, byte[] arr, int reslen) {
                dispatchBinaryMessage(connId, arr,reslen);
            }

            @Override
            public void onError(int connId, String errMsg, int socketTag) {
                dispatchError(connId, errMsg, socketTag);
            }

            @Override
            public void onClose(int connId, int closeCode, int socketTag) {
                dispatchClose(connId, socketTag, closeCode);
            }
        });
        putUDPSocket(gameLauncherId, tag, udpSocketClient);
    }

    /**
     * Because binding comes first, an existing client for the tag is reused. The result is the
     * client's bind(port) return value, or -1 if no client is found after binding.
     */
    public static int listenUDPSocket(int gameLauncherId, int port, int tag) {
        bindUDPSocket(gameLauncherId, tag);
        UdpSocketClient socket = getUDPSocket(gameLauncherId, tag);
        if (socket == null) {
            Log.e(TAG, "onUDPSocketBindJNI failed : gameLauncherID " + gameLauncherId + ", port " + port + " " + tag);
            return -1;
        }
        return socket.bind(port);
    }

    public static void sendString(int gameLauncherId, String destHost, int destPort, String str, int tag) {
        UdpSocketClient socket = getUDPSocket(gameLauncherId, tag);
        if (socket == null) {
            return;
        }
        // getBytes uses the platform default charset, which on Android is UTF-8, and the whole
        // array is sent.
        byte[] bytes = str.getBytes();
        socket.send(destHost, destPort, bytes, 0, bytes.length);
    }

    public static void sendBytes(int gameLauncherId, String destHost, int destPort, byte[] bytes, int tag) {
        UdpSocketClient socket = getUDPSocket(gameLauncherId, tag);
        if (socket == null) {
            return;
        }
        socket.send(destHost, destPort, bytes, 0, bytes.length);
    }

    /**
     * Only the inner entry is removed, and the launcher's inner map stays until
     * closeAllUDPSockets.
     */
    public static void closeUDPSocket(int gameLauncherId, int tag) {
        UdpSocketClient socket = getUDPSocket(gameLauncherId, tag);
        if (socket == null) {
            return;
        }
        socket.close();
        removeUDPSocket(gameLauncherId, tag);
    }

    // sockets manager
    public synchronized static UdpSocketClient getUDPSocket(int gameLauncherId, int tag) {
        if (sockets.containsKey(gameLauncherId)) {
            Map<Integer, UdpSocketClient> socketsOfGame = sockets.get(gameLauncherId);
            if (socketsOfGame.containsKey(tag)) {
                return socketsOfGame.get(tag);
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Creates the launcher's inner map on first use.
     */
    public synchronized static void putUDPSocket(int gameLauncherId, int tag, UdpSocketClient socket) {
        Map<Integer, UdpSocketClient> socketsOfGame;
        if (sockets.containsKey(gameLauncherId)) {
            socketsOfGame = sockets.get(gameLauncherId);
        } else {
            socketsOfGame = new HashMap<Integer, UdpSocketClient>();
            sockets.put(gameLauncherId, socketsOfGame);
        }
        socketsOfGame.put(tag, socket);
    }

    public synchronized static void removeUDPSocket(int gameLauncherId, int tag) {
        if (sockets.containsKey(gameLauncherId)) {
            Map<Integer, UdpSocketClient> socketsOfGame = sockets.get(gameLauncherId);
            if (socketsOfGame.containsKey(tag)) {
                socketsOfGame.remove(tag);
            }
        }
    }

    /**
     * Each client is closed while the class lock is held. Then the inner map is cleared and the
     * launcher entry dropped, so a later bind for that launcher starts from a new inner map.
     */
    public synchronized static void closeAllUDPSockets(final int gameLauncherId) {
        if (sockets.containsKey(gameLauncherId)) {
            Log.d(TAG, "closeAllUDPSocket");
            Map<Integer, UdpSocketClient> socketsOfGame = sockets.get(gameLauncherId);
            for (UdpSocketClient client : socketsOfGame.values()) {
                client.close();
            }
            socketsOfGame.clear();
            sockets.remove(gameLauncherId);
        }
    }

    /**
     * Each dispatch method posts its notification to the engine logic thread of the given id
     * instead of calling native code on the socket callback's thread.
     */
    public static void dispatchListening(final int gameLauncherId, final int listenTag) {
        Cocos2dxHelper.runOnEngineLogic(gameLauncherId, new Runnable() {
            @Override
            public void run() {
                notifyListening(gameLauncherId, listenTag);
            }
        });
    }

    public static void dispatchBinaryMessage(final int gameLauncherId, final byte[] data, final int count) {
        Cocos2dxHelper.runOnEngineLogic(gameLauncherId, new Runnable() {
            @Override
            public void run() {
                notifyBinaryMessage(gameLauncherId, data, count);
            }
        });
    }

    /**
     * The parameter named port receives onError's socketTag.
     */
    public static void dispatchError(final int gameLauncherId, final String errMsg, final int port) {
        Cocos2dxHelper.runOnEngineLogic(gameLauncherId, new Runnable() {
            @Override
            public void run() {
                notifyError(gameLauncherId, errMsg, port);
            }
        });
    }

    /**
     * Arguments are passed in order to nativeNotifyUDPSocketOnClose: onClose's socketTag arrives
     * as listenTag and its closeCode as errno.
     */
    public static void dispatchClose(final int gameLauncherId, final int listenTag, final int errno) {
        Cocos2dxHelper.runOnEngineLogic(gameLauncherId, new Runnable() {
            @Override
            public void run() {
                notifyClose(gameLauncherId, listenTag, errno);
            }
        });
    }


    public static native void nativeNotifyUDPSocketOnListening(int connId, int listenTag);
    public static native void nativeNotifyUDPSocketOnBinaryMessage(int connId, byte[] data, int count);
    public static native void nativeNotifyUDPSocketOnError(int connId, String errMsg, int port);
    public static native void nativeNotifyUDPSocketOnClose(int connId, int listenTag, int errno);

    public static void notifyListening(int connId, int listenTag) {
        nativeNotifyUDPSocketOnListening(connId, listenTag);
    }

    public static void notifyBinaryMessage(int connId, byte[] data, int count) {
        nativeNotifyUDPSocketOnBinaryMessage(connId, data, count);
    }

    public static void notifyError(int connId, String errMsg, int port) {
        nativeNotifyUDPSocketOnError(connId, errMsg, port);
    }

    public static void notifyClose(int connId, int listenTag, int errno) {
        nativeNotifyUDPSocketOnClose(connId, listenTag, errno);
    }
}
