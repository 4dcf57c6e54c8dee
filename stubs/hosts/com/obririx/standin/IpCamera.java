package com.obririx.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for an IP camera on the LAN (a device, not to be had here), at one address of this
 * machine. It answers the UDP device search on port 33301 (12-byte request, BC_GET_DEVICE) with
 * the 268-byte BC_GET_DEVICE_RESP, its DID at byte 100, broadcast on its subnet to port 33301. It
 * takes P2P sessions as the PPCS stand-in (stubs/lib com.p2p.pppp_api.PPCS_APIs) frames them, on
 * TCP port 33301. On channel 0 it answers login, time, live-open and live-close (16-byte command
 * header, payload; reply: the header and a ret int, 0 or -1); while live it sends a video frame on
 * channel 1 every 40 ms (12-byte frame header, 28-byte video header, payload), each preceded by an
 * audio frame (20-byte audio header) when withAudio is set. All integers little-endian.
 */
public class IpCamera {
    static final int PORT = 33301;
    static final int START_CODE = 0x425A544F;
    static final int CMD_START_CODE = 0x4A485354;

    public final String did;
    private final String user;
    private final String password;
    private final InetAddress address;
    private DatagramSocket udp;
    private ServerSocket tcp;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    /** What the camera saw: search packets, P2P handshakes, command types, login and time. */
    public final List<byte[]> searches = new CopyOnWriteArrayList<>();
    public final AtomicInteger handshakes = new AtomicInteger();
    public final AtomicInteger sessions = new AtomicInteger();
    public final List<Integer> commands = new CopyOnWriteArrayList<>();
    public volatile String loginUser;
    public volatile String loginPassword;
    public volatile int zoneOffset;
    public volatile boolean withAudio;

    public IpCamera(String host, String did, String user, String password) throws IOException {
        this.address = InetAddress.getByName(host);
        this.did = did;
        this.user = user;
        this.password = password;
    }

