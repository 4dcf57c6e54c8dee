/*
 * Lets the user add a device, either by picking a category from a grid or by picking a nearby
 * Bluetooth LE device found by a scan. The grid swaps between two adapters: `data` holds the fixed
 * category list, and `bleDevices` is rebuilt from scan results delivered on the event bus and is
 * also shown in a horizontal strip. A chosen item leads to one of four paths: the lock wake-up
 * screen, the network setup screen, a BLE connection through `BlufiController`, or a repeating UDP
 * broadcast search whose answer reaches a main-thread `Handler` and opens `IPCActivity`.
 * `onCreate` builds views, then lists and adapters, then the UDP listener. `onResume` asks for
 * location permission and Bluetooth and starts the scan, and `onDestroy` stops the scan,
 * connection, search and listener.
 */
package com.obririx.cloud.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.obririx.blelock.page.activity.WakeUpLockActivity;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.cloud.R;
import com.obririx.cloud.adapter.AddDeviceScanningAdapter;
import com.obririx.cloud.adapter.BleDeviceAdapter;
import com.obririx.cloud.adapter.DeviceTypeAdapter;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.bean.BleDeviceData;
import com.obririx.cloud.controller.BlufiController;
import com.obririx.cloud.model.DeviceType;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.p2p_ipc.IPCActivity;
import com.obririx.p2p_ipc.task.BaseTask;
import com.obririx.p2p_ipc.udp.udpBroadCast;
import com.obririx.p2p_ipc.udp.udpReceive;
import com.github.library.listener.OnRecyclerItemClickListener;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;

/**
 * The screen implements `View.OnClickListener` so one `onClick` can handle the tabs, the QR button
 * and the back arrow.
 */
