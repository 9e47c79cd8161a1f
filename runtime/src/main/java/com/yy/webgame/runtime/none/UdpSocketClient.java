/*
 * Runs a UDP endpoint on two worker threads and reports its events through UdpCallback, tagging
 * each with clientId and the userData value given at construction. bind opens the socket, calls
 * onOpen, and starts a receive thread that hands each datagram to onReceive and a send thread that
 * drains the packets queued by send. close clears running, which both loops poll, and calls
 * onClose at once; each thread clears its own active flag as it leaves. send has effect only after
 * a successful bind, because until then sendActive is false and sendQueue is null.
 */
package com.yy.webgame.runtime.none;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.IllegalBlockingModeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Log;

public class UdpSocketClient {
    /**
     * Receive buffer size; DatagramSocket.receive cuts longer datagrams to this many bytes.
     */
    public static final int BUFFER_SIZE = 1024;
    public static final String TAG ="UDPSocket";
    public interface UdpCallback {
        void onOpen(int clientId, int userData);
        void onReceive(int clientId, byte[] data, int userData);
        void onError(int clientId, String error, int userData);
        void onClose(int clientId, int socketError, int userData);
    }
    public UdpCallback callback;
    public int clientId;
    public int contextId;
    public DatagramSocket socket = null;
    public Thread receiveThread = null;
    public Thread sendThread = null;
    public List<DatagramPacket> sendQueue = null;

    /**
     * Polled by both loops; bind sets it and close clears it once.
     */
    public AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Each flag is true while its loop runs; together they decide which exiting thread closes the
     * socket.
     */
    public AtomicBoolean sendActive = new AtomicBoolean(false);
    public AtomicBoolean receiveActive = new AtomicBoolean(false);


    public UdpSocketClient(int clientId, int userData, UdpCallback callback) {
        this.clientId = clientId;
        this.contextId = userData;
        this.callback = callback;
    }

