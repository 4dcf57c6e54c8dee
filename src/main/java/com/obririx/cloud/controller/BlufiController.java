/*
 * Wraps a single BluFi client for one BLE device behind a process-wide singleton, so the rest of
 * the app creates, connects, configures and closes it through one place. Each new client gets two
 * inner callbacks. MyGattCallback handles GATT link events: it releases the client on a clean
 * disconnect, closes the handle on errors and falls back to a small packet limit when MTU
 * negotiation fails. BlufiCallbackMain checks the prepared GATT service, requests an MTU and logs
 * BluFi results. Both forward each event to optional external listeners stored in the controller.
 * The expected order is newBlufiClient, then connectBleDevice, then configure; disConnectBleDevice
 * drops the client.
 */
package com.obririx.cloud.controller;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import blufi.espressif.BlufiCallback;
import blufi.espressif.BlufiClient;
import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.response.BlufiScanResult;
import blufi.espressif.response.BlufiStatusResponse;
import blufi.espressif.response.BlufiVersionResponse;

import com.obririx.cloud.utils.LogUtil;

import java.util.List;
import java.util.Locale;

public class BlufiController {

    /**
     * External GATT listener that MyGattCallback forwards to after its own handling; may be null,
     * and setGattCallback also pushes it straight onto an existing client.
     */
    private  BluetoothGattCallback mBluetoothGattCallback;
    private  BlufiCallback mBlufiCallback;
    /**
     * Current client, or null when none has been created or it was closed; the synchronized
     * methods replace or clear it.
     */
    private BlufiClient mBlufiClient = null;

    private static BlufiController instance;

    /**
     * Lazily creates the shared instance on the first call; later calls return the same object.
     */
    public static BlufiController getInstance() {
        if (instance == null) {
            instance = new BlufiController();
        }
        return instance;
    }

    /**
     * Closes any previous client before building the new one, so at most one client is held. The
     * GATT callback is bound to this specific client so that releaseClient can tell a late
     * disconnect from an older client apart from one on the current client.
     */
    public synchronized void newBlufiClient(Context context, BluetoothDevice device) {
        if (mBlufiClient != null) {
            mBlufiClient.close();
            mBlufiClient = null;
        }
        mBlufiClient = new BlufiClient(context, device);
        mBlufiClient.setGattCallback(new MyGattCallback(mBlufiClient));
        mBlufiClient.setBlufiCallback(new BlufiCallbackMain());
    }

    /**
     * Does nothing when no client exists, so newBlufiClient must be called first; connection
     * progress arrives through MyGattCallback.
     */
    public void connectBleDevice(){
        if (mBlufiClient != null) {
            mBlufiClient.connect();
        }
    }

    /**
     * Closes and forgets the current client; calling it again, or with no client, is a no-op.
     */
    public synchronized void disConnectBleDevice(){
        if (mBlufiClient != null) {
            mBlufiClient.close();
            mBlufiClient = null;
        }
    }

    /**
     * Disconnects only when the given client is still the current one. Example: if client A
     * reports a disconnect after newBlufiClient has replaced it with B, mBlufiClient is B, so B is
     * left untouched. This runs under the same monitor as disConnectBleDevice, which Java lets the
     * thread re-enter.
     */
    private synchronized void releaseClient(BlufiClient client) {
        if (mBlufiClient == client) {
            disConnectBleDevice();
        }
    }

    /**
     * Always stores the listener for MyGattCallback to forward to. If a client already exists, the
     * listener also replaces that client's MyGattCallback. For that client, the release, close and
     * MTU fallback steps then no longer run until newBlufiClient installs a fresh one.
     */
    public void setGattCallback(BluetoothGattCallback mBluetoothGattCallback) {
        this.mBluetoothGattCallback = mBluetoothGattCallback;
        if (mBlufiClient!=null){
            mBlufiClient.setGattCallback(mBluetoothGattCallback);
        }
    }
    /**
     * Stored so every BlufiCallbackMain forwards to it after its own handling.
     */
    public void setBlufiCallback(BlufiCallback mBlufiCallback) {
        this.mBlufiCallback = mBlufiCallback;
    }

