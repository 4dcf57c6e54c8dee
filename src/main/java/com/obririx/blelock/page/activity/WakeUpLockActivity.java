/*
 * Wakes a Bluetooth LE lock and runs the first exchange with it before handing off to the next
 * page. On start it disconnects other devices, loads the allowed corp codes from the server when
 * none are cached, then registers a Bluetooth state receiver and scans. Device messages arrive
 * through event-bus subscribers: a wake-up sends one session key request, and replies 35, 63, 59
 * and 29 are handled by type, with 35 and 63 each sending the next request. A connect event
 * fetches the lock's platform detail, and saving the device info waits until that detail has
 * arrived. State is shared through static BLEUtil fields that later pages also read.
 */
package com.obririx.blelock.page.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obririx.blelock.bean.BLELockDetail;
import com.obririx.blelock.bean.ProductCropData;
import com.obririx.blelock.bean.TempKeyData;
import com.obririx.blelock.page.receiver.BluetoothListenerReceiver;
import com.obririx.blelock.util.BLEModel;
import com.obririx.blelock.util.BLENetController;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.blelock.util.Constants;
import com.obririx.blelock.util.TextSpanUtils;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.entity.ListData;
import com.obririx.cloud.net.retrofit.RetrofitClient;
import com.obririx.cloud.net.retrofit.RetrofitFactory;
import com.obririx.cloud.net.retrofit.SimpleSubscriber;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.ToastUtil;
import com.smc.cloud.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 吹响蓝牙， 唤醒设备，以及一些流程操作
 */
public class WakeUpLockActivity extends BaseBLELockActivity {

    /**
     * Bound in findViews; initView colours part of its text.
     */
    protected TextView waitHintTv;
    public static final int RESULT_STATE = 1;
    /**
     * Request code for the system enable-Bluetooth dialog, matched in onActivityResult.
     */
    public static final int RESULT_BLUETOOTH_CODE = 10001;
    /**
     * 唤醒设备方式
     */
    private int wakeUpType = 0;

    /**
     * Read only when wakeUpType is 7: it supplies the password for the session key request and the
     * key id for the unlock record.
     */
    private TempKeyData tempKeyData;

    /**
     * Gate in bluetoothLink so repeated wake-up messages send only one session key request at a
     * time.
     */
    private boolean isWaitForGetSessionKey = false;

    /**
     * Whether this page has linked a lock; the loss of a link made before it opened is no reason to close.
     */
    private boolean isLinked = false;

    /**
     * 是否正在开锁
     */
    private boolean isOpenLock = false;

    /**
     * Whether getDetailByDidCid has given this lock's DEVICE_KEY_ID, under which its detail is saved.
     */
    private boolean isDetailLoaded = false;

    /**
     * Reply 63 that came before the lock's detail; parsed again once the detail arrives.
     */
    private byte[] deviceInfoData;

    /**
     * Created only in initBlueTooth, so it stays null if the product list fails; onDestroy checks
     * for that.
     */
    private BluetoothListenerReceiver receiver;
    /**
     * Minimum milliseconds between the session key request and showing a 59 or 29 result, so the
     * loading dialog does not just flash.
     */
    private int delayTime = 500;

    /**
     * wakeUpType is read back in initData, defaulting to 0.
     */
    public static Intent initIntent(Context context, int wakeUpType) {
        Intent intent = new Intent(context, WakeUpLockActivity.class);
        intent.putExtra("wakeUpType", wakeUpType);
        return intent;
    }

    /**
     * Variant carrying the temporary key, used with wakeUpType 7 for an offline temporary password
     * unlock.
     */
    public static Intent initIntent(Context context, int wakeUpType, TempKeyData tempKeyData) {
        Intent intent = new Intent(context, WakeUpLockActivity.class);
        intent.putExtra("wakeUpType", wakeUpType);
        intent.putExtra("tempKeyData", tempKeyData);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(getString(R.string.blelock_wake_up_device));
        // Paints the "唤醒设备" phrase inside the hint text blue.
        TextSpanUtils.setTextColor(waitHintTv, ContextCompat.getColor(this, R.color.blue_2588C3), "唤醒设备");
    }

