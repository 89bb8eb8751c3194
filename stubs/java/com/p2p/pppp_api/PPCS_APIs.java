// Stand-in for the vendor PPCS P2P library (a JNI wrapper around a native .so that can't be had here).
// Each session is one TCP connection to a device stand-in on 127.0.0.1; its port is read at connect time
// from the System property "p2p.device.port" (no property -> -6 device not online).
//
// Wire format on that socket:
//   client -> device, once after connecting: the DID in UTF-8 followed by '\n';
//   then both ways, one record per PPCS_Write: [u8 channel][u32 big-endian length][length data bytes].
// A reader thread per session puts incoming records into per-channel byte queues that PPCS_Read drains.
// Return codes: 0 ok, -1 not initialized, -2 already initialized, -3 time out, -4 invalid ID,
// -6 device not online, -11 invalid session handle, -12 closed by remote, -14 closed by call.
package com.p2p.pppp_api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PPCS_APIs {
    /** System property holding the device stand-in's TCP port on 127.0.0.1. */
    public static final String DEVICE_PORT_PROPERTY = "p2p.device.port";

    /** Version 4.2.0.0 (bytes major, minor, patch, build). */
    public static int ms_verAPI = 0x04020000;

    private static final int ERROR_PPCS_SUCCESSFUL = 0;
    private static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    private static final int ERROR_PPCS_ALREADY_INITIALIZED = -2;
    private static final int ERROR_PPCS_TIME_OUT = -3;
    private static final int ERROR_PPCS_INVALID_ID = -4;
    private static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
    private static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    private static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
    private static final int ERROR_PPCS_SESSION_CLOSED_CALLED = -14;

    private static final int CONNECT_TIMEOUT_MS = 5000;

    private static volatile boolean initialized;
    private static final AtomicInteger nextHandle = new AtomicInteger();
    private static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();

    /** One TCP connection to the device; its monitor guards the channel queues and the closed flags. */
    private static class Session {
        final Socket socket;
        final DataOutputStream out;
        final String did;
        final long connectedAt = System.currentTimeMillis();
        final Map<Integer, ArrayDeque<byte[]>> queues = new HashMap<>();
        final Map<Integer, Integer> offsets = new HashMap<>();
        boolean remoteClosed;
        boolean closedLocally;

        Session(Socket socket, String did) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
            this.did = did;
        }

        ArrayDeque<byte[]> queue(int ch) {
            return queues.computeIfAbsent(ch, k -> new ArrayDeque<>());
        }

        int queued(int ch) {
            int n = -offsets.getOrDefault(ch, 0);
            for (byte[] chunk : queue(ch)) {
                n += chunk.length;
            }
            return n;
        }

        /** Copies queued bytes of channel ch into buf[from..to), returns the new fill position. */
        int take(int ch, byte[] buf, int from, int to) {
            ArrayDeque<byte[]> q = queue(ch);
            int off = offsets.getOrDefault(ch, 0);
            while (from < to && !q.isEmpty()) {
                byte[] chunk = q.peekFirst();
                int n = Math.min(to - from, chunk.length - off);
                System.arraycopy(chunk, off, buf, from, n);
                from += n;
                off += n;
                if (off == chunk.length) {
                    q.pollFirst();
                    off = 0;
                }
            }
            offsets.put(ch, off);
            return from;
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int ch = in.readUnsignedByte();
                    int len = in.readInt();
                    byte[] data = new byte[len];
                    in.readFully(data);
                    synchronized (this) {
                        queue(ch).addLast(data);
                        notifyAll();
                    }
                }
            } catch (IOException e) {
                synchronized (this) {
                    if (!closedLocally) {
                        remoteClosed = true;
                    }
                    notifyAll();
                }
            }
        }

        void close() {
            synchronized (this) {
                closedLocally = true;
                notifyAll();
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static int PPCS_Initialize(byte[] initString) {
        synchronized (PPCS_APIs.class) {
            if (initialized) {
                return ERROR_PPCS_ALREADY_INITIALIZED;
            }
            initialized = true;
            return ERROR_PPCS_SUCCESSFUL;
        }
    }

    public static int PPCS_DeInitialize() {
        initialized = false;
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static String PPCS_GetAPIInformation() {
        return "{\"NumSess\":" + sessions.size() + ",\"NumRunningListen\":0,\"NumRunningConnect\":0,\"LastLoginAck\":0}";
    }

    public static int PPCS_NetworkDetect(st_PPCS_NetInfo netInfo, int udpPort) {
        netInfo.bFlagInternet = 1;
        netInfo.bFlagHostResolved = 1;
        netInfo.bFlagServerHello = 1;
        netInfo.NAT_Type = 0;
        netInfo.MyWanIP = "127.0.0.1";
        netInfo.MyLanIP = "127.0.0.1";
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_NetworkDetectByServer(st_PPCS_NetInfo netInfo, int udpPort, String serverString) {
        return PPCS_NetworkDetect(netInfo, udpPort);
    }

    /**
     * Opens the session: TCP to 127.0.0.1:{p2p.device.port}, then sends the DID line. The mode and UDP
     * port are ignored. Returns a handle >= 0 or an error code.
     */
    public static int PPCS_Connect(String did, byte mode, int udpPort) {
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        if (did == null || did.isEmpty()) {
            return ERROR_PPCS_INVALID_ID;
        }
        Integer port = Integer.getInteger(DEVICE_PORT_PROPERTY);
        if (port == null) {
            return ERROR_PPCS_DEVICE_NOT_ONLINE;
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress("127.0.0.1", port), CONNECT_TIMEOUT_MS);
            socket.setTcpNoDelay(true);
            Session s = new Session(socket, did);
            s.out.write((did + "\n").getBytes(StandardCharsets.UTF_8));
            s.out.flush();
            int handle = nextHandle.getAndIncrement();
            sessions.put(handle, s);
            Thread reader = new Thread(s::readLoop, "PPCS-reader-" + handle);
            reader.setDaemon(true);
            reader.start();
            return handle;
        } catch (SocketTimeoutException e) {
            closeQuietly(socket);
            return ERROR_PPCS_TIME_OUT;
        } catch (IOException e) {
            closeQuietly(socket);
            return ERROR_PPCS_DEVICE_NOT_ONLINE;
        }
    }

    public static int PPCS_ConnectByServer(String did, byte mode, int udpPort, String serverString) {
        return PPCS_Connect(did, mode, udpPort);
    }

    public static int PPCS_Connect_Break() {
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** No server here, so nobody can connect to a listening device: always times out. */
    public static int PPCS_Listen(String did, int timeoutSec, int udpPort, byte mode, String apiLicense) {
        return ERROR_PPCS_TIME_OUT;
    }

    public static int PPCS_Listen_Break() {
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Reports "not logged in" (0): there is no P2P server to log in to. */
    public static int PPCS_LoginStatus_Check(byte[] loginStatus) {
        loginStatus[0] = 0;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** 0 and fills info while the session is open; -12 after the device closed it; -11 for an unknown handle. */
    public static int PPCS_Check(int handle, st_PPCS_Session info) {
        Session s = sessions.get(handle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        synchronized (s) {
            if (s.remoteClosed) {
                return ERROR_PPCS_SESSION_CLOSED_REMOTE;
            }
        }
        info.Skt = s.socket.getLocalPort();
        info.RemoteIP = "127.0.0.1";
        info.RemotePort = s.socket.getPort();
        info.MyLocalIP = "127.0.0.1";
        info.MyLocalPort = s.socket.getLocalPort();
        info.MyWanIP = "127.0.0.1";
        info.MyWanPort = s.socket.getLocalPort();
        info.ConnectTime = (int) ((System.currentTimeMillis() - s.connectedAt) / 1000);
        info.DID = s.did;
        info.CorD = 0;
        info.Mode = 0;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Nothing waits to be sent (writes go straight to the socket); rSize gets the bytes queued on ch. */
    public static int PPCS_Check_Buffer(int handle, byte ch, int[] wSize, int[] rSize) {
        Session s = sessions.get(handle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        synchronized (s) {
            if (s.remoteClosed) {
                return ERROR_PPCS_SESSION_CLOSED_REMOTE;
            }
            if (wSize != null) {
                wSize[0] = 0;
            }
            if (rSize != null) {
                rSize[0] = s.queued(ch & 0xFF);
            }
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Sends data[0..len) as one record on channel ch; returns len or an error code. */
    public static int PPCS_Write(int handle, byte ch, byte[] data, int len) {
        Session s = sessions.get(handle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        synchronized (s) {
            if (s.closedLocally) {
                return ERROR_PPCS_SESSION_CLOSED_CALLED;
            }
            if (s.remoteClosed) {
                return ERROR_PPCS_SESSION_CLOSED_REMOTE;
            }
        }
        try {
            synchronized (s.out) {
                s.out.writeByte(ch & 0xFF);
                s.out.writeInt(len);
                s.out.write(data, 0, len);
                s.out.flush();
            }
            return len;
        } catch (IOException e) {
            synchronized (s) {
                if (!s.closedLocally) {
                    s.remoteClosed = true;
                }
                s.notifyAll();
                return s.closedLocally ? ERROR_PPCS_SESSION_CLOSED_CALLED : ERROR_PPCS_SESSION_CLOSED_REMOTE;
            }
        }
    }

    /**
     * Reads up to size[0] bytes of channel ch into buf. Waits until size[0] bytes have arrived (0),
     * timeoutMs passed (-3), or the session ended (-12 remote / -14 closed here); timeoutMs < 0 waits
     * for ever. On return size[0] holds the number of bytes copied, also when the result is negative.
     */
    public static int PPCS_Read(int handle, byte ch, byte[] buf, int[] size, int timeoutMs) {
        Session s = sessions.get(handle);
        if (s == null) {
            size[0] = 0;
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        int want = size[0];
        int got = 0;
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (s) {
            while (true) {
                got = s.take(ch & 0xFF, buf, got, want);
                if (got >= want) {
                    size[0] = got;
                    return ERROR_PPCS_SUCCESSFUL;
                }
                if (s.closedLocally) {
                    size[0] = got;
                    return ERROR_PPCS_SESSION_CLOSED_CALLED;
                }
                if (s.remoteClosed) {
                    size[0] = got;
                    return ERROR_PPCS_SESSION_CLOSED_REMOTE;
                }
                long left = deadline - System.currentTimeMillis();
                if (timeoutMs >= 0 && left <= 0) {
                    size[0] = got;
                    return ERROR_PPCS_TIME_OUT;
                }
                try {
                    s.wait(timeoutMs < 0 ? 0 : left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    size[0] = got;
                    return ERROR_PPCS_TIME_OUT;
                }
            }
        }
    }

    /** Packet send, carried like PPCS_Write. */
    public static int PPCS_PktSend(int handle, byte ch, byte[] data, int len) {
        return PPCS_Write(handle, ch, data, len);
    }

    /** Packet receive, carried like PPCS_Read. */
    public static int PPCS_PktRecv(int handle, byte ch, byte[] buf, int[] size, int timeoutMs) {
        return PPCS_Read(handle, ch, buf, size, timeoutMs);
    }

    public static int PPCS_Close(int handle) {
        Session s = sessions.remove(handle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        s.close();
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_ForceClose(int handle) {
        return PPCS_Close(handle);
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
