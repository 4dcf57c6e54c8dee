package com.obririx.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the BLE door lock (an "NXP" lock); the lock itself is not rebuilt. Made at the
 * factory with a secret it shares with the lock server (Locks.make), it advertises under Robolectric's
 * Bluetooth shadows as "NXP" + its DID with its maker's CID as a 16-bit service-data UUID, and
 * accepts a GATT link with the write characteristic 0x1A01 and the notify characteristic 0x1A02.
 * Once the phone turns notifications on it sends its wake frame (FE 00 with its random); the
 * server-random frame (FE 01) gives it the server's random, from which it derives the session key
 * and mapping list and checks the server's time code; it then answers each command frame (FE 03)
 * with a reply frame (FE 02), both XOR-encrypted as Locks.crypt does, in 20-byte notifications.
 * It holds its passwords, fingerprints, cards, settings and open records, and a person at the
 * lock can type a password, place a finger or present a card. Its radio runs on a thread of its
 * own, as Android delivers GATT events on a binder thread.
 */
public class BleLockDevice {
    public static final UUID SERVICE_UUID = UUID.fromString("00001A00-0000-1000-8000-00805F9B34FB");
    public static final UUID WRITE_UUID = UUID.fromString("00001A01-0000-1000-8000-00805F9B34FB");
    public static final UUID NOTIFY_UUID = UUID.fromString("00001A02-0000-1000-8000-00805F9B34FB");
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PASSWORD = 1, CARD = 2, FINGERPRINT = 3;

    public final String cid;
    public final String did;
    public final String name;
    /** Its record on the lock server (id = nxp id, deviceKeyid = cloud device id). */
    public final com.google.gson.JsonObject record;
    /** Times the lock opened on a Bluetooth command. */
    public volatile int bluetoothOpens;

    private final byte[] secret = new byte[16];
    private final String address;
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService radio;

    private final byte[] config = new byte[30];
    private final Map<Integer, TreeMap<Integer, String>> users = new TreeMap<>();
    private final List<byte[]> records = new ArrayList<>();
    private boolean needsInit = true;
    /** An enrolment waiting at the lock: kind (FINGERPRINT or CARD), slot, whether it replaces, touches so far. */
    private int enrolKind, enrolSlot, touches;
    private boolean enrolReplaces;

    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notifyChar;
    private byte[] lockRandom, key, map;
    private boolean session;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private int expected;

