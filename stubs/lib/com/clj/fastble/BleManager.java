package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the FastBle library (com.clj.fastble, not served by any registry here): the members
 * the app calls, done on android.bluetooth. One GATT link per device MAC. connect discovers the
 * services before onConnectSuccess; a failed connect is retried setReConnectCount times. notify
 * turns notifications on and writes 0x0001 to the CCC descriptor 0x2902; write splits data into
 * 20-byte packets. The operations of a link run one at a time, each given setOperateTimeout ms to
 * finish. Every callback is delivered on the main thread. disconnect closes the link at once and
 * reports onDisConnected(true, ...).
 */
public class BleManager {
    private static final String TAG = "FastBle";
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int PACKET_SIZE = 20;

    private static BleManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Link> links = new LinkedHashMap<>();
    private Context context;
    private boolean logEnabled;
    private int reConnectCount;
    private long reConnectInterval;
    private long operateTimeout = 5000;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application app) {
        context = app;
    }

    public BleManager enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = count;
        reConnectInterval = interval;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        if (context != null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                return manager.getAdapter();
            }
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isSupportBle() {
        return context != null && getBluetoothAdapter() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Keeps only the BluetoothDevice, whereas the library's conversion also carries the scan
     * result's RSSI and scan record into the BleDevice, which this one does not pass on.
     */
    public BleDevice convertBleDevice(ScanResult scanResult) {
        return scanResult == null ? null : new BleDevice(scanResult.getDevice());
    }

    /**
     * There is no check that Bluetooth is on, unlike the library, which reports onConnectFail at
     * once when the adapter is off; here connectGatt is simply tried, and a null bleDevice is not
     * turned into a failure callback.
     */
    public synchronized BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        Link old = links.remove(bleDevice.getMac());
        if (old != null) {
            old.close();
        }
        Link link = new Link(bleDevice, callback);
        links.put(bleDevice.getMac(), link);
        post(new Runnable() {
            @Override
            public void run() {
                link.callback.onStartConnect();
            }
        });
        link.connectGatt();
        return link.gatt;
    }

    /**
     * Reads this class's own flag, which is set only after service discovery succeeds, while the
     * library asks BluetoothManager for the device's GATT connection state, which already reads
     * connected while discovery is still running.
     */
    public synchronized boolean isConnected(BleDevice bleDevice) {
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        return link != null && link.connected;
    }

    public synchronized List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Link link : links.values()) {
            if (link.connected) {
                devices.add(link.device);
            }
        }
        return devices;
    }

    public synchronized BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        return link == null ? null : link.gatt;
    }

    public void disconnect(BleDevice bleDevice) {
        final Link link;
        synchronized (this) {
            link = bleDevice == null ? null : links.remove(bleDevice.getMac());
        }
        if (link == null) {
            return;
        }
        final BluetoothGatt gatt = link.gatt;
        // The gatt is closed here and onDisConnected follows with status 0, without waiting for
        // the stack's disconnect event as the library does before it reports.
        link.close();
        post(new Runnable() {
            @Override
            public void run() {
                link.callback.onDisConnected(true, link.device, gatt, 0);
            }
        });
    }

    public void disconnectAllDevice() {
        List<Link> all;
        synchronized (this) {
            all = new ArrayList<>(links.values());
        }
        for (Link link : all) {
            disconnect(link.device);
        }
    }

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, final BleNotifyCallback callback) {
        final Link link = getLink(bleDevice);
        final BluetoothGattCharacteristic characteristic = findCharacteristic(link, uuidService, uuidNotify);
        // A device with no connected link and a missing characteristic both end here with code
        // 101, whereas the library reports a device that is not connected with a failure of its
        // own.
        if (characteristic == null) {
            notifyFailure(callback, new BleException(101, "this characteristic not found"));
            return;
        }
        link.notifyCallbacks.put(characteristic.getUuid(), callback);
        link.enqueue(new Op() {
            @Override
            boolean start(BluetoothGatt gatt) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR);
                if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, true)) {
                    return false;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }

            @Override
            boolean finish(int status, byte[] value) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onNotifySuccess();
                        }
                    });
                } else {
                    fail(new BleException(status, "gatt writeDescriptor fail, status " + status));
                }
                return true;
            }

            @Override
            void fail(BleException exception) {
                link.notifyCallbacks.remove(characteristic.getUuid());
                notifyFailure(callback, exception);
            }
        });
    }

    /**
     * Returns true once the characteristic is found and the disable is queued, whatever the
     * descriptor write later gives; the library's stopNotify returns whether enabling the change
     * and writing the descriptor were accepted.
     */
    public boolean stopNotify(BleDevice bleDevice, String uuidService, String uuidNotify) {
        Link link = getLink(bleDevice);
        final BluetoothGattCharacteristic characteristic = findCharacteristic(link, uuidService, uuidNotify);
        if (characteristic == null) {
            return false;
        }
        link.notifyCallbacks.remove(characteristic.getUuid());
        link.enqueue(new Op() {
            @Override
            boolean start(BluetoothGatt gatt) {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR);
                if (descriptor == null || !gatt.setCharacteristicNotification(characteristic, false)) {
                    return false;
                }
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }

            @Override
            boolean finish(int status, byte[] value) {
                return true;
            }

            @Override
            void fail(BleException exception) {
                log("stopNotify: " + exception.getDescription());
            }
        });
        return true;
    }

    public void read(BleDevice bleDevice, String uuidService, String uuidRead, final BleReadCallback callback) {
        Link link = getLink(bleDevice);
        final BluetoothGattCharacteristic characteristic = findCharacteristic(link, uuidService, uuidRead);
        if (characteristic == null) {
            readFailure(callback, new BleException(101, "this characteristic not found"));
            return;
        }
        link.enqueue(new Op() {
            @Override
            boolean start(BluetoothGatt gatt) {
                return gatt.readCharacteristic(characteristic);
            }

            @Override
            boolean finish(int status, final byte[] value) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onReadSuccess(value);
                        }
                    });
                } else {
                    fail(new BleException(status, "gatt readCharacteristic fail, status " + status));
                }
                return true;
            }

            @Override
            void fail(BleException exception) {
                readFailure(callback, exception);
            }
        });
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, final BleWriteCallback callback) {
        Link link = getLink(bleDevice);
        final BluetoothGattCharacteristic characteristic = findCharacteristic(link, uuidService, uuidWrite);
        if (characteristic == null || data == null || data.length == 0) {
            writeFailure(callback, new BleException(101,
                    characteristic == null ? "this characteristic not found" : "data is empty"));
            return;
        }
        final List<byte[]> packets = new ArrayList<>();
        // Packets are fixed at 20 bytes, and there is no setter to change that, whereas the
        // library offers setSplitWriteNum for this.
        for (int i = 0; i < data.length; i += PACKET_SIZE) {
            packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET_SIZE)));
        }
        link.enqueue(new Op() {
            int index;

            @Override
            boolean start(BluetoothGatt gatt) {
                characteristic.setValue(packets.get(index));
                return gatt.writeCharacteristic(characteristic);
            }

            @Override
            boolean finish(int status, byte[] value) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(new BleException(status, "gatt writeCharacteristic fail, status " + status));
                    return true;
                }
                final int current = ++index;
                final byte[] packet = packets.get(current - 1);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onWriteSuccess(current, packets.size(), packet);
                    }
                });
                return index >= packets.size();
            }

            @Override
            void fail(BleException exception) {
                writeFailure(callback, exception);
            }
        });
    }

    private synchronized Link getLink(BleDevice bleDevice) {
        return bleDevice == null ? null : links.get(bleDevice.getMac());
    }

    private static BluetoothGattCharacteristic findCharacteristic(Link link, String uuidService, String uuidCharacteristic) {
        if (link == null || !link.connected || link.gatt == null) {
            return null;
        }
        BluetoothGattService service = link.gatt.getService(UUID.fromString(uuidService));
        return service == null ? null : service.getCharacteristic(UUID.fromString(uuidCharacteristic));
    }

    private void notifyFailure(final BleNotifyCallback callback, final BleException exception) {
        log("notify: " + exception.getDescription());
        post(new Runnable() {
            @Override
            public void run() {
                callback.onNotifyFailure(exception);
            }
        });
    }

    private void readFailure(final BleReadCallback callback, final BleException exception) {
        log("read: " + exception.getDescription());
        post(new Runnable() {
            @Override
            public void run() {
                callback.onReadFailure(exception);
            }
        });
    }

    private void writeFailure(final BleWriteCallback callback, final BleException exception) {
        log("write: " + exception.getDescription());
        post(new Runnable() {
            @Override
            public void run() {
                callback.onWriteFailure(exception);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }

    /** One GATT operation; start begins it, finish takes its result and says whether it is over. */
    private abstract static class Op {
        abstract boolean start(BluetoothGatt gatt);

        abstract boolean finish(int status, byte[] value);

        abstract void fail(BleException exception);
    }

    /** The GATT link to one device, with its queue of operations. */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new ConcurrentHashMap<>();
        final ArrayDeque<Op> ops = new ArrayDeque<>();
        BluetoothGatt gatt;
        volatile boolean connected;
        boolean closed;
        int retries;
        Op current;

        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                Op op;
                synchronized (Link.this) {
                    op = current;
                    current = null;
                }
                if (op != null) {
                    op.fail(new BleException(100, "timeout"));
                }
                next();
            }
        };

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void connectGatt() {
            BluetoothDevice bluetoothDevice = device.getDevice();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gatt = bluetoothDevice.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = bluetoothDevice.connectGatt(context, false, this);
            }
            if (gatt == null) {
                lost(null, 0);
            }
        }

        synchronized void close() {
            closed = true;
            connected = false;
            ops.clear();
            current = null;
            mainHandler.removeCallbacks(timeout);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
        }

        void enqueue(Op op) {
            synchronized (this) {
                ops.add(op);
            }
            next();
        }

        /** Starts queued operations until one is running; those the stack refuses fail. */
        void next() {
            while (true) {
                Op op;
                synchronized (this) {
                    if (current != null || ops.isEmpty()) {
                        return;
                    }
                    op = ops.poll();
                    if (gatt != null && !closed && op.start(gatt)) {
                        current = op;
                        mainHandler.postDelayed(timeout, operateTimeout);
                        return;
                    }
                }
                op.fail(new BleException(102, "gatt operation refused"));
            }
        }

        void complete(int status, byte[] value) {
            Op failed = null;
            synchronized (this) {
                Op op = current;
                if (op == null) {
                    return;
                }
                mainHandler.removeCallbacks(timeout);
                if (op.finish(status, value)) {
                    current = null;
                } else if (gatt != null && op.start(gatt)) {
                    mainHandler.postDelayed(timeout, operateTimeout);
                    return;
                } else {
                    current = null;
                    failed = op;
                }
            }
            if (failed != null) {
                failed.fail(new BleException(102, "gatt operation refused"));
            }
            next();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (closed) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (!g.discoverServices()) {
                    lost(g, status);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                lost(g, status);
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            if (closed) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                lost(g, status);
                return;
            }
            connected = true;
            retries = 0;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectSuccess(device, g, status);
                }
            });
        }

        /** The link dropped or never came up: reports the loss, or retries a connect. */
        private void lost(final BluetoothGatt g, final int status) {
            final boolean wasConnected = connected;
            synchronized (this) {
                ops.clear();
                current = null;
                mainHandler.removeCallbacks(timeout);
                connected = false;
                if (g != null) {
                    g.close();
                }
                gatt = null;
            }
            log("link lost, status " + status);
            if (!wasConnected && retries < reConnectCount) {
                retries++;
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!closed) {
                            connectGatt();
                        }
                    }
                }, reConnectInterval);
                return;
            }
            synchronized (BleManager.this) {
                if (links.get(device.getMac()) == this) {
                    links.remove(device.getMac());
                }
            }
            closed = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (wasConnected) {
                        callback.onDisConnected(false, device, g, status);
                    } else {
                        callback.onConnectFail(device, new BleException(status, "connect fail, gatt status " + status));
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            final BleNotifyCallback notifyCallback = notifyCallbacks.get(characteristic.getUuid());
            final byte[] value = characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone();
            if (notifyCallback != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        notifyCallback.onCharacteristicChanged(value);
                    }
                });
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            completeLater(status, characteristic.getValue() == null ? new byte[0] : characteristic.getValue().clone());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            completeLater(status, null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            completeLater(status, null);
        }

        /** On the main thread, so a stack that answers inside the request finds it running. */
        private void completeLater(final int status, final byte[] value) {
            post(new Runnable() {
                @Override
                public void run() {
                    complete(status, value);
                }
            });
        }
    }
}
