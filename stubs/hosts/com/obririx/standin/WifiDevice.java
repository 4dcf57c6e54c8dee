package com.obririx.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import blufi.espressif.BlufiClient;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a Wi-Fi device waiting to be provisioned over BLE (a bedside light advertising as
 * "Light...", a Wi-Fi lock as "ELock..."); the device itself is not rebuilt. Under Robolectric's
 * Bluetooth shadows it advertises its name to running and later scans and accepts a GATT
 * connection with the Blufi service and framing that blufi.espressif.BlufiClient describes. It
 * keeps the op mode, station SSID and password the app writes; once it has the password it
 * reports "PK:productKey" and "DN:deviceName" as custom data and joins that Wi-Fi: when the SSID
 * and password are those of the network it stands near, it tells the cloud stand-in it is online
 * (joinDelayMs later). Its radio runs on a thread of its own, as Android delivers GATT events on
 * a binder thread.
 */
public class WifiDevice {
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String bleName;
    public final String deviceType;
    public final String productKey;
    public final String deviceName;
    /** How long joining the Wi-Fi takes before the device reports to the cloud. */
    public volatile long joinDelayMs;
    /** What the app wrote, null until received. */
    public volatile Integer opMode;
    public volatile String ssid;
    public volatile String password;

    private final CloudStandIn cloud;
    private final String wifiSsid;
    private final String wifiPassword;
    private final String address;
    private final ScheduledExecutorService radio;
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private int frameType = -1;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChar;

    public WifiDevice(CloudStandIn cloud, String bleName, String deviceType, String productKey, String deviceName,
                      String wifiSsid, String wifiPassword) {
        this.cloud = cloud;
        this.bleName = bleName;
        this.deviceType = deviceType;
        this.productKey = productKey;
        this.deviceName = deviceName;
        this.wifiSsid = wifiSsid;
        this.wifiPassword = wifiPassword;
        int h = deviceName.hashCode();
        address = String.format("5C:CF:7F:%02X:%02X:%02X", (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF);
        radio = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "radio of " + bleName);
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Starts advertising: running scans see the device now, later scans when they start. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(bleName);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        ScanResult result = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            boolean matches = scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters()) {
                matches |= filter.matches(result);
            }
            if (matches && scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** A phone connects: the device offers the Blufi service and takes the link up. */
    private void accept(BluetoothGatt newGatt) {
        final ShadowBluetoothGatt link = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(BlufiClient.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic writeChar = new BluetoothGattCharacteristic(BlufiClient.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BlufiClient.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(writeChar);
        service.addCharacteristic(notify);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(notify);
        final BluetoothGattCallback phone = link.getGattCallback();
        synchronized (this) {
            gatt = newGatt;
            app = phone;
            notifyChar = notify;
        }
        // Sees each write of the phone on its way, then lets the phone's callback have it.
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                phone.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                if (BlufiClient.WRITE_UUID.equals(characteristic.getUuid())) {
                    final byte[] packet = Arrays.copyOf(characteristic.getValue(), characteristic.getValue().length);
                    radio.execute(() -> received(packet));
                }
                phone.onCharacteristicWrite(g, characteristic, status);
            }
        });
        radio.execute(() -> link.notifyConnection(address));
    }

    /** One packet written by the phone: [type][flags][payload part], flags bit 0 = more follow. */
    private void received(byte[] packet) {
        int type = packet[0] & 0xFF;
        if (type != frameType) {
            frame.reset();
            frameType = type;
        }
        frame.write(packet, 2, packet.length - 2);
        if ((packet[1] & 0x01) != 0) {
            return;
        }
        byte[] payload = frame.toByteArray();
        frame.reset();
        frameType = -1;
        if (type == BlufiClient.TYPE_OP_MODE && payload.length > 0) {
            opMode = payload[0] & 0xFF;
        } else if (type == BlufiClient.TYPE_STA_SSID) {
            ssid = new String(payload, StandardCharsets.UTF_8);
        } else if (type == BlufiClient.TYPE_STA_PASSWORD) {
            password = new String(payload, StandardCharsets.UTF_8);
            joinWifi();
        }
    }

    private void joinWifi() {
        boolean joins = Integer.valueOf(1).equals(opMode) && wifiSsid.equals(ssid) && wifiPassword.equals(password);
        if (joins && joinDelayMs == 0) {
            reportOnline();
        }
        sendCustomData("PK:" + productKey);
        sendCustomData("DN:" + deviceName);
        if (joins && joinDelayMs > 0) {
            radio.schedule(this::reportOnline, joinDelayMs, TimeUnit.MILLISECONDS);
        }
    }

    private void reportOnline() {
        cloud.devices.device(productKey, deviceName, deviceType, null).addProperty("status", "online");
    }

    /** Notifies a custom-data frame (type 0x10) in packets of at most 20 bytes. */
    private synchronized void sendCustomData(String text) {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        for (int offset = 0; offset < payload.length; offset += 18) {
            int end = Math.min(payload.length, offset + 18);
            byte[] packet = new byte[2 + end - offset];
            packet[0] = (byte) BlufiClient.TYPE_CUSTOM_DATA;
            packet[1] = (byte) (end < payload.length ? 0x01 : 0);
            System.arraycopy(payload, offset, packet, 2, end - offset);
            notifyChar.setValue(packet);
            app.onCharacteristicChanged(gatt, notifyChar);
        }
    }
}