    /** Makes the lock (cid: 4 lowercase hex digits; did: 8 characters) and registers it with the lock server. */
    public BleLockDevice(CloudStandIn cloud, String cid, String did) {
        this.cid = cid;
        this.did = did;
        this.name = "NXP" + did;
        random.nextBytes(secret);
        record = cloud.locks.make(cid, did, name, secret);
        int h = did.hashCode();
        address = String.format("C0:4E:30:%02X:%02X:%02X", (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF);
        radio = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "radio of " + name);
            thread.setDaemon(true);
            return thread;
        });
        users.put(PASSWORD, new TreeMap<>());
        users.put(CARD, new TreeMap<>());
        users.put(FINGERPRINT, new TreeMap<>());
        factorySettings();
    }

    /** The lock as an installer left it: admin password (slot 0) set, initialised. */
    public synchronized BleLockDevice installed(String adminPassword) {
        users.get(PASSWORD).put(0, adminPassword);
        needsInit = false;
        return this;
    }

    /** Starts advertising: running scans see the lock now, later scans when they start. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        int code = Integer.parseInt(cid, 16);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        adv.write(nameBytes.length + 1);
        adv.write(0x09);
        adv.write(nameBytes, 0, nameBytes.length);
        adv.write(new byte[]{4, 0x16, (byte) code, (byte) (code >> 8), 0x01}, 0, 5);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            boolean matches = scan.scanFilters() == null || scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters() == null ? new ArrayList<ScanFilter>() : scan.scanFilters()) {
                matches |= filter.matches(result);
            }
            if (matches && scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    // What a person at the lock does, and what can be seen of the lock.

    /** Someone types digits on the keypad; true when the lock opens. */
    public synchronized boolean keypad(String digits) {
        for (Map.Entry<Integer, String> slot : users.get(PASSWORD).entrySet()) {
            if (slot.getValue().equals(digits)) {
                record(1, slot.getKey(), 0, 0);
                return true;
            }
        }
        return false;
    }

    /** Someone places a finger on the reader: one touch of an enrolment, or an open attempt. */
    public void placeFinger(final String finger) {
        radio.execute(() -> touch(FINGERPRINT, finger));
    }

    /** Someone holds a card to the reader: enrols it, or tries to open. */
    public void presentCard(final String card) {
        radio.execute(() -> touch(CARD, card));
    }

    /** Someone touches the keypad while a phone holds the link: the lock wakes and sends a fresh wake frame. */
    public void touch() {
        radio.execute(() -> {
            synchronized (this) {
                wake(gatt);
            }
        });
    }

    /** The passwords (slot to digits), fingerprints or cards (slot to finger or card) the lock holds. */
    public synchronized Map<Integer, String> passwords() {
        return new TreeMap<>(users.get(PASSWORD));
    }

    public synchronized Map<Integer, String> fingerprints() {
        return new TreeMap<>(users.get(FINGERPRINT));
    }

    public synchronized Map<Integer, String> cards() {
        return new TreeMap<>(users.get(CARD));
    }

    /** A config byte (see the config table the app reads: 2 volume, 3 language, 1 lock mode ...). */
    public synchronized int config(int index) {
        return config[index] & 0xFF;
    }

    public synchronized int recordCount() {
        return records.size();
    }

    /** Whether a phone holds a link with a session (after a valid server-random frame). */
    public synchronized boolean inSession() {
        return session && gatt != null;
    }

    private void factorySettings() {
        Arrays.fill(config, (byte) 0);
        byte[][] settings = {{1, 1}, {2, 2}, {3, 0}, {4, 1}, {8, 6}, {9, 12}, {11, 5}, {12, 0}, {13, 1}, {14, 2},
                {15, 3}, {16, 10}, {17, 10}, {18, 10}, {21, 1}, {25, 0}, {26, 2}, {27, 2}, {28, 2}};
        for (byte[] setting : settings) {
            config[setting[0]] = setting[1];
        }
    }

    // The link.

    /** A phone connects: the lock offers its service and takes the link up. */
    private void accept(BluetoothGatt newGatt) {
        final ShadowBluetoothGatt link = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(notify);
        final BluetoothGattCallback app = link.getGattCallback();
        synchronized (this) {
            gatt = newGatt;
            phone = app;
            notifyChar = notify;
            session = false;
            incoming.reset();
        }
        // Sees each write of the phone on its way; write results reach the phone from the radio
        // thread, as they would from the Bluetooth stack, never inside the phone's own call.
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    linkDown(g);
                }
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
                final boolean on = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
                radio.execute(() -> {
                    app.onDescriptorWrite(g, descriptor, status);
                    if (on) {
                        wake(g);
                    }
                });
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final int status) {
                final byte[] packet = characteristic.getValue().clone();
                radio.execute(() -> {
                    if (WRITE_UUID.equals(characteristic.getUuid())) {
                        received(g, packet);
                    }
                    app.onCharacteristicWrite(g, characteristic, status);
                });
            }
        });
        radio.execute(() -> link.notifyConnection(address));
    }

    private synchronized void linkDown(BluetoothGatt g) {
        if (g == gatt) {
            gatt = null;
            session = false;
            enrolKind = 0;
        }
    }

    /** The wake frame: FE 00 c1 c2 and a fresh random. */
    private synchronized void wake(BluetoothGatt g) {
        if (g != gatt) {
            return;
        }
        lockRandom = new byte[4];
        random.nextBytes(lockRandom);
        int c1 = (lockRandom[0] & 0xFF) + (lockRandom[1] & 0xFF) + (lockRandom[2] & 0xFF) + (lockRandom[3] & 0xFF);
        int c2 = 0xFE + (c1 & 0xFF);
        send(new byte[]{(byte) 0xFE, 0x00, (byte) c1, (byte) c2, lockRandom[0], lockRandom[1], lockRandom[2], lockRandom[3]});
    }

    /** One packet written by the phone; frames are put together by their expected length. */
    private synchronized void received(BluetoothGatt g, byte[] packet) {
        if (g != gatt) {
            return;
        }
        if (incoming.size() == 0) {
            if (packet.length < 7 || (packet[0] & 0xFF) != 0xFE || (packet[1] != 0x01 && packet[1] != 0x03)) {
                return;
            }
            expected = packet[1] == 0x01 ? 20 : (packet[6] & 0xFF) + 8;
        }
        incoming.write(packet, 0, packet.length);
        if (incoming.size() < expected) {
            return;
        }
        byte[] frame = incoming.toByteArray();
        incoming.reset();
        if (frame[1] == 0x01) {
            serverRandom(frame);
        } else {
            byte[] r = Arrays.copyOfRange(frame, 2, 6);
            byte[] plain = session ? Locks.crypt(key, map, r, Arrays.copyOfRange(frame, 7, expected)) : null;
            if (plain != null && plain.length > 0) {
                command(plain[0] & 0xFF, Arrays.copyOfRange(plain, 1, plain.length));
            }
        }
    }

    /** FE 01: checks both sums, derives the session and checks the server's time code. */
    private void serverRandom(byte[] frame) {
        int sum = 0;
        for (int i = 4; i < 20; i++) {
            sum += frame[i] & 0xFF;
        }
        session = false;
        if (lockRandom == null || (sum & 0xFF) != (frame[2] & 0xFF) || ((0xFE + 0x01 + (frame[2] & 0xFF)) & 0xFF) != (frame[3] & 0xFF)) {
            return;
        }
        byte[] serverRandom = Arrays.copyOfRange(frame, 4, 8);
        key = Locks.sessionKey(secret, lockRandom, serverRandom);
        map = Locks.mappingList(secret, lockRandom, serverRandom);
        byte[] verify = Locks.crypt(key, map, Arrays.copyOfRange(frame, 8, 12), Arrays.copyOfRange(frame, 12, 20));
        session = Arrays.equals(Arrays.copyOfRange(verify, 4, 8), Locks.uTime(secret, Arrays.copyOfRange(verify, 0, 4)));
    }

    private void command(int cmd, byte[] p) {
        switch (cmd) {
            case 0x22:
                config[5] = (byte) users.get(CARD).size();
                config[6] = (byte) users.get(FINGERPRINT).size();
                config[7] = (byte) users.get(PASSWORD).size();
                reply(35, config);
                break;
            case 0x3E:
                reply(63, ("V1.2.0\0SN" + did + "\0").getBytes(StandardCharsets.US_ASCII));
                break;
            case 0x3A:
                if (p.length > 0 && p[0] == 0) {
                    reply(59, 0, users.get(PASSWORD).containsKey(0) ? 1 : 0, needsInit ? 1 : 0);
                } else {
                    int slot = managerSlot(digits(p, 0));
                    reply(59, slot < 0 ? 0xFF : slot);
                }
                break;
            case 0x09:
                setManagerPassword(p[0] & 0xFF, digits(p, 1));
                break;
            case 0x24:
            case 0x1C:
                int opener = managerSlot(digits(p, 0));
                if (opener >= 0) {
                    bluetoothOpens++;
                    record(5, opener, 0, 0);
                }
                reply(cmd + 1, opener >= 0 ? 1 : 0);
                break;
            case 0x43:
                boolean admin = managerSlot(digits(p, 0)) == 0;
                if (admin) {
                    for (TreeMap<Integer, String> kind : users.values()) {
                        kind.clear();
                    }
                    records.clear();
                    needsInit = true;
                    factorySettings();
                }
                reply(68, admin ? 1 : 0);
                break;
            case 0x0E:
            case 0x1E:
            case 0x20:
                TreeMap<Integer, String> listed = users.get(cmd == 0x0E ? PASSWORD : cmd == 0x1E ? FINGERPRINT : CARD);
                byte[] list = new byte[2 + listed.size()];
                list[0] = 1;
                list[1] = (byte) listed.size();
                int i = 2;
                for (int slot : listed.keySet()) {
                    list[i++] = (byte) slot;
                }
                reply(cmd + 1, list);
                break;
            case 0x0A:
                addPassword(p[0] == 1, digits(p, 1));
                break;
            case 0x0C:
            case 0x15:
            case 0x19:
                int kind = cmd == 0x0C ? PASSWORD : cmd == 0x15 ? FINGERPRINT : CARD;
                boolean deleted = !(kind == PASSWORD && p[0] == 0) && users.get(kind).remove(p[0] & 0xFF) != null;
                if (deleted) {
                    record(20 + kind, 0, kind, p[0] & 0xFF);
                }
                reply(cmd + 1, deleted ? 1 : 0);
                break;
            case 0x13:
            case 0x17:
                startEnrol(cmd == 0x13 ? FINGERPRINT : CARD, p);
                break;
            case 0x36:
                enrolKind = 0;
                break;
            case 0x49:
                int page = Math.max(1, p[0] & 0xFF);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int count = 0;
                for (int n = records.size() - 1 - (page - 1) * 13; n >= 0 && count < 13; n--, count++) {
                    out.write(records.get(n), 0, 8);
                }
                byte[] body = out.toByteArray();
                byte[] answer = new byte[2 + body.length];
                answer[0] = 1;
                answer[1] = (byte) count;
                System.arraycopy(body, 0, answer, 2, body.length);
                reply(74, answer);
                break;
            default:
                int index = setting(cmd);
                if (index > 0 && p.length > 0) {
                    config[index] = p[0];
                }
        }
    }

    /** The config index a setting command writes, or 0. */
    private static int setting(int cmd) {
        int[][] settings = {{0x2C, 2}, {0x34, 3}, {0x2E, 1}, {0x45, 4}, {0x4B, 11}, {0x4C, 12}, {0x4D, 13},
                {0x4E, 14}, {0x4F, 15}, {0x52, 25}};
        for (int[] setting : settings) {
            if (setting[0] == cmd) {
                return setting[1];
            }
        }
        return 0;
    }

    private void setManagerPassword(int slot, String password) {
        if (!lengthOk(password) || slot >= (config[28] & 0xFF)) {
            reply(39, 0, 0);
        } else if (holder(PASSWORD, password) >= 0 && holder(PASSWORD, password) != slot) {
            reply(39, 2);
        } else {
            boolean first = needsInit && slot == 0;
            users.get(PASSWORD).put(slot, password);
            needsInit = needsInit && !first;
            record(first ? 4 : 31, 0, first ? 0 : PASSWORD, first ? 0 : slot);
            reply(39, 1);
        }
    }

    private void addPassword(boolean manager, String password) {
        int slot = freeSlot(PASSWORD, manager);
        if (!lengthOk(password)) {
            reply(11, 0, 0);
        } else if (holder(PASSWORD, password) >= 0) {
            reply(11, 2);
        } else if (slot < 0) {
            reply(11, 0, 1);
        } else {
            users.get(PASSWORD).put(slot, password);
            record(11, 0, PASSWORD, slot);
            reply(11, 1, slot);
        }
    }

    /** 0x13 / 0x17: [00, 1 manager / 2 normal] enrols a new one, [01, slot] replaces that slot. */
    private void startEnrol(int kind, byte[] p) {
        boolean replaces = p[0] == 1;
        int slot = replaces ? p[1] & 0xFF : freeSlot(kind, p[1] == 1);
        int code = kind == FINGERPRINT ? 20 : 24;
        if (replaces && !users.get(kind).containsKey(slot)) {
            reply(code, kind == FINGERPRINT ? 0x0A : 0, 0, 0);
        } else if (slot < 0) {
            reply(code, kind == FINGERPRINT ? 0x64 : 0, kind == FINGERPRINT ? 0 : 1, 0);
        } else {
            enrolKind = kind;
            enrolSlot = slot;
            enrolReplaces = replaces;
            touches = 0;
        }
    }

    /** A finger or card at the reader. */
    private synchronized void touch(int kind, String what) {
        if (enrolKind != kind) {
            int slot = holder(kind, what);
            if (slot >= 0) {
                record(kind, slot, 0, 0);
            }
            return;
        }
        int code = kind == FINGERPRINT ? 20 : 24;
        int held = holder(kind, what);
        if (held >= 0 && held != enrolSlot) {
            enrolKind = 0;
            if (kind == FINGERPRINT) {
                reply(code, 0xC8, 0, 0);
            } else {
                reply(code, 2);
            }
            return;
        }
        if (kind == FINGERPRINT && ++touches < 3) {
            reply(code, 0, touches * 33);
            return;
        }
        enrolKind = 0;
        users.get(kind).put(enrolSlot, what);
        record((enrolReplaces ? 30 : 10) + kind, 0, kind, enrolSlot);
        if (kind == FINGERPRINT) {
            reply(code, 0, 0x64, enrolSlot);
        } else {
            reply(code, 1, enrolSlot);
        }
    }

    /** Manager slots come first (config 28 / 27 / 26 of them), then normal slots up to the total (16 / 17 / 18). */
    private int freeSlot(int kind, boolean manager) {
        int managers = config[kind == PASSWORD ? 28 : kind == CARD ? 27 : 26] & 0xFF;
        int total = config[kind == PASSWORD ? 16 : kind == CARD ? 17 : 18] & 0xFF;
        for (int slot = manager ? 0 : managers; slot < (manager ? managers : total); slot++) {
            if (!users.get(kind).containsKey(slot)) {
                return slot;
            }
        }
        return -1;
    }

    private int holder(int kind, String what) {
        for (Map.Entry<Integer, String> slot : users.get(kind).entrySet()) {
            if (slot.getValue().equals(what)) {
                return slot.getKey();
            }
        }
        return -1;
    }

    /** The manager slot whose password this is, or -1. */
    private int managerSlot(String password) {
        int slot = password == null ? -1 : holder(PASSWORD, password);
        return slot < (config[28] & 0xFF) ? slot : -1;
    }

    private boolean lengthOk(String password) {
        return password != null && password.length() >= config[8] && password.length() <= config[9];
    }

    /** [len, d1..dlen] at from, each digit 0..9, as text; null when malformed. */
    private static String digits(byte[] p, int from) {
        if (p.length <= from || (p[from] & 0xFF) != p.length - from - 1) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = from + 1; i < p.length; i++) {
            if (p[i] < 0 || p[i] > 9) {
                return null;
            }
            text.append((char) ('0' + p[i]));
        }
        return text.toString();
    }

    /** An open record: op type, op number, target type, target number, Unix seconds little-endian. */
    private synchronized void record(int opType, int opNo, int targetType, int targetNo) {
        long now = System.currentTimeMillis() / 1000;
        records.add(new byte[]{(byte) opType, (byte) opNo, (byte) targetType, (byte) targetNo,
                (byte) now, (byte) (now >> 8), (byte) (now >> 16), (byte) (now >> 24)});
    }

    private void reply(int code, int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        reply(code, bytes);
    }

    /** FE 02 R L crypt(R, [code, body]); R is picked so that no later 20-byte packet starts with FE. */
    private void reply(int code, byte[] body) {
        byte[] plain = new byte[body.length + 1];
        plain[0] = (byte) code;
        System.arraycopy(body, 0, plain, 1, body.length);
        byte[] frame = new byte[plain.length + 7];
        boolean clash = true;
        while (clash) {
            byte[] r = new byte[4];
            random.nextBytes(r);
            frame[0] = (byte) 0xFE;
            frame[1] = 0x02;
            System.arraycopy(r, 0, frame, 2, 4);
            frame[6] = (byte) body.length;
            System.arraycopy(Locks.crypt(key, map, r, plain), 0, frame, 7, plain.length);
            clash = false;
            for (int i = 20; i < frame.length; i += 20) {
                clash |= (frame[i] & 0xFF) == 0xFE;
            }
        }
        send(frame);
    }

    /** Notifies the frame in packets of at most 20 bytes. */
    private void send(byte[] frame) {
        if (gatt == null) {
            return;
        }
        for (int i = 0; i < frame.length; i += 20) {
            notifyChar.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
            phone.onCharacteristicChanged(gatt, notifyChar);
        }
    }
}
