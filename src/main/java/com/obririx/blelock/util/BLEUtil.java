/*
 * Scans for Bluetooth LE lock devices, stops the scan at an advertisement that passes
 * blelock_filtering, connects to it through FastBle and reports each stage as a tagged EventBus
 * post. All state is static and shared: a scan started by scanLeDevice runs until a match, a
 * failure or the posted timeout, and cancelScan must stop it with the same scanner and callback.
 * On a successful connection the GATT services are walked to store the write and notify
 * characteristics, and notifications are subscribed at once. writeCharacteristic sends nothing
 * until that walk has stored its handles. Incoming notifications are posted whole or first
 * reassembled in dataList, and resetData stops notification before clearing the stored handles.
 */
package com.obririx.blelock.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.obririx.cloud.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.simple.eventbus.EventBus;

public class BLEUtil {
    /**
     * Connected device, set in onConnectSuccess before the characteristic walk and set to null by
     * resetData; the read, write, notify and disconnect calls all target it.
     */
    private static BleDevice mDevice;
    /**
     * Advertisements seen during the current scan, keyed by device MAC address so a device is kept
     * only once; cleared when a scan starts and by resetData.
     */
    private static Map<String, ScanResult> mDeviceMap = new HashMap<>();
    /**
     * Reused output list for getScanResults, refilled from mDeviceMap on each call.
     */
    private static List<ScanResult> scanResults = new ArrayList<>();
    private static BluetoothGattService readService;
    private static BluetoothGattCharacteristic readCharacteristic;
    private static BluetoothGattService writeService;
    private static BluetoothGattCharacteristic writeCharacteristic;
    private static BluetoothGattService notifyService;
    private static BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * Kept from the last scanLeDevice call so that cancelScan stops the scan on the same scanner
     * it was started on.
     */
    private static BluetoothLeScanner bluetoothLeScanner;
    // 是否在扫描设备

    private static boolean isScanning;

    // 设备信息及CID

    public static String DEVICE_CID = ""; // 配网CID

    /**
     * When non-empty, blelock_filtering only accepts devices whose name ends in this value;
     * getDeviceId fills it from the first accepted device if it is still empty.
     */
    public static String DEVICE_DID = ""; // 配网DID

    public static String DEVICE_CONFIG = "";

    public static String DEVICE_KEY_ID = "";

    public static String DEVICE_USER_ID = "";

    public static String DEVICE_NAME = "";

    public static String DEVICE_SOFT_VERSION = "";

    public static String DEVICE_CUSTOMER_SN = "";

    // 是否连接设备
    public static boolean isDeviceConnect() {
        // True if FastBle holds any connected device, not only mDevice.
        return !BleManager.getInstance().getAllConnectedDevice().isEmpty();
    }

    /**
     * Runs the scan timeout; the no-argument constructor binds it to the Looper of the thread that
     * called scanLeDevice.
     */
    private static Handler mHandler;

    private static String getDeviceDid(String deviceName) {
        LogUtil.w("getDeviceDid  deviceName:" + deviceName);
        // Takes the last 8 characters of the name. A name shorter than 8 characters is
        // returned whole.
        return deviceName.substring(Math.max(0, deviceName.length() - 8));
    }