    /**
     * Sends the parameters through the current client and is ignored without one; the outcome
     * comes back in BlufiCallbackMain.onConfigureResult.
     */
    public void configure(BlufiConfigureParams params) {
        if (mBlufiClient != null) {
            mBlufiClient.configure(params);
        }
    }

    public BlufiClient getmBlufiClient() {
        return mBlufiClient;
    }

    /**
     * GATT callback bound to one client; it reacts to each link event first, then forwards it to
     * mBluetoothGattCallback if that is set.
     */
    private class MyGattCallback extends BluetoothGattCallback {
        private final BlufiClient mClient;

        MyGattCallback(BlufiClient client) {
            mClient = client;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A non-success status closes the GATT handle without releasing the client, so
            // mBlufiClient still refers to it.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    // A successful connect needs no local action.
                    case BluetoothProfile.STATE_CONNECTED:
                        break;
                    // A clean disconnect releases this callback's client and the GATT handle. If
                    // that client is still current, the field is already null when the listener is called.
                    case BluetoothProfile.STATE_DISCONNECTED:
                        releaseClient(mClient);
                        gatt.close();
                        break;
                }
            } else {
                gatt.close();
            }

            // Forwarding happens for every status and state, after the handle may already have
            // been closed above.
            if (mBluetoothGattCallback != null) {
                mBluetoothGattCallback.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // When the MTU exchange fails, the client's post package limit drops to 20; on success
            // the client's own limit is left as is.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mClient.setPostPackageLengthLimit(20);
            }
            if (mBluetoothGattCallback != null) {
                mBluetoothGattCallback.onMtuChanged(gatt, mtu, status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Failed discovery disconnects; the resulting disconnect arrives later in
            // onConnectionStateChange, which releases the client.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
            }
            if (mBluetoothGattCallback != null) {
                mBluetoothGattCallback.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Any failed write disconnects the link rather than retrying.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
            }
            if (mBluetoothGattCallback != null) {
                mBluetoothGattCallback.onCharacteristicWrite(gatt, characteristic, status);
            }
        }
    }


    /**
     * BluFi callback installed on each new client; apart from onGattPrepared, each handler logs
     * the result first and then forwards it to mBlufiCallback.
     */
    private class BlufiCallbackMain extends BlufiCallback {
        @Override
        public void onGattPrepared(BlufiClient client, BluetoothGatt gatt, BluetoothGattService service,
                                   BluetoothGattCharacteristic writeChar, BluetoothGattCharacteristic notifyChar) {
            // Forwarded before validation, so the external listener sees the call even when a
            // missing service or characteristic then causes a disconnect.
            if (mBlufiCallback != null) {
                mBlufiCallback.onGattPrepared(client, gatt, service, writeChar, notifyChar);
            }

            // Each missing piece disconnects and returns before the MTU request, so only the first
            // failure among the three checks is logged.
            if (service == null) {
                LogUtil.w("Discover service failed");
                gatt.disconnect();
                return;
            }
            if (writeChar == null) {
                LogUtil.w("Get write characteristic failed");
                gatt.disconnect();
                return;
            }
            if (notifyChar == null) {
                LogUtil.w("Get notification characteristic failed");
                gatt.disconnect();
                return;
            }

            // Requests 23 on Android 10 (API 29) devices whose manufacturer name starts with
            // samsung, and 128 everywhere else. Example: a Samsung phone on API 30 gets 128.
            int mtu = Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && Build.MANUFACTURER.toLowerCase().startsWith("samsung") ? 23 : 128;
            boolean requestMtu = gatt.requestMtu(mtu);
            // A false return means the request was not started, so the same fallback limit that
            // onMtuChanged uses for a failed exchange is applied here.
            if (!requestMtu) {
                LogUtil.w("Request mtu failed");
                client.setPostPackageLengthLimit(20);
            }
        }

        @Override
        public void onNegotiateSecurityResult(BlufiClient blufiClient, int status) {
            if (status == STATUS_SUCCESS) {
                LogUtil.w("Negotiate security complete");
            } else {
                LogUtil.w("Negotiate security failed， code=" + status);
            }

            if (mBlufiCallback != null) {
                mBlufiCallback.onNegotiateSecurityResult(blufiClient, status);
            }
        }

        @Override
        public void onConfigureResult(BlufiClient blufiClient, int status) {
            if (status == STATUS_SUCCESS) {
                LogUtil.w("Post configure params complete");
            } else {
                LogUtil.w("Post configure params failed, code=" + status);
            }

            if (mBlufiCallback != null) {
                mBlufiCallback.onConfigureResult(blufiClient, status);
            }
        }

        @Override
        public void onDeviceStatusResponse(BlufiClient blufiClient, int status, BlufiStatusResponse response) {
            // On success the response is dereferenced for logging, so a success must come with a
            // non-null response.
            if (status == STATUS_SUCCESS) {
                String str = String.format("Receive device status response:\n%s", response.generateValidInfo());
                LogUtil.w(str);
            } else {
                LogUtil.w("Device status response error, code=" + status);
            }

            if (mBlufiCallback != null) {
                mBlufiCallback.onDeviceStatusResponse(blufiClient, status, response);
            }
        }

        @Override
        public void onDeviceScanResult(BlufiClient blufiClient, int status, List<BlufiScanResult> results) {
            if (status == STATUS_SUCCESS) {
                StringBuilder msg = new StringBuilder();
                msg.append("Receive device scan result:\n");
                // Results are iterated only on success, one log line per entry.
                for (BlufiScanResult scanResult : results) {
                    msg.append(scanResult.toString()).append("\n");
                }
                LogUtil.w(msg.toString());
            } else {
                LogUtil.w("Device scan result error, code=" + status);
            }

            if (mBlufiCallback != null) {
                mBlufiCallback.onDeviceScanResult(blufiClient, status, results);
            }
        }

        @Override
        public void onDeviceVersionResponse(BlufiClient blufiClient, int status, BlufiVersionResponse response) {
            if (status == STATUS_SUCCESS) {
                String str = String.format("Receive device version: %s", response.getVersionString());
                LogUtil.w(str);
            } else {
                LogUtil.w("Device version error, code=" + status);
            }

            if (mBlufiCallback != null) {
                mBlufiCallback.onDeviceVersionResponse(blufiClient, status, response);
            }
        }

        @Override
        public void onPostCustomDataResult(BlufiClient blufiClient, int status, byte[] data) {
            // The payload is decoded with the platform default charset for logging whatever the
            // status; the listener still receives the raw bytes.
            String dataStr = new String(data);
            String format = "Post data %s %s";
            if (status == STATUS_SUCCESS) {
                LogUtil.w(String.format(format, dataStr, "complete"));
            } else {
                LogUtil.w(String.format(format, dataStr, "failed"));
            }

            if (mBlufiCallback != null) {
                mBlufiCallback.onPostCustomDataResult(blufiClient, status, data);
            }
        }

        @Override
        public void onReceiveCustomData(BlufiClient blufiClient, int status, byte[] data) {
            if (status == STATUS_SUCCESS) {
                String customStr = new String(data);
                String format = "Receive custom data:\n%s";
                LogUtil.w(String.format(format, customStr));
            } else {
                LogUtil.w("Receive custom data error, code=" + status);
            }

            if (mBlufiCallback != null) {
                mBlufiCallback.onReceiveCustomData(blufiClient, status, data);
            }
        }

        @Override
        public void onError(BlufiClient blufiClient, int errCode) {
            // Locale.ENGLISH keeps the number formatting independent of the device locale.
            LogUtil.w(String.format(Locale.ENGLISH, "Receive error code %d", errCode));
            if (mBlufiCallback != null) {
                mBlufiCallback.onError(blufiClient, errCode);
            }
        }
    }
}