public class DeviceAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the system enable-Bluetooth prompt, matched again in `onActivityResult`.
     */
    public static final int RESULT_BLUETOOTH_CODE = 0X2711;
    public static final int RESULT_STATE = 1;

    /**
     * Backs the grid on the device-type tab. `refreshTab` swaps the grid between this adapter and
     * `bleAdapter`, so the click handler checks the adapter type to know which list a position
     * indexes.
     */
    DeviceTypeAdapter adapter;
    BleDeviceAdapter bleAdapter;

    private EditText edit_search;
    private RecyclerView recycleView;
    private View line_near_device, line_device_type;

    /**
     * Category list behind `adapter`, in display order. `initData` refills it, and
     * `onSearchChange` filters it in place so the adapter keeps the same list reference.
     */
    private ArrayList<DeviceType> data = new ArrayList<DeviceType>();
    private GridView gridview;
    /**
     * Shared by `bleAdapter` and `mScaningAdapter`. It is cleared and refilled on every scan
     * callback, so positions are only valid until the next scan result.
     */
    private ArrayList<BleDeviceData> bleDevices = new ArrayList<>();
    private boolean boolean_tab_device_type = true;
    private TextView tv_device_type, tv_near_device;
    private TextView tv_blescan_tips;
    private AddDeviceScanningAdapter mScaningAdapter;
    /**
     * Time of the last accepted grid tap, used to ignore taps less than one second apart.
     */
    private long lastClickItem = 0;
    private Handler mHandler;
    /**
     * Volatile because the broadcast thread reads it in its loop while the main thread sets and
     * clears it.
     */
    private volatile boolean isSearchDevice = false;
    /**
     * Set when the user declines the enable-Bluetooth prompt, so resuming does not show it again.
     */
    private boolean bluetoothPromptDeclined = false;
    /**
     * Listens for UDP replies and posts them to `mHandler`. It is created once in `onCreate` and
     * stopped in `onDestroy`.
     */
    private udpReceive receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add);
        initView();
        initData();
        startUdpReceiveListen();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from the permission or Bluetooth prompt runs the
        // check and the scan again.
        super.onResume();
        initBlueTooth();
    }


    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.add_device));

        gridview = findViewById(R.id.gridview);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Example: a tap 400 ms after an accepted tap returns here and does not move
                // `lastClickItem`, so a third tap at 1100 ms is accepted.
                if(System.currentTimeMillis() - lastClickItem<1000){
                    return;
                }
                lastClickItem = System.currentTimeMillis();
                if(gridview.getAdapter() instanceof DeviceTypeAdapter){
                    // The BLE lock category skips network setup and opens the wake-up screen after
                    // cancelling the scan.
                    if("nxp".equals(data.get(position).getDevicetype())){
                        BLEUtil.cancelScan(false);
                        startActivity(WakeUpLockActivity.initIntent(DeviceAddActivity.this,0));
                    }else if("p2p_ipc".equals(data.get(position).getDevicetype())){
                        // The camera category does not leave this screen. It starts the UDP
                        // broadcast search, and the result comes back through `mHandler`.
                        startSearchDevice();
                    }else {
                        BLEUtil.cancelScan(true);
                        Intent intent = new Intent();
                        intent.setClass(DeviceAddActivity.this, DeviceNetworkConfigActivity.class);
                        // Only the panel light ("Light") and Wi-Fi lock ("ELock") categories set a
                        // prefix in `initData`. The network setup screen receives whatever
                        // `getBlePrefix` returns for the others.
                        intent.putExtra("ble_prefix", data.get(position).getBlePrefix());
                        startActivity(intent);
                    }
                } else if(gridview.getAdapter() instanceof BleDeviceAdapter){
                    if("nxp".equals(bleDevices.get(position).getDevicetype())){
                        BLEUtil.cancelScan(false);
                        startActivity(WakeUpLockActivity.initIntent(DeviceAddActivity.this,0));
                    }else {
                        // Any scanned device other than a BLE lock is connected over GATT, and a
                        // successful connection then moves on to network setup.
                        connectBleDevice(bleDevices.get(position));
                    }
                }
            }
        });

        findViewById(R.id.tab_near_device).setOnClickListener(this);
        findViewById(R.id.tab_device_type).setOnClickListener(this);
        line_device_type = findViewById(R.id.line_device_type);
        line_near_device = findViewById(R.id.line_near_device);
        tv_device_type = findViewById(R.id.tv_device_type);
        tv_near_device = findViewById(R.id.tv_near_device);
        tv_blescan_tips = findViewById(R.id.tv_blescan_tips);

        recycleView = findViewById(R.id.recycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The recycler is a single horizontal row of scanned devices, backed by the same
        // `bleDevices` list as the grid's BLE tab.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleView.setLayoutManager(linearLayoutManager);

        findViewById(R.id.iv_qrScan).setOnClickListener(this);
        edit_search = findViewById(R.id.edit_search);
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit filters again from the full list, including edits that empty the box.
                onSearchChange(s.toString());
            }
        });
    }


    /**
     * Builds the thirteen categories in a fixed order, and grid positions follow this order. The
     * adapters are created on the first call and only notified on later calls, which
     * `onSearchChange` makes on each keystroke.
     */
    private void initData() {
        DeviceType sterilizerCabinet = new DeviceType();
        sterilizerCabinet.setDevicetype("sterilizerCabinet");
        sterilizerCabinet.setName(getString(R.string.device_type_sterilizer_cabinet));

        DeviceType dishWasher = new DeviceType();
        dishWasher.setDevicetype("dish_washing_machine");
        dishWasher.setName(getString(R.string.device_type_dish_washing_machine));

        DeviceType towelRack = new DeviceType();
        towelRack.setDevicetype("towelRack");
        towelRack.setName(getString(R.string.device_type_towel_rack));

        DeviceType panelLight = new DeviceType();
        panelLight.setDevicetype("panelLight");
        panelLight.setBlePrefix("Light");
        panelLight.setName(getString(R.string.device_type_panel_light));

        DeviceType waterPurifier = new DeviceType();
        waterPurifier.setDevicetype("waterPurifier");
        waterPurifier.setName(getString(R.string.device_type_water_purifier));

        DeviceType steamOven = new DeviceType();
        steamOven.setDevicetype("steamOven");
        steamOven.setName(getString(R.string.device_type_steam_oven));

        DeviceType gasStove = new DeviceType();
        gasStove.setDevicetype("gasStove");
        gasStove.setName(getString(R.string.device_type_gas_stove));

        DeviceType rangeHood = new DeviceType();
        rangeHood.setDevicetype("rangeHood");
        rangeHood.setName(getString(R.string.device_type_range_hood));

        DeviceType bathHeater = new DeviceType();
        bathHeater.setDevicetype("bathHeater");
        bathHeater.setName(getString(R.string.device_type_bath_heater));

        DeviceType bleLock = new DeviceType();
        bleLock.setDevicetype("nxp");
        bleLock.setName(getString(R.string.device_type_ble_lock));
        DeviceType wifiLock = new DeviceType();
        wifiLock.setDevicetype("SmartDoor");
        wifiLock.setName(getString(R.string.device_type_wifi_lock));
        wifiLock.setBlePrefix("ELock");
        DeviceType nbiotLock = new DeviceType();
        nbiotLock.setDevicetype("nbiot_lock");
        nbiotLock.setName(getString(R.string.device_type_nbiot_lock));
        DeviceType p2pIpc = new DeviceType();
        p2pIpc.setDevicetype("p2p_ipc");
        p2pIpc.setName("P2P-IPC");
        // The clear step keeps repeated calls from adding the categories twice.
        data.clear();
        data.add(sterilizerCabinet);
        data.add(dishWasher);
        data.add(towelRack);
        data.add(panelLight);
        data.add(waterPurifier);
        data.add(steamOven);
        data.add(gasStove);
        data.add(rangeHood);
        data.add(bathHeater);
        data.add(bleLock);
        data.add(wifiLock);
        data.add(nbiotLock);
        data.add(p2pIpc);

        if (adapter == null) {
            adapter = new DeviceTypeAdapter(getLayoutInflater(), data);
            gridview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (bleAdapter == null) {
            // `bleAdapter` is created here but not attached to the grid; `refreshTab` attaches it
            // when the near-device tab is picked.
            bleAdapter = new BleDeviceAdapter(getLayoutInflater(), bleDevices);
        } else {
            bleAdapter.notifyDataSetChanged();
        }
        if (mScaningAdapter == null) {
            mScaningAdapter = new AddDeviceScanningAdapter(this, bleDevices);
            recycleView.setAdapter(mScaningAdapter);
            // Handles taps in the horizontal strip the same way as the grid's BLE branch, but
            // without the one-second tap guard.
            mScaningAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    if("nxp".equals(bleDevices.get(position).getDevicetype())){
                        BLEUtil.cancelScan(false);
                        startActivity(WakeUpLockActivity.initIntent(DeviceAddActivity.this,0));
                    }else {
                        connectBleDevice(bleDevices.get(position));
                    }
                }
            });
        } else {
            mScaningAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Highlights the chosen tab, hides the other tab's underline and points the grid at that tab's
     * adapter. The scan tip is shown only on the near-device tab.
     */
    private void refreshTab(int viewid) {
        if (viewid == R.id.tab_device_type) {
            //            初始化adapter
            tv_device_type.setTextColor(Color.parseColor("#25A7D6"));
            line_device_type.setVisibility(View.VISIBLE);

            tv_near_device.setTextColor(Color.parseColor("#7C7C7C"));
            line_near_device.setVisibility(View.GONE);

            tv_blescan_tips.setVisibility(View.GONE);
            gridview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else if (viewid == R.id.tab_near_device) {
            tv_near_device.setTextColor(Color.parseColor("#25A7D6"));
            line_near_device.setVisibility(View.VISIBLE);

            tv_device_type.setTextColor(Color.parseColor("#7C7C7C"));
            line_device_type.setVisibility(View.GONE);
            tv_blescan_tips.setVisibility(View.VISIBLE);
            gridview.setAdapter(bleAdapter);
            bleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Filters by a case-sensitive substring match on the localized name. Example: an empty key
     * leaves the full list that `initData` just restored, and a key matching no name leaves the
     * grid empty.
     */
    private void onSearchChange(String key) {
        // filter from the full list, not from the previous search result
        initData();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        ArrayList<DeviceType> searchData = new ArrayList<DeviceType>();
        for (DeviceType temp:data)
        {
            if(temp.getName().contains(key))
            {
                searchData.add(temp);
            }
        }
        // Replaces the contents of `data` rather than the list itself, because `adapter` holds
        // this exact list object.
        data.clear();
        data.addAll(searchData);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {

        // The shared intent is only used by the QR-scan branch.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tab_near_device:
                refreshTab(R.id.tab_near_device);
                break;
            case R.id.tab_device_type:
                refreshTab(R.id.tab_device_type);
                break;
            case R.id.iv_qrScan:
                intent.setClass(this, DeviceAddScanActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * Asks for location permission first. That request is asynchronous, so the Bluetooth check
     * below runs before the user answers.
     */
    private void initBlueTooth() {
        locationPermission();
        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // If Bluetooth is off and the user has not declined, the enable prompt is shown. If the
        // user has declined, nothing runs until a later resume finds Bluetooth on.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!bluetoothPromptDeclined) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, RESULT_BLUETOOTH_CODE);
            }
        } else {
            // 1000*60*30 evaluates to 1,800,000. The same value is passed at each place a scan
            // starts.
            BLEUtil.scanLeDevice(1000*60*30);
        }
    }

    /**
     * Asks for the fine permission first, and checks the coarse permission only once the fine one
     * is granted. Both requests use code 1, which `onRequestPermissionsResult` checks.
     */
    public void locationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant here starts a scan, so a scan can start both from this callback and from
        // `initBlueTooth`.
        if (requestCode == 1) {
            //即使请求权限结果是没有同意,也会走进这个方法
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                BLEUtil.scanLeDevice(1000*60*30);
            } else {
                //用户拒绝了申请
                Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
            }
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_BLUETOOTH_CODE ) {
            // A refusal sets the flag so the next `onResume` does not prompt again, and an accept
            // clears it. The scan below starts either way.
            bluetoothPromptDeclined = resultCode != RESULT_OK;
            BLEUtil.scanLeDevice(1000*60*30);
        }
    }

    /**
     * Runs on each event posted with this tag. The string payload is ignored, and the list is
     * rebuilt from `BLEUtil.getScanResults()`.
     */
    @Subscriber(tag = "EVENT_BUS_TAG_BLE_SCAN_CALLBACK")
    private void onBleScanResult(String data) {
        LogUtil.w("onBleScanResult");
        bleDevices.clear();
        for (ScanResult result : BLEUtil.getScanResults()) {
            String deviceName = result.getDevice().getName();
            // Devices with no advertised name are left out of both lists.
            if(deviceName == null ) {
                continue;
            }
            BleDeviceData bledata = new BleDeviceData();
            // The converted `BleDevice` is used only by the lock filter below.
            BleDevice bleDevice = BleManager.getInstance().convertBleDevice(result);

            /** 过滤设备 **/
            if(deviceName.startsWith("ELock")){
                bledata.setDevicetype("SmartDoor");
                bledata.setBleDevice(result.getDevice());
                bleDevices.add(bledata);
            }else if(deviceName.startsWith("Light")){
                // The scanned type is "Light", not the "panelLight" used for the grid category.
                bledata.setDevicetype("Light");
                bledata.setBleDevice(result.getDevice());
                bleDevices.add(bledata);
            }else if(BLEUtil.blelock_filtering(bleDevice,result)){
                bledata.setDevicetype("nxp");
                bledata.setBleDevice(result.getDevice());
                bleDevices.add(bledata);
            }
        }
        // Both views share `bleDevices`, so both must be told it changed.
        bleAdapter.notifyDataSetChanged();
        mScaningAdapter.notifyDataSetChanged();
    }
    /**
     * Shows a loading dialog that `GattCallback` dismisses, and stops the scan before connecting.
     */
    private void connectBleDevice(BleDeviceData bleDevice) {
        DialogUtil.showLoadingDialog(this, getString(R.string.add_device_connect_ing));
        BLEUtil.cancelScan(false);
        BlufiController.getInstance().newBlufiClient(this,bleDevice.getBleDevice());
        // The callback is attached before `connectBleDevice` so the connection result reaches it.
        BlufiController.getInstance().setGattCallback(new GattCallback());
        BlufiController.getInstance().connectBleDevice();
    }
    /**
     * Opens network setup at step 2 for a device that is already connected. Unlike the category
     * path, it passes no BLE prefix.
     */
    private void goNetConfig(){
        Intent intent = new Intent();
        intent.setClass(DeviceAddActivity.this, DeviceNetworkConfigActivity.class);
        intent.putExtra("step",2);
        startActivity(intent);
    }


    /**
     * Handles only connection state changes; the other overrides are empty.
     */
    private class GattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
            // GATT events arrive on a binder thread; the dialog, toasts and next screen belong
            // on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onConnectionState(status, newState);
                }
            });
        }

        private void onConnectionState(int status, int newState) {
            // The loading dialog closes on every callback, whatever the status. Only a
            // `GATT_SUCCESS` status goes on to show a toast.
            DialogUtil.dismissLoadingDialog();
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            DialogUtil.showToastSuc(DeviceAddActivity.this, getString(R.string.add_device_connect_success));
                            goNetConfig();
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            DialogUtil.showToastSuc(DeviceAddActivity.this, getString(R.string.add_device_connect_fail));
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        }
    }

    /**
     * Called from `onCreate`, so the handler is tied to the main thread's looper, and the
     * receiver's messages are handled on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler(){
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Acts only on messages with what MSG_DID and only while a search is running. The text
                // of msg.obj is passed on as key_did.
                if(msg.what == BaseTask.MSG_DID ){
                    if(isSearchDevice){
                        String did  = msg.obj.toString();
                        if(!TextUtils.isEmpty(did)){
                            // The search stops before the camera screen opens. The loading dialog
                            // closes only when the id text is non-empty; an empty id leaves the
                            // search running.
                            stopSearch();
                            Intent intent = new Intent();
                            intent.setClass(DeviceAddActivity.this,IPCActivity.class);
                            intent.putExtra("key_did",did);
                            startActivity(intent);
                            DialogUtil.dismissLoadingDialog();
                        }
                        LogUtil.w(did);
                    }
                }
            }
        };
    }
    /**
     * The flag check keeps a second tap from starting another broadcast thread while one is
     * running.
     */
    private void startSearchDevice(){
        if(!isSearchDevice){
            DialogUtil.showLoadingDialog(this,getString(R.string.net_config_scaning));
            isSearchDevice = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sends a new broadcast every 3 seconds. After the flag is cleared, the loop
                    // can take up to one sleep period to end.
                    while (isSearchDevice) {
                        LogUtil.w("搜索中。。。");
                        new udpBroadCast().start();
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }
    /**
     * Only clears the flag; the broadcast thread ends on its own at its next loop check.
     */
    private void stopSearch(){
        isSearchDevice = false;
    }
    /**
     * The handler is created first because the receiver is built with it. The receiver is created
     * only once.
     */
    private void startUdpReceiveListen(){
        initHandler();
        if (receiver == null) {
            receiver = new udpReceive(mHandler);
            receiver.start();
        }
    }
    private void stopListen(){
        if (receiver != null) {
            receiver.stopListen();
        }
    }

    /**
     * Tears down the GATT connection, the scan, the broadcast loop and the UDP receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BlufiController.getInstance().disConnectBleDevice();
        BLEUtil.cancelScan(true);
        stopSearch();
        stopListen();
    }
}