    /**
     * Starts a 30-second scan if BLE is supported, the adapter is on and no scan is running; a
     * second call while scanning returns without restarting or extending the timeout.
     */
    public static void scanLeDevice() {
        if (BleManager.getInstance().isSupportBle()) {
            BluetoothAdapter mBluetoothAdapter = BleManager.getInstance().getBluetoothAdapter();
            bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            // A new Handler is made only when idle, because replacing it during a scan would lose
            // the one holding mScanRunnable and cancelScan could no longer remove it.
            if (!isScanning) mHandler = new Handler();
            // 仅在蓝牙已开启时扫描
            if (mBluetoothAdapter.isEnabled()) {
                if (isScanning) return;
                isScanning = true;
                // 清除缓存数据
                mDeviceMap.clear();

                // 30秒后停止查找搜索
                mHandler.postDelayed(mScanRunnable, 30000);

                // On API 27 and above the scan uses one empty ScanFilter, which matches every
                // advertisement, with low-latency settings reporting every match; all device
                // selection is left to scanCallback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    ScanFilter scanFilter = new ScanFilter.Builder().build();
                    List<ScanFilter> scanFilters = Collections.singletonList(scanFilter);
                    ScanSettings scanSettings = new ScanSettings.Builder()
                            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .build();
                    bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
                } else {
                    // 开始扫描
                    bluetoothLeScanner.startScan(scanCallback);
                }
            }
        }
    }

    /**
     * Same as scanLeDevice() but the timeout is the given number of milliseconds, for example
     * 10000 stops the scan after ten seconds unless a lock is found first.
     */
    public static void scanLeDevice(long mScanTime) {
        if (BleManager.getInstance().isSupportBle()) {
            BluetoothAdapter mBluetoothAdapter = BleManager.getInstance().getBluetoothAdapter();
            bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            if (!isScanning) mHandler = new Handler();
            // 仅在蓝牙已开启时扫描
            if (mBluetoothAdapter.isEnabled()) {
                if (isScanning) return;
                isScanning = true;
                // 清除缓存数据
                mDeviceMap.clear();

                mHandler.postDelayed(mScanRunnable, mScanTime);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    ScanFilter scanFilter = new ScanFilter.Builder().build();
                    List<ScanFilter> scanFilters = Collections.singletonList(scanFilter);
                    ScanSettings scanSettings = new ScanSettings.Builder()
                            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                            .build();
                    bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallback);
                } else {
                    // 开始扫描
                    bluetoothLeScanner.startScan(scanCallback);
                }
            }
        }
    }

    /**
     * Does nothing unless a scan is running, so a late timeout or a repeated call is harmless.
     * Removing mScanRunnable stops the timeout event from firing after a manual stop.
     */
    public static void cancelScan(boolean clear) {
        if (isScanning) {
            isScanning = false;
            mHandler.removeCallbacks(mScanRunnable);
            // 关闭扫描
            bluetoothLeScanner.stopScan(scanCallback);

            // With clear set, also stops notification and forgets the connected device, its
            // characteristics and the scan results.
            if (clear) resetData();
        }
    }

    /**
     * stopNotify runs first because its guard needs mDevice and the notify fields, which are set
     * to null just after.
     */
    public static void resetData() {
        stopNotify();
        BLEUtil.mDevice = null;
        BLEUtil.readService = null;
        BLEUtil.readCharacteristic = null;
        BLEUtil.writeService = null;
        BLEUtil.writeCharacteristic = null;
        BLEUtil.notifyService = null;
        BLEUtil.notifyCharacteristic = null;
        BLEUtil.mDeviceMap.clear();
    }

    /**
     * Scan timeout: stops the scan, clears all device state, then tells listeners through the
     * timeout tag.
     */
    private static final Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            cancelScan(true);
            // 扫描设备超时
            EventBus.getDefault().post("", "EVENT_BUS_TAG_ON_SCAN_OVER_TIME");
        }
    };

    /**
     * Single callback instance shared by both startScan calls and stopScan, since Android matches
     * the stop request to the callback object passed at start.
     */
    private static final ScanCallback scanCallback =
            new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    if (result != null) {
                        // FastBle's BleDevice wrapper is built first because blelock_filtering and
                        // connect both work on it.
                        BleDevice mBle = BleManager.getInstance().convertBleDevice(result);
                        // 过滤非蓝锁设备蓝牙
                        if (blelock_filtering(mBle, result)) {
                            // The scan is stopped without clearing, so the map entry added just
                            // below survives and the connection can proceed.
                            BLEUtil.cancelScan(false);
                            BLEUtil.connect(mBle);
                            mDeviceMap.put(result.getDevice().getAddress(), result);
                            EventBus.getDefault().post("", "EVENT_BUS_TAG_BLE_SCAN_CALLBACK");
                        } else {
                            // Non-lock devices are still recorded, but only when they advertise a
                            // name and their address is not already in the map, so each such
                            // device posts one scan event.
                            LogUtil.w("BLE Reslut " + result.getDevice().getName());
                            // 避免重复添加数据
                            if (!TextUtils.isEmpty(result.getDevice().getName())
                                    && !mDeviceMap.containsKey(result.getDevice().getAddress())) {
                                mDeviceMap.put(result.getDevice().getAddress(), result);
                                EventBus.getDefault().post("", "EVENT_BUS_TAG_BLE_SCAN_CALLBACK");
                            }
                        }
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                // A failed scan is stopped without clearing data and reported with the same tag as
                // the timeout, so listeners handle both the same way.
                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    BLEUtil.cancelScan(false);
                    EventBus.getDefault().post("", "EVENT_BUS_TAG_ON_SCAN_OVER_TIME");
                }
            };

    /**
     * Only acts while FastBle reports mDevice connected; the GATT object is closed after
     * disconnecting so its Android resources are released.
     */
    public static void disConnect() {
        if (BleManager.getInstance().isConnected(BLEUtil.mDevice)) {
            BleManager.getInstance().disconnect(BLEUtil.mDevice);
            BluetoothGatt mGatt = BleManager.getInstance().getBluetoothGatt(BLEUtil.mDevice);
            if (mGatt != null) {
                mGatt.close();
            }
        }
    }

    public static void disconnectAllDevice() {
        BleManager.getInstance().disconnectAllDevice();
    }

    /**
     * Accepts a device only if, in this order, it is non-null, has a name starting with "NXP" or
     * "QUINTIC" ignoring case, ends in DEVICE_DID when that is set, and advertises a CID found in
     * Constants.ALLOW_CIDS. An accepted device also fills the empty DEVICE_* fields through
     * getDeviceId.
     */
    public static boolean blelock_filtering(BleDevice mBle, ScanResult scanResult) {
        if (mBle == null) return false;
        if (TextUtils.isEmpty(mBle.getName())) return false;
        if (!mBle.getName().toUpperCase().startsWith("NXP")
                && !mBle.getName().toUpperCase().startsWith("QUINTIC")) return false;
        String cId = "";
        // The CID is taken from the first service-data UUID key the iterator yields. UUID.toString
        // is lowercase "xxxxxxxx-…", so substring(4, 8) is the last four hex digits of the first
        // group, for example "0000abcd-0000-1000-8000-00805f9b34fb" gives "abcd". With no service
        // data cId stays empty.
        if (scanResult.getScanRecord() != null
                && scanResult.getScanRecord().getServiceData() != null) {
            // 取第一个服务数据UUID中的CID
            Iterator<ParcelUuid> iterator = scanResult.getScanRecord().getServiceData().keySet().iterator();
            if (iterator.hasNext()) {
                cId = iterator.next().getUuid().toString().substring(4, 8);
            }
        }

        LogUtil.w("device name:" + mBle.getName());

        // Once a DID has been stored, later scans only accept the device whose name carries that
        // same DID.
        if (!TextUtils.isEmpty(DEVICE_DID)) {
            if (!DEVICE_DID.equals(getDeviceDid(mBle.getName()))) {
                return false;
            }
        }

        boolean isBlelockDevice = false;
        // The loop keeps running after a match; the result is simply whether cId equals any
        // allowed entry.
        for (String str : Constants.ALLOW_CIDS) {
            if (cId.equals(str)) {
                isBlelockDevice = true;
            }
        }

        if (isBlelockDevice) {
            getDeviceId(scanResult, cId);
        }
        return isBlelockDevice;
    }

    /**
     * Connects through FastBle and posts true or false under the connect-state tag; scan state is
     * already stopped by the caller.
     */
    private static void connect(final BleDevice mBle) {
        BleManager.getInstance()
                .connect(
                        mBle,
                        new BleGattCallback() {
                            @Override
                            public void onStartConnect() {
                            }

                            @Override
                            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                                LogUtil.w("onConnectFail  :  " + exception.getDescription());
                                EventBus.getDefault().post(false, "EVENT_BUS_TAG_BLE_CONNECT_STATE_CHANGE");
                            }

                            @Override
                            public void onConnectSuccess(
                                    BleDevice bleDevice, BluetoothGatt gatt, int i) {
                                // The characteristic handles are stored only when the status is
                                // GATT_SUCCESS; otherwise the status is logged and no
                                // connect-state event is posted.
                                if (i == BluetoothGatt.GATT_SUCCESS) {
                                    // Must be set before the walk below, because
                                    // notifyCharacteristic checks mDevice and would do nothing if
                                    // it were still null.
                                    BLEUtil.mDevice = bleDevice;

                                    // 打印设备的GATT SERVER中的UUID信息，并记录通知与写入特性

                                    List<BluetoothGattService> serviceList = gatt.getServices();

                                    // Every characteristic of every service is compared by UUID
                                    // string ignoring case; a match with the notify UUID stores it
                                    // with its service and subscribes at once, a match with the
                                    // write UUID only stores it. If a UUID appears in more than
                                    // one service, the last one walked wins.
                                    for (int j = 0; j < serviceList.size(); j++) {
                                        LogUtil.w(
                                                "1:  BluetoothGattService UUID=:"
                                                        + serviceList.get(j).getUuid());
                                        List<BluetoothGattCharacteristic> CharacteristicList =
                                                serviceList.get(j).getCharacteristics();//
                                        // getCharacteristics()方法返回的是BluetoothGattCharacteristic对象的列表

                                        for (int k = 0; k < CharacteristicList.size(); k++) {
                                            UUID readUUID = CharacteristicList.get(k).getUuid();
                                            if (readUUID
                                                    .toString()
                                                    .equalsIgnoreCase("00001A02-0000-1000-8000-00805F9B34FB")) {
                                                notifyCharacteristic =
                                                        CharacteristicList
                                                                .get(k);
                                                notifyService =
                                                        serviceList.get(j);
                                                notifyCharacteristic();
                                            } else if (readUUID
                                                    .toString()
                                                    .equalsIgnoreCase("00001A01-0000-1000-8000-00805F9B34FB")) {
                                                writeCharacteristic =
                                                        CharacteristicList
                                                                .get(k);
                                                writeService =
                                                        serviceList.get(j);
                                            }

                                            LogUtil.w(
                                                    "2:   BluetoothGattCharacteristic UUID=:"
                                                            + CharacteristicList.get(k).getUuid());
                                            int characteristicProperties =
                                                    CharacteristicList
                                                            .get(k)
                                                            .getProperties();

                                            // Properties is a bit mask, so each flag is tested
                                            // with a bitwise AND and logged separately; a
                                            // characteristic with several flags produces several
                                            // log lines.
                                            if ((characteristicProperties
                                                    & BluetoothGattCharacteristic.PROPERTY_READ)
                                                    > 0) {
                                                LogUtil.w(
                                                        "gattCharacteristic的属性为:  可读"
                                                                + characteristicProperties);
                                            }

                                            if ((characteristicProperties
                                                    & BluetoothGattCharacteristic.PROPERTY_WRITE)
                                                    > 0) {
                                                LogUtil.w(
                                                        "gattCharacteristic的属性为:  可写"
                                                                + characteristicProperties);
                                            }

                                            if ((characteristicProperties
                                                    & BluetoothGattCharacteristic
                                                    .PROPERTY_NOTIFY)
                                                    > 0) {
                                                LogUtil.w(
                                                        "gattCharacteristic的属性为:  具备通知属性"
                                                                + characteristicProperties);
                                            }
                                        }
                                    }

                                    // Success is posted after the walk, so listeners can write
                                    // immediately if the write characteristic was found.
                                    EventBus.getDefault().post(true, "EVENT_BUS_TAG_BLE_CONNECT_STATE_CHANGE");
                                } else {
                                    LogUtil.w("onServicesDiscovered: " + i);
                                }
                            }

                            @Override
                            public void onDisConnected(
                                    boolean isActiveDisConnected,
                                    BleDevice device,
                                    BluetoothGatt gatt,
                                    int status) {
                                // If FastBle still reports mDevice connected, the link is torn
                                // down through disConnect and nothing is posted here; otherwise
                                // listeners get false and all device state is cleared.
                                if (BleManager.getInstance().isConnected(BLEUtil.mDevice)) {
                                    disConnect();
                                } else {
                                    EventBus.getDefault()
                                            .post(false, "EVENT_BUS_TAG_BLE_CONNECT_STATE_CHANGE");
                                    LogUtil.w("---onDisConnected---");
                                    resetData();
                                }
                            }
                        });
    }

    /**
     * Fills DEVICE_CID, DEVICE_NAME and DEVICE_DID only while each is empty, so the first accepted
     * device sets them and later matches do not overwrite them. "1501" is stored when the given
     * cid is empty.
     */
    private static void getDeviceId(ScanResult scanResult, String cid) {
        if (TextUtils.isEmpty(DEVICE_CID)) {
            if (!TextUtils.isEmpty(cid)) {
                DEVICE_CID = cid;
            } else {
                DEVICE_CID = "1501";
            }
        }

        LogUtil.w("DEVICE_CID:" + DEVICE_CID + ",deviceName:" + scanResult.getDevice().getName());

        if (TextUtils.isEmpty(DEVICE_NAME)) {
            DEVICE_NAME = scanResult.getDevice().getName();
        }

        if (TextUtils.isEmpty(DEVICE_DID)) {
            // The DID is the last eight characters of the advertised name; for a name
            // "LOCK12345678" it is "12345678".
            DEVICE_DID = getDeviceDid(scanResult.getDevice().getName());
        }
    }

    /**
     * Does nothing unless mDevice and both read fields are non-null; the result is only logged.
     */
    public static void readCharacteristic() {
        if (BLEUtil.mDevice != null
                && BLEUtil.readCharacteristic != null
                && BLEUtil.readService != null) {
            BleManager.getInstance()
                    .read(
                            BLEUtil.mDevice,
                            BLEUtil.readService.getUuid().toString(),
                            BLEUtil.readCharacteristic.getUuid().toString(),
                            new BleReadCallback() {
                                @Override
                                public void onReadSuccess(byte[] data) {
                                    // 读特征值成功
                                    LogUtil.w("读取成功" + Arrays.toString(data));
                                }

                                @Override
                                public void onReadFailure(BleException exception) {
                                    LogUtil.w("onReadFailure  :  " + exception.getDescription());
                                }
                            });
        }
    }

    /**
     * Does nothing unless a device is connected and the write characteristic was stored during the
     * connect walk; the data is handed to FastBle, whose success callback receives current and
     * total counters and the bytes sent.
     */
    public static void writeCharacteristic(byte[] data) {
        if (BLEUtil.mDevice != null
                && BLEUtil.writeCharacteristic != null
                && BLEUtil.writeService != null) {
            BleManager.getInstance()
                    .write(
                            BLEUtil.mDevice,
                            BLEUtil.writeService.getUuid().toString(),
                            BLEUtil.writeCharacteristic.getUuid().toString(),
                            data,
                            new BleWriteCallback() {
                                @Override
                                public void onWriteSuccess(
                                        int current, int total, byte[] bytes) {
                                    // 发送数据到设备成功
                                    LogUtil.w("写入成功：" + Arrays.toString(bytes));
                                }

                                @Override
                                public void onWriteFailure(final BleException e) {
                                    // 发送数据到设备失败
                                    LogUtil.w("onWriteFailure  :  " + e.getDescription());
                                }
                            });
        }
    }

    /**
     * Reassembly buffer for a multi-packet notification, shared across onCharacteristicChanged
     * calls and cleared whenever a new header packet arrives.
     */
    private static ArrayList<Byte> dataList = new ArrayList<>();
    /**
     * Bytes still expected for the frame in dataList; zero when no frame is in progress.
     */
    private static int remainDataLength=0;

    /**
     * Subscribes to the stored notify characteristic, and only when mDevice and both notify fields
     * are set; called from the connect walk right after they are stored.
     */
    private static void notifyCharacteristic() {
        if (BLEUtil.mDevice != null
                && BLEUtil.notifyCharacteristic != null
                && BLEUtil.notifyService != null) {
            BleManager.getInstance()
                    .notify(
                            BLEUtil.mDevice,
                            BLEUtil.notifyService.getUuid().toString(),
                            BLEUtil.notifyCharacteristic.getUuid().toString(),
                            new BleNotifyCallback() {
                                @Override
                                public void onNotifySuccess() {
                                    // 打开通知操作成功
                                    LogUtil.w("--- onNotifySuccess ---");
                                }

                                @Override
                                public void onNotifyFailure(final BleException exception) {
                                    // 打开通知操作失败
                                    LogUtil.w("onNotifyFailure  :  " + exception.getDescription());
                                }

                                @Override
                                public void onCharacteristicChanged(byte[] data) {
                                    // 返回数据返回
                                    LogUtil.w("返回数据：" + Arrays.toString(data));

                                    // A packet under 20 bytes that starts with the header byte is
                                    // treated as a complete frame and posted as is.
                                    if (data.length < 20 && isDataValid(data)) {
                                        EventBus.getDefault().post(data, "EVENT_BUS_TAG_BLE_NOTIFY");
                                        return;
                                    }

                                    // A header packet whose byte at index 6 equals 12 is also
                                    // posted whole, regardless of its length.
                                    if (isDataValid(data) && data[6] == 12) {
                                        EventBus.getDefault().post(data, "EVENT_BUS_TAG_BLE_NOTIFY");
                                        return;
                                    }

                                    // 分包数据，拼接至收齐后再发送
                                    if (isDataValid(data)) dataList.clear();
                                    for (int i = 0; i < data.length; i++) {
                                        dataList.add(data[i]);
                                    }

                                    // The frame length is taken as data[6] + 8, less the 20 bytes
                                    // assumed carried by the header packet. Example: data[6] = 30
                                    // gives 38 bytes, so 18 remain; an 18-byte follow-up brings it
                                    // to 0 and the 38 collected bytes are posted. data[6] is read
                                    // as a signed byte.
                                    if (isDataValid(data)) {
                                        remainDataLength = data[6] + 8 - 20;
                                    } else {
                                        // A packet without the header is counted as continuation.
                                        // If none was expected, remainDataLength goes from 0 to a
                                        // negative value and the packet is posted on its own; a
                                        // 5-byte packet gives -5.
                                        remainDataLength = remainDataLength - data.length;
                                        if (remainDataLength <= 0) {
                                            byte[] dataBytes=new byte[dataList.size()];
                                            for(int i=0;i<dataList.size();i++){
                                                dataBytes[i] = dataList.get(i);
                                            }

                                            EventBus.getDefault().post(dataBytes, "EVENT_BUS_TAG_BLE_NOTIFY");

                                            // Clearing the buffer and counter here means the next
                                            // packet is handled as the start of a new exchange.
                                            dataList.clear();
                                            remainDataLength =0;
                                        }
                                    }
                                }
                            });
        }
    }


    /**
     * A packet counts as a frame start when it has at least two bytes and its first byte is 0xFE.
     * The & 0xff is needed because Java bytes are signed, so 0xFE is stored as -2 and would never
     * equal 254 directly.
     */
    private static boolean isDataValid(byte[] data){
        int headerSign = 0xfe;
        if(data.length > 1 && (data[0] & 0xff) == headerSign){
            return true;
        }
        return false;
    }

    /**
     * Skipped when any of mDevice or the notify fields is null, for example before a connection or
     * after resetData.
     */
    private static void stopNotify() {
        if (BLEUtil.mDevice != null
                && BLEUtil.notifyCharacteristic != null
                && BLEUtil.notifyService != null) {
            BleManager.getInstance()
                    .stopNotify(
                            BLEUtil.mDevice,
                            BLEUtil.notifyService.getUuid().toString(),
                            BLEUtil.notifyCharacteristic.getUuid().toString());
        }
    }

    /**
     * True only when neither a CID nor a DID has been stored, either by getDeviceId or by code
     * that sets the public fields.
     */
    public static boolean isDeviceEmpty() {
        return TextUtils.isEmpty(DEVICE_CID) && TextUtils.isEmpty(DEVICE_DID);
    }

    /**
     * Returns the live map, not a copy, so callers see later scan additions and clears.
     */
    public static Map<String, ScanResult> getmDeviceMap() {
        return mDeviceMap;
    }

    /**
     * The same list object is cleared and refilled on each call, so a list returned earlier
     * changes too. Order follows the HashMap's iteration, not discovery order.
     */
    public static List<ScanResult> getScanResults() {
        scanResults.clear();
        scanResults.addAll(mDeviceMap.values());
        return scanResults;
    }
}
