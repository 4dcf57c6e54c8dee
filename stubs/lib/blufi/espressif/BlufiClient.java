package blufi.espressif;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import blufi.espressif.params.BlufiConfigureParams;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for EspBlufi's BlufiClient (not served by any registry here): Wi-Fi provisioning of a
 * device over BLE, with a framing of its own (no security negotiation).
 *
 * GATT: service 0000ffff-0000-1000-8000-00805f9b34fb; the app writes to characteristic
 * 0000ff01-..., the device notifies on 0000ff02-... (notifications switched on through its CCC
 * descriptor 0x2902 before onGattPrepared).
 *
 * Frame: one type byte, then the payload. A frame is sent as one or more packets of at most
 * setPostPackageLengthLimit bytes (20 by default), each packet being
 *   [type][flags][payload part]   flags bit 0 = 1: more packets of this frame follow.
 * The receiver joins the payload parts of one type until a packet with bit 0 clear.
 *
 * App to device (configure sends them in this order, one after the other):
 *   0x01 op mode          payload: 1 byte (1 = station)
 *   0x02 station SSID     payload: the SSID bytes as given
 *   0x03 station password payload: the password in UTF-8
 * onConfigureResult follows with STATUS_SUCCESS once the last packet is written, or the failed
 * write's GATT status.
 * Device to app:
 *   0x10 custom data      payload: any bytes; handed to onReceiveCustomData(client, STATUS_SUCCESS, payload)
 * Other types from the device are ignored.
 *
 * The BluetoothGattCallback set with setGattCallback receives every GATT event as Bluetooth
 * delivers it, on Bluetooth's thread (a binder thread on a device); the client handles the event
 * itself on the main thread, and every Blufi callback is delivered there.
 */
public class BlufiClient {
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final int TYPE_OP_MODE = 0x01;
    public static final int TYPE_STA_SSID = 0x02;
    public static final int TYPE_STA_PASSWORD = 0x03;
    public static final int TYPE_CUSTOM_DATA = 0x10;
    private static final int FLAG_MORE = 0x01;

    private final Context context;
    private final BluetoothDevice device;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothGattCallback gattCallback;
    private BlufiCallback blufiCallback;
    private BluetoothGatt gatt;
    private BluetoothGattService service;
    private BluetoothGattCharacteristic writeChar;
    private BluetoothGattCharacteristic notifyChar;
    private int postPackageLengthLimit = 20;
    private boolean closed;

    private final ArrayDeque<byte[]> pendingPackets = new ArrayDeque<>();
    private boolean writing;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int receivedType = -1;