    public IpCamera start() throws IOException {
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(address, PORT));
        udp.setBroadcast(true);
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(address, PORT));
        thread(() -> answerSearches());
        thread(() -> acceptSessions());
        return this;
    }

    /** Drops every P2P session, as a camera losing power would. */
    public void dropSessions() throws IOException {
        for (Socket client : clients) {
            client.close();
        }
    }

    public void stop() throws IOException {
        udp.close();
        tcp.close();
        dropSessions();
    }

    /** The payload of video frame n: an H.264 Annex-B NAL unit (IDR every 25th), n in its body. */
    public static byte[] videoPayload(int n) {
        ByteBuffer nal = ByteBuffer.allocate(9 + n % 7);
        // The byte after the Annex-B start code is a genuine H.264 NAL header: 0x65 marks an IDR
        // slice and 0x41 a non-IDR slice. The rest is not encoded video, so a real decoder cannot
        // turn these frames into pictures. It holds only n as a big-endian int, followed by n % 7
        // zero bytes. For example, n = 3 gives 12 bytes: 00 00 00 01 41 00 00 00 03 00 00 00.
        nal.put(new byte[]{0, 0, 0, 1, (byte) (n % 25 == 0 ? 0x65 : 0x41)}).putInt(n);
        return nal.array();
    }

    private void answerSearches() {
        byte[] buf = new byte[1024];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
                ByteBuffer in = ByteBuffer.wrap(buf, 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN);
                if (packet.getLength() < 12 || in.getInt() != START_CODE || in.getInt() != 0x0101) {
                    continue;
                }
                searches.add(Arrays.copyOf(buf, packet.getLength()));
                ByteBuffer reply = ByteBuffer.allocate(268).order(ByteOrder.LITTLE_ENDIAN);
                reply.putInt(START_CODE).putInt(0x0102).putInt(256);
                reply.position(12);
                reply.put(address.getHostAddress().getBytes());
                reply.position(100);
                reply.put(did.getBytes());
                reply.position(132);
                reply.put("IPC stand-in".getBytes());
                udp.send(new DatagramPacket(reply.array(), 268, broadcast(address), PORT));
            } catch (IOException e) {
                // closed, or the reply could not be sent: wait for the next search
            }
        }
    }

    /** The broadcast address of that address's subnet (on 127.0.0.1/8: 127.255.255.255). */
    public static InetAddress broadcast(InetAddress address) throws IOException {
        for (InterfaceAddress a : NetworkInterface.getByInetAddress(address).getInterfaceAddresses()) {
            if (a.getAddress().equals(address)) {
                int host = (int) (0xFFFFFFFFL >>> a.getNetworkPrefixLength());
                int net = ByteBuffer.wrap(address.getAddress()).getInt();
                return InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(net | host).array());
            }
        }
        return InetAddress.getByName("255.255.255.255");
    }

    private void acceptSessions() {
        while (!tcp.isClosed()) {
            try {
                final Socket client = tcp.accept();
                thread(() -> serve(client));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket client) {
        final AtomicInteger live = new AtomicInteger();
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            final DataOutputStream out = new DataOutputStream(client.getOutputStream());
            handshakes.incrementAndGet();
            int channel = in.readUnsignedByte();
            byte[] asked = new byte[in.readInt()];
            in.readFully(asked);
            boolean me = channel == 0xFF && did.equals(new String(asked));
            send(out, 0xFF, new byte[]{(byte) (me ? 0 : 1)});
            if (!me) {
                client.close();
                return;
            }
            clients.add(client);
            sessions.incrementAndGet();
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            boolean loggedIn = false;
            while (true) {
                channel = in.readUnsignedByte();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (channel != 0) {
                    continue;
                }
                pending.write(payload);
                ByteBuffer cmds = ByteBuffer.wrap(pending.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
                while (cmds.remaining() >= 16 && cmds.remaining() >= 16 + cmds.getInt(cmds.position() + 8)) {
                    byte[] head = new byte[16];
                    cmds.get(head);
                    int type = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
                    byte[] body = new byte[ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(8)];
                    cmds.get(body);
                    commands.add(type);
                    int ret = -1;
                    if (type == 0) {
                        loginUser = text(body, 0);
                        loginPassword = text(body, 32);
                        loggedIn = user.equals(loginUser) && password.equals(loginPassword);
                        ret = loggedIn ? 0 : -1;
                    } else if (type == 4 && loggedIn) {
                        zoneOffset = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
                        ret = 0;
                    } else if (type == 9 && loggedIn) {
                        if (live.getAndSet(1) == 0) {
                            thread(() -> stream(out, live));
                        }
                        ret = 0;
                    } else if (type == 11 && loggedIn) {
                        live.set(0);
                        ret = 0;
                    }
                    ByteBuffer reply = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
                    reply.putInt(CMD_START_CODE).putInt(type).putInt(4).putShort((short) 0x6688).putShort((short) 0).putInt(ret);
                    send(out, 0, reply.array());
                }
                pending.reset();
                pending.write(cmds.array(), cmds.position(), cmds.remaining());
            }
        } catch (IOException e) {
            // the app closed the session, or the camera dropped it
        } finally {
            live.set(0);
            if (clients.remove(client)) {
                sessions.decrementAndGet();
            }
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void stream(DataOutputStream out, AtomicInteger live) {
        int n = 0;
        try {
            while (live.get() == 1) {
                long now = System.currentTimeMillis();
                if (withAudio) {
                    byte[] pcm = new byte[8 + n % 5];
                    Arrays.fill(pcm, (byte) n);
                    ByteBuffer audio = ByteBuffer.allocate(32 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
                    audio.putInt(CMD_START_CODE).putInt(2).putInt(0);
                    audio.putInt(n).putInt(pcm.length).putInt(0).putInt((int) (now / 1000)).putInt((int) (now % 1000) * 1000);
                    send(out, 1, audio.put(pcm).array());
                }
                byte[] payload = videoPayload(n);
                ByteBuffer frame = ByteBuffer.allocate(40 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
                frame.putInt(CMD_START_CODE).putInt(n % 25 == 0 ? 0 : 1).putInt(0);
                frame.putInt(n).putInt(payload.length).putShort((short) 640).putShort((short) 480)
                        .putInt(0).putInt(25).putInt((int) (now / 1000)).putInt((int) (now % 1000) * 1000);
                send(out, 1, frame.put(payload).array());
                n++;
                Thread.sleep(40);
            }
        } catch (IOException | InterruptedException e) {
            // session closed
        }
    }

    private static void send(DataOutputStream out, int channel, byte[] payload) throws IOException {
        synchronized (out) {
            out.writeByte(channel);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
        }
    }

    private static String text(byte[] field, int offset) {
        int end = offset;
        while (end < offset + 32 && field[end] != 0) {
            end++;
        }
        return new String(field, offset, end - offset);
    }

    private static void thread(Runnable work) {
        Thread thread = new Thread(work, "IpCamera");
        thread.setDaemon(true);
        thread.start();
    }
}
