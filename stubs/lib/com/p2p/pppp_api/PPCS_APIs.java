/*
 * Everything runs on plain Java sockets with no native library. The udpPort and enableLanSearch
 * arguments are accepted but never read. The info objects are only partly filled, with each WAN
 * field copied from its local counterpart instead of coming from a server as in the SDK.
 */
package com.p2p.pppp_api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;

/**
 * Stand-in for the PPCS P2P SDK's Java API (com.p2p.pppp_api; the SDK is a native library not
 * served by any registry here). It does the work over this machine's network with its own simple
 * protocol, not the SDK's:
 * - Devices are looked up at one host: the host of the smc.server setting (system property), else
 *   the init string given to PPCS_Initialize. A device listens there on TCP port DEVICE_PORT
 *   (33301, the number of its UDP search port).
 * - Each message on the connection is: channel (1 byte), payload length (4 bytes, big-endian),
 *   payload. Channels 0..7 carry the session's bytes. Channel 0xFF is the handshake: PPCS_Connect
 *   sends the DID (ASCII) and the device answers one byte, 0 when it is that DID; any other answer
 *   or no device there gives ERROR_PPCS_DEVICE_NOT_ONLINE, a connect time-out ERROR_PPCS_TIME_OUT.
 * - Each channel is a byte stream: PPCS_Read returns exactly the size asked for, waiting up to the
 *   time-out (a negative time-out waits without end); else it returns ERROR_PPCS_TIME_OUT, or
 *   ERROR_PPCS_SESSION_CLOSED_REMOTE once the other side has closed, with the bytes it had.
 * - Closing the connection closes the session. Handles are the lowest free slot, from 0.
 * The error codes are numbered in the order the app's callers list them (0, -1, -2, ...), which
 * matches the literal codes the callers also use (-3 time out, -5, -11, -12, -13).
 */
public class PPCS_APIs {
    public static int ms_verAPI = 0;

    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    public static final int ERROR_PPCS_ALREADY_INITIALIZED = -2;
    public static final int ERROR_PPCS_TIME_OUT = -3;
    public static final int ERROR_PPCS_INVALID_ID = -4;
    public static final int ERROR_PPCS_INVALID_PARAMETER = -5;
    public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
    public static final int ERROR_PPCS_FAIL_TO_RESOLVE_NAME = -7;
    public static final int ERROR_PPCS_INVALID_PREFIX = -8;
    public static final int ERROR_PPCS_ID_OUT_OF_DATE = -9;
    public static final int ERROR_PPCS_NO_RELAY_SERVER_AVAILABLE = -10;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
    public static final int ERROR_PPCS_SESSION_CLOSED_TIMEOUT = -13;
    public static final int ERROR_PPCS_SESSION_CLOSED_CALLED = -14;
    public static final int ERROR_PPCS_REMOTE_SITE_BUFFER_FULL = -15;
    public static final int ERROR_PPCS_USER_LISTEN_BREAK = -16;
    public static final int ERROR_PPCS_MAX_SESSION = -17;
    public static final int ERROR_PPCS_UDP_PORT_BIND_FAILED = -18;
    public static final int ERROR_PPCS_USER_CONNECT_BREAK = -19;
    public static final int ERROR_PPCS_SESSION_CLOSED_INSUFFICIENT_MEMORY = -20;
    public static final int ERROR_PPCS_INVALID_APILICENSE = -21;
    public static final int ERROR_PPCS_FAIL_TO_CREATE_THREAD = -22;
    public static final int ERROR_PPCS_INVALID_DSK = -23;

    public static final int DEVICE_PORT = 33301;
    public static final int HANDSHAKE = 0xFF;
    static final int CHANNELS = 8;
    static final int CONNECT_TIMEOUT_MS = 3000;

    private static String initString;
    private static volatile Socket connecting;
    private static final Session[] sessions = new Session[8];

    public static String PPCS_GetAPIInformation() {
        return "PPCS stand-in over TCP port " + DEVICE_PORT;
    }