    private void startThreads() {
        receiveActive.set(true);
        sendActive.set(true);
        receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                receiveLoop();
            }
        });
        receiveThread.start();
        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendLoop();
            }
        });
        sendThread.start();
    }

    /**
     * Because bind sets a 100 ms socket timeout, receive returns regularly through a caught
     * timeout exception, so the loop rechecks running even when no traffic arrives. The loop holds
     * the client lock during receive, so the send thread can wait up to that long for its turn.
     */
    private void receiveLoop() {
        final byte[] receiveBuffer = new byte[BUFFER_SIZE];
        final DatagramPacket packet =
                new DatagramPacket(receiveBuffer, receiveBuffer.length);
        while(running.get()) {
            try {
                synchronized (this) {
                    if (socket != null) {
                        socket.receive(packet);
                    }
                }
                if (packet.getLength() == 0) {
                    continue;
                }
                // The data is copied because the buffer is reused for the next datagram.
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                callback.onReceive(clientId, data, contextId);
                // receive shrinks the packet length to the size of the last datagram, so it is
                // reset here; otherwise later datagrams would be cut to that size.
                packet.setLength(BUFFER_SIZE);
            } catch (IOException e) {
            }
        }

        receiveActive.set(false);
        // the thread that finishes last closes the socket
        if(!sendActive.get() && !receiveActive.get() && socket != null) {
            socket.close();
            socket = null;
            Log.d(TAG, "client close on recv-thread");
        }
    }

    /**
     * Takes the queued packets out under the queue lock and sends them outside it, so callers of
     * send are not held up by socket I/O.
     */
    private void sendLoop() {
        while(running.get()) {
            if(sendQueue.size() > 0){
                List<DatagramPacket> sendBuffer = new ArrayList<>();
                synchronized (sendQueue) {
                    for(DatagramPacket packet : sendQueue) {
                        sendBuffer.add(packet);
                    }
                    sendQueue.clear();
                }
                for(DatagramPacket packet : sendBuffer) {
                    if(!running.get()) {
                        break;
                    }
                    synchronized (this) {
                        if (socket != null) {
                            try {
                                socket.send(packet);
                            } catch (IOException e) {
                                // stop sending this batch once a packet fails
                                break;
                            }
                        }
                        else {
                            break;
                        }
                    }
                }
                sendBuffer.clear();
            }
        }
        // Once sendActive is false, send() returns early. A send already past that check adds to
        // the queue it took before, which is dropped below.
        sendActive.set(false);
        synchronized (sendQueue) {
            sendQueue.clear();
            sendQueue = null;
        }
        if(!sendActive.get() && !receiveActive.get() && socket != null) {
            socket.close();
            socket = null;
            Log.d(TAG, "client close on send-thread");
        }
    }

    /**
     * Runs the receive loop on the calling thread rather than on a thread created by startThreads.
     */
    public static void runReceive(final UdpSocketClient client) {
        client.receiveLoop();
    }

    public static void runSend(final UdpSocketClient client) {
        client.sendLoop();
    }

    /**
     * Binds to port, where 0 lets the system pick one, and returns the bound port. It returns -1
     * if the client already has a socket or binding fails; a binding failure is also reported to
     * onError. onOpen runs before the worker threads start.
     */
    public int bind(int port) {
        if (socket != null) {
            Log.e(TAG, "bind failed : client is null");
            return -1;
        }
        int localPort = -1;
        try {
            running.set(true);
            socket = new DatagramSocket(port);
            socket.setReuseAddress(true);
            socket.setSoTimeout(100);
            sendQueue = new ArrayList<>();
            callback.onOpen(clientId, contextId);
            localPort = socket.getLocalPort();

            startThreads();
        } catch (SocketException e) {
            Log.e(TAG, "failed to bind udp socket " + port + " : " + e.getMessage());
            callback.onError(clientId, e.getMessage(), contextId);
            return -1;
        }
        return localPort;
    }

    /**
     * Resolves the address and probes reachability on the caller's thread, which can block for up
     * to a second in the probe alone, then queues the packet. An unreachable host is reported
     * through onError, yet the packet is still queued. After a lookup or packet error nothing is
     * queued, and the first error message set is reported.
     */
    public void send(String address, int port, byte[] data, int offset, int length) {
        // Taken before the check and the reachability probe: the send thread sets the field to
        // null when the client closes meanwhile, and the packet then goes to the dropped queue.
        List<DatagramPacket> queue = sendQueue;
        if(!sendActive.get()) {
            Log.w(TAG, "send fail, udp socket is not not send active.");
            return;
        }
        String sendError = null;
        try {
            InetAddress ipAddress = InetAddress.getByName(address);
            boolean reachable = ipAddress.isReachable(1000);
            if (!reachable) {
                sendError = "remote host " + address + ":" + port + "is not reachable";
            }
            DatagramPacket packet = new DatagramPacket(data, offset, data.length, ipAddress, port);
            synchronized (queue) {
                queue.add(packet);
            }
        } catch (UnknownHostException e) {
            Log.e(TAG, "unknownhost" + e.getMessage());
            // Keeps the unreachable message if the failure came after it was set.
            if (sendError == null) {
                sendError = e.getMessage();
            }
        } catch (IOException e) {
            Log.e(TAG, "ioexception " + e.getMessage());
            if (sendError == null) {
                sendError = e.getMessage();
            }
        } catch(IllegalBlockingModeException e) {
            Log.e(TAG, "illegalblocking " + e.getMessage());
            if (sendError == null) {
                sendError = e.getMessage();
            }
        } catch(IllegalArgumentException e) {
            Log.e(TAG, "illegalArgument " + e.getMessage());
            if (sendError == null) {
                sendError = e.getMessage();
            }
        }
        if(sendError != null) {
            callback.onError(clientId, sendError, contextId);
        }
    }
    /**
     * compareAndSet lets only the first call proceed, so onClose fires once; it fires before the
     * worker threads have stopped and before the socket is closed.
     */
    public void close() {
        if(!running.compareAndSet(true, false)) {
            Log.w(TAG, "UDPSocket was closed before ");
            return;
        }
        if(receiveThread != null) {
            receiveThread.interrupt();
        }
        if(sendThread != null) {
            sendThread.interrupt();
        }
        callback.onClose(clientId, 0, contextId);
    }
}