    public BlufiClient(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    public void setGattCallback(BluetoothGattCallback callback) {
        gattCallback = callback;
    }

    public void setBlufiCallback(BlufiCallback callback) {
        blufiCallback = callback;
    }

    public void setPostPackageLengthLimit(int lengthLimit) {
        // A packet needs room for its type and flags bytes and at least one payload byte.
        postPackageLengthLimit = Math.max(3, lengthLimit);
    }

    public void connect() {
        if (gatt != null) {
            gatt.close();
        }
        closed = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(context, false, new InnerGattCallback(), BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(context, false, new InnerGattCallback());
        }
    }

    public void close() {
        closed = true;
        pendingPackets.clear();
        writing = false;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    /** Sends the op mode, station SSID and station password of params to the device. */
    public void configure(final BlufiConfigureParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt == null || writeChar == null) {
                    onConfigureResult(BlufiCallback.STATUS_FAILED);
                    return;
                }
                byte[] ssid = params.getStaSSIDBytes() == null ? new byte[0] : params.getStaSSIDBytes();
                String password = params.getStaPassword() == null ? "" : params.getStaPassword();
                addFrame(TYPE_OP_MODE, new byte[]{(byte) params.getOpMode()});
                addFrame(TYPE_STA_SSID, ssid);
                addFrame(TYPE_STA_PASSWORD, password.getBytes(Charset.forName("UTF-8")));
                writeNext();
            }
        });
    }

    private void addFrame(int type, byte[] payload) {
        int partSize = postPackageLengthLimit - 2;
        int offset = 0;
        do {
            int end = Math.min(payload.length, offset + partSize);
            byte[] packet = new byte[2 + end - offset];
            packet[0] = (byte) type;
            packet[1] = (byte) (end < payload.length ? FLAG_MORE : 0);
            System.arraycopy(payload, offset, packet, 2, end - offset);
            pendingPackets.add(packet);
            offset = end;
        } while (offset < payload.length);
    }

    private void writeNext() {
        if (writing || gatt == null || writeChar == null) {
            return;
        }
        byte[] packet = pendingPackets.poll();
        if (packet == null) {
            onConfigureResult(BlufiCallback.STATUS_SUCCESS);
            return;
        }
        writeChar.setValue(packet);
        writing = gatt.writeCharacteristic(writeChar);
        if (!writing) {
            pendingPackets.clear();
            onConfigureResult(BlufiCallback.STATUS_FAILED);
        }
    }

    private void onConfigureResult(int status) {
        if (blufiCallback != null) {
            blufiCallback.onConfigureResult(this, status);
        }
    }

    private void onNotified(byte[] packet) {
        if (packet.length < 2) {
            return;
        }
        int type = packet[0] & 0xFF;
        if (type != receivedType) {
            received.reset();
            receivedType = type;
        }
        received.write(packet, 2, packet.length - 2);
        if ((packet[1] & FLAG_MORE) != 0) {
            return;
        }
        byte[] payload = received.toByteArray();
        received.reset();
        receivedType = -1;
        if (type == TYPE_CUSTOM_DATA && blufiCallback != null) {
            blufiCallback.onReceiveCustomData(this, BlufiCallback.STATUS_SUCCESS, payload);
        }
    }

    private void onServicesReady(BluetoothGatt g) {
        service = g.getService(SERVICE_UUID);
        writeChar = service == null ? null : service.getCharacteristic(WRITE_UUID);
        notifyChar = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
        BluetoothGattDescriptor descriptor = notifyChar == null ? null : notifyChar.getDescriptor(CCC_DESCRIPTOR);
        if (descriptor != null && g.setCharacteristicNotification(notifyChar, true)) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (g.writeDescriptor(descriptor)) {
                // onGattPrepared follows in onDescriptorWrite.
                return;
            }
        }
        gattPrepared(g);
    }

    private void gattPrepared(BluetoothGatt g) {
        if (blufiCallback != null) {
            blufiCallback.onGattPrepared(this, g, service, writeChar, notifyChar);
        }
    }

    /**
     * Hands each GATT event to the app's GATT callback at once, on the thread it arrived on, and
     * handles it itself on the main thread.
     */
    private class InnerGattCallback extends BluetoothGattCallback {
        private void post(Runnable runnable) {
            mainHandler.post(runnable);
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            if (!closed && gattCallback != null) {
                gattCallback.onConnectionStateChange(g, status, newState);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (closed) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        g.discoverServices();
                    } else {
                        pendingPackets.clear();
                        writing = false;
                        if (status != BluetoothGatt.GATT_SUCCESS && blufiCallback != null) {
                            blufiCallback.onError(BlufiClient.this, status);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            if (!closed && gattCallback != null) {
                gattCallback.onServicesDiscovered(g, status);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (closed) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        onServicesReady(g);
                    } else if (blufiCallback != null) {
                        blufiCallback.onError(BlufiClient.this, status);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            if (!closed && gattCallback != null) {
                gattCallback.onDescriptorWrite(g, descriptor, status);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (!closed && notifyChar != null && CCC_DESCRIPTOR.equals(descriptor.getUuid())) {
                        gattPrepared(g);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final int status) {
            if (!closed && gattCallback != null) {
                gattCallback.onCharacteristicWrite(g, characteristic, status);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (!closed && WRITE_UUID.equals(characteristic.getUuid()) && writing) {
                        writing = false;
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            writeNext();
                        } else {
                            pendingPackets.clear();
                            onConfigureResult(status);
                        }
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            final byte[] packet = value == null ? new byte[0] : Arrays.copyOf(value, value.length);
            if (!closed && gattCallback != null) {
                gattCallback.onCharacteristicChanged(g, characteristic);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (!closed && NOTIFY_UUID.equals(characteristic.getUuid())) {
                        onNotified(packet);
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            if (!closed && gattCallback != null) {
                gattCallback.onMtuChanged(g, mtu, status);
            }
        }
    }
}