    public static synchronized int PPCS_Initialize(byte[] init) {
        if (init == null) {
            return ERROR_PPCS_INVALID_PARAMETER;
        }
        if (initString != null) {
            return ERROR_PPCS_ALREADY_INITIALIZED;
        }
        String text = new String(init);
        initString = text.indexOf('\0') < 0 ? text : text.substring(0, text.indexOf('\0'));
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static synchronized int PPCS_DeInitialize() {
        if (initString == null) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        for (int i = 0; i < sessions.length; i++) {
            PPCS_Close(i);
        }
        initString = null;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Resolves the device host and finds this machine's address towards it. */
    public static int PPCS_NetworkDetect(st_PPCS_NetInfo netInfo, int udpPort) {
        // Unlike the SDK, which probes its servers to fill bFlagServerHello and NAT_Type, this
        // leaves both fields as the caller passed them.
        String host = host();
        if (host == null) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        // Connecting a DatagramSocket sends no packet: it only resolves the host and picks the
        // local route. Both flags are therefore set to 1 whenever the name resolves, without any
        // check that the host answers.
        try (DatagramSocket probe = new DatagramSocket()) {
            probe.connect(InetAddress.getByName(host), DEVICE_PORT);
            netInfo.bFlagInternet = 1;
            netInfo.bFlagHostResolved = 1;
            netInfo.MyLanIP = probe.getLocalAddress().getHostAddress();
            netInfo.MyWanIP = netInfo.MyLanIP;
            return ERROR_PPCS_SUCCESSFUL;
        } catch (IOException e) {
            return ERROR_PPCS_FAIL_TO_RESOLVE_NAME;
        }
    }

    public static int PPCS_Connect(String did, byte enableLanSearch, int udpPort) {
        // The device is reached only by TCP at host(). There is no LAN broadcast search or relay
        // fallback as in the SDK, whatever enableLanSearch says.
        String host = host();
        if (host == null) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        if (did == null || did.isEmpty()) {
            return ERROR_PPCS_INVALID_ID;
        }
        Socket socket = new Socket();
        connecting = socket;
        try {
            socket.connect(new InetSocketAddress(host, DEVICE_PORT), CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(CONNECT_TIMEOUT_MS);
            Session session = new Session(did, socket);
            session.send(HANDSHAKE, did.getBytes(), did.length());
            int channel = session.in.readUnsignedByte();
            byte[] answer = new byte[session.in.readInt()];
            session.in.readFully(answer);
            if (channel != HANDSHAKE || answer.length != 1 || answer[0] != 0) {
                socket.close();
                return ERROR_PPCS_DEVICE_NOT_ONLINE;
            }
            socket.setSoTimeout(0);
            return open(session);
        } catch (UnknownHostException e) {
            return ERROR_PPCS_FAIL_TO_RESOLVE_NAME;
        } catch (IOException e) {
            boolean broken = connecting != socket;
            close(socket);
            if (broken) {
                return ERROR_PPCS_USER_CONNECT_BREAK;
            }
            return e instanceof SocketTimeoutException ? ERROR_PPCS_TIME_OUT : ERROR_PPCS_DEVICE_NOT_ONLINE;
        } finally {
            connecting = null;
        }
    }

    /** Ends a PPCS_Connect in progress, which then returns ERROR_PPCS_USER_CONNECT_BREAK. */
    public static int PPCS_Connect_Break() {
        Socket socket = connecting;
        connecting = null;
        close(socket);
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Check(int session, st_PPCS_Session sessionInfo) {
        Session s = session(session);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (s.remoteClosed) {
            return ERROR_PPCS_SESSION_CLOSED_REMOTE;
        }
        sessionInfo.DID = s.did;
        sessionInfo.RemoteIP = s.socket.getInetAddress().getHostAddress();
        sessionInfo.RemotePort = s.socket.getPort();
        sessionInfo.MyLocalIP = s.socket.getLocalAddress().getHostAddress();
        sessionInfo.MyLocalPort = s.socket.getLocalPort();
        // The WAN address and port simply repeat the local socket's, and Mode and CorD are fixed
        // at 0. The SDK reports them for the actual session. Skt is left untouched.
        sessionInfo.MyWanIP = sessionInfo.MyLocalIP;
        sessionInfo.MyWanPort = sessionInfo.MyLocalPort;
        sessionInfo.ConnectTime = (int) ((System.currentTimeMillis() - s.connectTime) / 1000);
        sessionInfo.Mode = 0;
        sessionInfo.CorD = 0;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Writes go straight to the socket, so nothing is ever left to send. */
    public static int PPCS_Check_Buffer(int session, byte channel, int[] writeSize, int[] readSize) {
        Session s = session(session);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (channel < 0 || channel >= CHANNELS) {
            return ERROR_PPCS_INVALID_PARAMETER;
        }
        if (s.remoteClosed) {
            return ERROR_PPCS_SESSION_CLOSED_REMOTE;
        }
        // The count is fixed at 0 because send writes and flushes synchronously. The SDK's count
        // can be non-zero while queued data waits to go out.
        if (writeSize != null) {
            writeSize[0] = 0;
        }
        if (readSize != null) {
            synchronized (s) {
                readSize[0] = s.size[channel];
            }
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Write(int session, byte channel, byte[] data, int size) {
        Session s = session(session);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (channel < 0 || channel >= CHANNELS || data == null || size < 0 || size > data.length) {
            return ERROR_PPCS_INVALID_PARAMETER;
        }
        try {
            s.send(channel, data, size);
            // The call returns only after the whole frame is written and flushed, so it can block
            // on a slow peer. The SDK instead queues the data in its send buffer.
            return size;
        } catch (IOException e) {
            return ERROR_PPCS_SESSION_CLOSED_REMOTE;
        }
    }

    public static int PPCS_Read(int session, byte channel, byte[] data, int[] size, int timeoutMs) {
        Session s = session(session);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (channel < 0 || channel >= CHANNELS || data == null || size[0] < 0 || size[0] > data.length) {
            return ERROR_PPCS_INVALID_PARAMETER;
        }
        return s.read(channel, data, size, timeoutMs);
    }

    public static int PPCS_Close(int session) {
        Session s;
        synchronized (sessions) {
            s = session(session);
            if (s == null) {
                return ERROR_PPCS_INVALID_SESSION_HANDLE;
            }
            sessions[session] = null;
        }
        synchronized (s) {
            s.closed = true;
            s.notifyAll();
        }
        close(s.socket);
        return ERROR_PPCS_SUCCESSFUL;
    }

    private static synchronized String host() {
        String server = System.getProperty("smc.server");
        if (initString != null && server != null) {
            try {
                String host = new URI(server).getHost();
                if (host != null) {
                    return host;
                }
            } catch (Exception e) {
                // not a URL: the init string stands
            }
        }
        return initString;
    }

    private static int open(Session s) {
        synchronized (sessions) {
            for (int i = 0; i < sessions.length; i++) {
                if (sessions[i] == null) {
                    sessions[i] = s;
                    new Thread(s, "PPCS session " + i).start();
                    return i;
                }
            }
        }
        close(s.socket);
        return ERROR_PPCS_MAX_SESSION;
    }

    private static Session session(int handle) {
        synchronized (sessions) {
            return handle >= 0 && handle < sessions.length ? sessions[handle] : null;
        }
    }

    private static void close(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /** One connection: its reader thread fills each channel's buffer. */
    private static class Session implements Runnable {
        final String did;
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        final long connectTime = System.currentTimeMillis();
        final byte[][] data = new byte[CHANNELS][4096];
        final int[] size = new int[CHANNELS];
        volatile boolean remoteClosed;
        boolean closed;

        Session(String did, Socket socket) throws IOException {
            this.did = did;
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
        }

        void send(int channel, byte[] payload, int length) throws IOException {
            synchronized (out) {
                out.writeByte(channel);
                out.writeInt(length);
                out.write(payload, 0, length);
                out.flush();
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    int channel = in.readUnsignedByte();
                    byte[] payload = new byte[in.readInt()];
                    in.readFully(payload);
                    if (channel < CHANNELS) {
                        append(channel, payload);
                    }
                }
            } catch (IOException e) {
                synchronized (this) {
                    remoteClosed = true;
                    notifyAll();
                }
            }
        }

        synchronized void append(int channel, byte[] payload) {
            int need = size[channel] + payload.length;
            if (need > data[channel].length) {
                byte[] bigger = new byte[Math.max(need, data[channel].length * 2)];
                System.arraycopy(data[channel], 0, bigger, 0, size[channel]);
                data[channel] = bigger;
            }
            System.arraycopy(payload, 0, data[channel], size[channel], payload.length);
            size[channel] = need;
            notifyAll();
        }

        synchronized int read(int channel, byte[] buf, int[] length, int timeoutMs) {
            int want = length[0];
            long end = System.currentTimeMillis() + timeoutMs;
            try {
                while (size[channel] < want && !remoteClosed && !closed) {
                    long left = end - System.currentTimeMillis();
                    if (timeoutMs >= 0 && left <= 0) {
                        break;
                    }
                    wait(timeoutMs < 0 ? 0 : left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            int n = Math.min(want, size[channel]);
            System.arraycopy(data[channel], 0, buf, 0, n);
            System.arraycopy(data[channel], n, data[channel], 0, size[channel] - n);
            size[channel] -= n;
            length[0] = n;
            if (n == want) {
                return ERROR_PPCS_SUCCESSFUL;
            }
            if (closed) {
                return ERROR_PPCS_SESSION_CLOSED_CALLED;
            }
            return remoteClosed ? ERROR_PPCS_SESSION_CLOSED_REMOTE : ERROR_PPCS_TIME_OUT;
        }
    }
}