    @Override
    protected void initData() {
        super.initData();
        wakeUpType = getIntent().getIntExtra("wakeUpType", 0);
        tempKeyData = (TempKeyData) getIntent().getSerializableExtra("tempKeyData");
        // 进入此页面需要断开其他设备连接
        BLEUtil.disconnectAllDevice();
        // With no cached corp codes, getProductList fetches them and starts Bluetooth on success;
        // otherwise Bluetooth starts after a one-second delay on the main looper.
        if(Constants.ALLOW_CIDS.length == 0){
            getProductList();
        }else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    initBlueTooth();
                }
            }, 1000);
        }

    }

    /**
     * Asks for location permission without waiting for the answer, then registers the receiver
     * before scanning. When the adapter is off, the enable dialog is shown and onActivityResult
     * scans; when on, scanning starts at once. Later on/off changes restart or cancel the scan
     * through the receiver.
     */
    private void initBlueTooth() {
        locationPermission();
        receiver = new BluetoothListenerReceiver();
        receiver.setListener(new BluetoothListenerReceiver.OnBluetoothListener() {
            @Override
            public void onBluetoothOn() {

                //直接扫描设备
                BLEUtil.scanLeDevice();
            }

            @Override
            public void onBluetoothOff() {

                BLEUtil.cancelScan(true);
            }
        });
        registerReceiver(receiver, makeFilter());
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        // The scan after the enable dialog runs in onActivityResult, not here.
        if(!bluetoothAdapter.isEnabled()){
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, RESULT_BLUETOOTH_CODE);
        }else{

            //直接扫描设备
            BLEUtil.scanLeDevice();
        }

    }

    /**
     * Adds the adapter state change action and the ACL connect and disconnect actions for the
     * receiver.
     */
    private IntentFilter makeFilter() {
        final IntentFilter filter = new IntentFilter();
        //开启动作广播
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        //关闭广播
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        return filter;
    }

    // 获取蓝牙定位授权
    public void locationPermission() {
        //权限判断
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        // Both requests use code 1, so each answer reaches the same branch of
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

        }
    }

    /**
     * Fills Constants.ALLOW_CIDS with the corp code of each record, then starts Bluetooth. If the
     * list has no records, the array stays empty and the next visit to this page fetches it again.
     */
    private void getProductList() {
        // 终端ID查询全部合作机构
        RetrofitFactory.getApiService(this).getProductCropListByProductId("0f28bedba01441fdbd6fc59eb5cb04f2", "1", "1")
                .compose(RetrofitClient.<ListData<ProductCropData>>schedulersTransformer())
                .subscribe(new SimpleSubscriber<ListData<ProductCropData>>() {

                    @Override
                    public void onSuccess(ListData<ProductCropData> listData) {
                        // 获取全部合作机构code
                        List<ProductCropData> datas = listData.getRecords();
                        // The array is sized to the record count, so each index i holds the corp
                        // code of record i.
                        Constants.ALLOW_CIDS = new String[datas.size()];
                        for (int i = 0; i < datas.size(); i++) {
                            ProductCropData data = datas.get(i);
                            Constants.ALLOW_CIDS[i] = data.getSysCorp().getCorpCode();
                        }


                        // Runs only after the codes are stored, so scanning starts with the list
                        // filled.
                        initBlueTooth();
                    }

                    // Without the corp codes no lock can be recognised, so a failed list closes the
                    // page, as a scan timeout does. Finishing first lets the error code dialog show on
                    // the screen beneath.
                    @Override
                    public void onFail(int status, String msg) {
                        finish();
                        super.onFail(status, msg);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error shows a toast and closes the page; unlike onFail, the
                        // base handler runs before finish.
                        super.onError(e);
                        ToastUtil.show(WakeUpLockActivity.this, getString(R.string.net_work_fail));
                        finish();
                    }
                });
    }

    /**
     * 获取设备在平台的信息
     */
    private void getDetailByDidCid() {
        // Uses the DEVICE_CID and DEVICE_DID already set in BLEUtil for the linked lock.
        BLENetController.selectDetailByDidCid(BLEUtil.DEVICE_CID, BLEUtil.DEVICE_DID, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int state) {
                LogUtil.w("selectDetailByDidCid  onFailure:" + state);
                // On failure isDetailLoaded stays false, so any buffered device info is not saved.
                DialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onResponse(String responseData) {
                LogUtil.w("selectDetailByDidCid  onResponse:" + responseData);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        String data = jsonObject.getString("data");
                        BLELockDetail lockDetail = JSON.parseObject(data, BLELockDetail.class);

                        // These statics are read by saveLockDetail and by the pages opened next.
                        BLEUtil.DEVICE_USER_ID = lockDetail.getId();
                        BLEUtil.DEVICE_KEY_ID = lockDetail.getDeviceDiyKeyid();

                        // The stored device name is replaced only when the platform returns a
                        // non-empty one.
                        if(!TextUtils.isEmpty(lockDetail.getNxpDeviceName())){
                            BLEUtil.DEVICE_NAME = lockDetail.getNxpDeviceName();
                        }
                        // The flag is set before the replay, so parseDeviceInfo saves the buffered
                        // reply instead of buffering it again.
                        isDetailLoaded = true;
                        if (deviceInfoData != null) {
                            parseDeviceInfo(deviceInfoData);
                        }
                    } else {
                        DialogUtil.showToastFail(WakeUpLockActivity.this, getString(R.string.get_detail_by_cid_did_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.showToastFail(WakeUpLockActivity.this, getString(R.string.get_detail_by_cid_did_fail));
                }
                // Reached on every path of onResponse, including a non-zero status and a parse
                // error.
                DialogUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * Sends the session key request for a wake-up message, showing a loading dialog and stamping
     * startLinkTime for the result delay.
     */
    private void bluetoothLink(byte[] data) {
        // Once a session key request is made, later wake-ups are only logged. A failed request
        // clears the flag (getSessionKeyFail), so the next wake-up asks again.
        if (isWaitForGetSessionKey) {
            LogUtil.w("已请求，等待响应");
            return;
        }
        isWaitForGetSessionKey = true;
        DialogUtil.showLoadingDialog(this, "");

        startLinkTime = System.currentTimeMillis();

        // 7: 离线临时密码开锁
        if (wakeUpType == 7) {
            // Type 7 sends the temporary password; every other type sends isOpenLock.
            BLEModel.getSessionKey(data, tempKeyData.getPassword());
        } else {
            // 获取session key
            BLEModel.getSessionKey(data, isOpenLock);
        }
    }

    /**
     * Drops the leading reply type byte and stores the rest as hex in DEVICE_CONFIG; for example,
     * reply {35, 0x01, 0xA0} converts {0x01, 0xA0}. The reply must have at least one byte.
     */
    private void parseDeviceConfig(byte[] data) {
        byte[] config = new byte[data.length - 1];
        System.arraycopy(data, 1, config, 0, config.length);

        BLEUtil.DEVICE_CONFIG = BLEModel.adToHex(config);
    }

    /**
     * After the type byte, the payload is a version string ended by 0x00, then a serial string
     * ended by 0x00. For info {0x31, 0x2E, 0x32, 0x00, 0x41, 0x42, 0x00}, version gets {0x31,
     * 0x2E, 0x32} and sn gets {0x41, 0x42}. With no 0x00, the version takes every byte and sn is
     * empty.
     */
    private void parseDeviceInfo(byte[] data) {
        byte[] info = new byte[data.length - 1];
        System.arraycopy(data, 1, info, 0, info.length);

        List<Byte> versionBytes = new ArrayList<>();
        List<Byte> snBytes = new ArrayList<>();

        for (int i = 0; i < info.length; i++) {
            if (info[i] == 0x00) {
                break;
            }
            versionBytes.add(info[i]);
        }

        // Starting one past the version skips its 0x00 separator.
        for (int i = versionBytes.size() + 1; i < info.length; i++) {
            if (info[i] == 0x00) {
                break;
            }
            snBytes.add(info[i]);
        }

        byte[] version = new byte[versionBytes.size()];
        for (int i = 0; i < versionBytes.size(); i++) {
            version[i] = versionBytes.get(i);
        }
        byte[] sn = new byte[snBytes.size()];
        for (int i = 0; i < snBytes.size(); i++) {
            sn[i] = snBytes.get(i);
        }

        // Set before the detail check, so the statics hold the values even when saving is
        // deferred.
        BLEUtil.DEVICE_SOFT_VERSION = BLEModel.adToASCII(version);
        BLEUtil.DEVICE_CUSTOMER_SN = BLEModel.adToASCII(sn);

        // Saved only under this lock's DEVICE_KEY_ID. A reply that comes before getDetailByDidCid
        // has given it is kept and parsed again when the detail arrives.
        if (!isDetailLoaded) {
            // Keeps the whole reply, type byte included, since the replay strips it again.
            deviceInfoData = data;
            return;
        }
        // Saves the DEVICE_CONFIG taken from the earlier 35 reply together with the version.
        BLENetController.saveLockDetail(BLEUtil.DEVICE_KEY_ID, BLEUtil.DEVICE_CONFIG,
                BLEUtil.DEVICE_SOFT_VERSION,
                new NetClient.MyCallBack() {
                    @Override
                    public void onFailure(int state) {
                        LogUtil.w("saveLockDetail  onFailure:" + state);
                    }

                    @Override
                    public void onResponse(String responseData) {
                        LogUtil.w("saveLockDetail  onResponse:" + responseData);
                    }
                });
    }

    /**
     * When data[2] is 1 the lock already has an admin password and the activation page opens;
     * otherwise the set-password page opens, with data[3] == 1 meaning the device must be reset,
     * and the password marked as empty.
     */
    private void parseCheckPasswordResult(byte[] data) {
        LogUtil.w("parseCheckPasswordResult:" + Arrays.toString(data));
        if (data[2] == 1) {
            // 设备已有管理员密码
            lockWakeUp();
        } else {
            boolean needsReset = data[3] == 1; // 是否初始化设备
            toAddPassword(needsReset, true);
        }
    }

    /**
     * When data[1] is 1, the unlock is reported, a record is saved under the user's nickname or a
     * fallback name, and RESULT_OK is set. The record request only logs and the page closes
     * without waiting for it. On failure the page closes without setting a result.
     */
    private void parseTempKeyResult(byte[] data) {
        if (data[1] == 1) {
            ToastUtil.show(this, getString(R.string.blelock_open_lock_success));

            String name = UserController.getInstance().getmUserInfo().getNickName();
            BLENetController.saveTempPasswordRecord(tempKeyData.getPasswordKeyId(),
                    TextUtils.isEmpty(name) ? getString(R.string.blelock_unknown_user) : name,
                    new NetClient.MyCallBack() {
                        @Override
                        public void onFailure(int state) {
                            LogUtil.w("saveTempPasswordRecord: onFailure" + state);
                        }

                        @Override
                        public void onResponse(String responseData) {
                            LogUtil.w("saveTempPasswordRecord: onResponse" + responseData);
                        }
                    });
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.show(this, getString(R.string.blelock_open_lock_fail));
            finish();
        }
    }

    /**
     * Finishing after starting the next page keeps this page out of the back stack.
     */
    private void lockWakeUp() {
        startActivity(ActivateLockActivity.initIntent(this, wakeUpType));
        finish();
    }

    /**
     * 添加管理员密码
     */
    private void toAddPassword(boolean hasToReset, boolean isPasswordEmpty) {
        startActivity(SetAdminPasswordActivity.initIntent(this, hasToReset, isPasswordEmpty, wakeUpType));
        finish();
    }

    /**
     * Clearing the gate lets the next wake-up message send a new request.
     */
    @Subscriber(tag = "EVENT_BUS_TAG_GET_SESSION_KEY_FAIL")
    private void getSessionKeyFail(String msg) {
        isWaitForGetSessionKey = false;
        DialogUtil.showToastFail(this, getString(R.string.get_session_key_fail));
    }

    /**
     * Activation success on a later page also closes this one if it is still open.
     */
    @Subscriber(tag = "EVENT_BUS_TAG_ACTIVATE_BLE_LOCK_SUCCESS")
    private void addBLELockSuccess(int state) {
        finish();
    }

    private long startLinkTime;

    /**
     * Messages are ignored unless this page is on top, so another page handling the same tag does
     * not trigger this flow.
     */
    @Subscriber(tag = "EVENT_BUS_TAG_BLE_NOTIFY")
    private void getBleNotify(final byte[] rawData) {
        if (!Constants.isTopActivity(this)) {
            return;
        }
        // Taken once on arrival and used for both delay calculations below.
        long now = System.currentTimeMillis();
        // rawData[1] picks the handling. 0x00 is a wake-up from the device and starts the session key
        // request. 0x02 is unpacked by bleDataProcess, whose first byte picks the reply type. Any
        // other value is ignored.
        if (rawData[1] == 0x00) {
            // 从设备唤醒
            bluetoothLink(rawData);
        } else if (rawData[1] == 0x02) {
            // The unpacked reply's first byte selects the case; other types fall through
            // unhandled.
            final byte[] data = BLEModel.bleDataProcess(rawData);

            switch (data[0]) {
                case 35:
                    // 获取设备配置完成
                    parseDeviceConfig(data);
                    // Asks for version and serial, whose reply is handled as type 63.
                    BLEModel.getDeviceInfo();
                    break;
                case 63:
                    // 获取版本号和序列号完成
                    parseDeviceInfo(data);
                    // Starts the admin password check, whose reply is handled as type 59.
                    BLEModel.checkAdminPassword("000", -1);
                    break;
                case 59:
                    // 校验管理员密码完成
                    if (now - startLinkTime < delayTime) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The page may have closed during the delay, for example on a
                                // disconnect, so the result is dropped.
                                if (isFinishing()) {
                                    return;
                                }
                                DialogUtil.dismissLoadingDialog();
                                parseCheckPasswordResult(data);
                            }
                        }, delayTime - (now - startLinkTime));
                    } else {
                        DialogUtil.dismissLoadingDialog();
                        parseCheckPasswordResult(data);
                    }
                    break;
                case 29:
                    // 临时密码开锁完成
                    if (now - startLinkTime < delayTime) {
                        // Same minimum-delay rule as type 59, applied to the temporary password
                        // result.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                DialogUtil.dismissLoadingDialog();
                                parseTempKeyResult(data);
                            }
                        }, delayTime - (now - startLinkTime));
                    } else {
                        DialogUtil.dismissLoadingDialog();
                        parseTempKeyResult(data);
                    }
                    break;
            }
        }
    }

    /**
     * 获取蓝牙连接状态
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "EVENT_BUS_TAG_BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean state) {
        // A connect marks the page as linked and fetches the lock detail. A disconnect closes the
        // page only after a link made here.
        if (state) {
            isLinked = true;
            getDetailByDidCid();
        } else if (isLinked) {
            finish();
        }
    }

    /**
     * A scan timeout closes the page after telling the user scanning stopped.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "EVENT_BUS_TAG_ON_SCAN_OVER_TIME")
    private void onScanStop(String msg) {
        ToastUtil.show(this, getString(R.string.blelock_stop_scan));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // result arrays are empty if the request is cancelled
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Scanning starts whatever the result code, including when the user declined to enable
        // Bluetooth.
        if (requestCode == RESULT_BLUETOOTH_CODE) {
            //直接扫描设备
            BLEUtil.scanLeDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when initBlueTooth never ran, for example after a failed product list.
        if(receiver != null){
            unregisterReceiver(receiver);
        }
        BLEUtil.cancelScan(false);
        // Type 7 only connects to verify the temporary password, so it disconnects and clears the
        // lock's ids and config. Other types keep the link and values for the pages that follow.
        if (wakeUpType == 7) {
            // 离线密码只是连接设备验证，结束后断开连接
            BLEUtil.disConnect();
            BLEUtil.DEVICE_CID = "";
            BLEUtil.DEVICE_DID = "";
            BLEUtil.DEVICE_KEY_ID = "";
            BLEUtil.DEVICE_CONFIG = "";
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        // Looked up here so initView can style it.
        waitHintTv = findViewById(com.smc.cloud.R.id.tv_wait_hint);
    }

    @Override
    protected int getContentViewId() {
        // Layout inflated by the base activity for this page.
        return com.smc.cloud.R.layout.blelock_activity_wake_up_lock;
    }
}
