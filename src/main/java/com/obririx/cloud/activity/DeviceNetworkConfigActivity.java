/*
 * Walks the user through putting a Bluetooth LE device onto Wi-Fi and binding it to the account,
 * as a small step machine held in `step`. In the mode step the screen connects to the device,
 * either by scanning for a name starting with `blePrefix` or by using a client already held by
 * `BlufiController`. The GATT callback then moves to the Wi-Fi step, where SSID and password are
 * sent through `BlufiController.configure`. While the device works, a countdown and a spinning dot
 * animation run, and the device's product key and device name arrive as custom data, which starts
 * the server bind. A successful bind leads to a rename step; a timeout or bind error leads to the
 * failure step. Each transition sets `step` and then calls `refreshView`, which alone decides
 * which step panel is visible.
 */
package com.obririx.cloud.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import blufi.espressif.BlufiCallback;
import blufi.espressif.BlufiClient;
import blufi.espressif.params.BlufiConfigureParams;
import blufi.espressif.response.BlufiScanResult;
import blufi.espressif.response.BlufiStatusResponse;
import blufi.espressif.response.BlufiVersionResponse;

import com.obririx.blelock.util.BLEUtil;
import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.controller.BlufiController;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.entity.BaseRespone;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.net.NetCallBack;
import com.obririx.cloud.utils.DensityUtil;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.Subscriber;

public class DeviceNetworkConfigActivity extends BaseActivity implements OnClickListener {

    /**
     * Request code used both when asking for the location permissions and to pick out their answer
     * in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 10000;

    private EditText edit_ssid;
    private EditText edit_pwd;

    private TextView tv_progress;
    private TextView tv_tips;

    private View view_step1;
    private View view_step2;
    private View view_step3;
    private View view_step_rename;
    private View view_step4;
    private EditText edit_device_name;
    private TextView tv_title;
    private ImageView check_mode;
    private ImageView iv_check;
    private TextView tv_err_msg;
    private ImageView iv_net_config_tip;
    private TextView tv_net_config_tip;
    private View layout_net_config_tip;

    /**
     * The numbers do not follow screen order: STEP_NET_CONFING (2) is the Wi-Fi entry screen and
     * STEP_NET_CONNECT (3) is the countdown shown after it.
     */
    public static final int STEP_NET_MODE = 1;
    private static final int STEP_NET_CONNECT = 3;
    public static final int STEP_NET_CONFING = 2;
    private static final int STEP_FAIL = 4;
    private static final int STEP_RENAME = 5;
    /**
     * Starts from the KEY_STEP extra and is read by refreshView, onClick and the bind retry
     * thread, so every change must be followed by refreshView to keep the panels in line.
     */
    private int step = STEP_NET_MODE;
    /**
     * Text shown bracketed under the countdown in step 3, or as the error message in the failure
     * step.
     */
    private String tip = "";
    /**
     * Countdown length in seconds; `time` holds the seconds left and is lowered by one on each
     * timer tick.
     */
    private int deaultTime = 60;
    private Timer timer;
    private int time;

    /**
     * Only changes which check icon refreshView draws in the mode step; nothing else reads it.
     */
    private boolean isSelected = false;

    public static final String KEY_BLE_PREFIX = "ble_prefix";
    public static final String KEY_STEP = "step";

    /**
     * Both values are filled from the device's custom data, and binding starts only once neither
     * is empty.
     */
    private String productKey = null;
    private String deviceName = null;
    private LocationManager lm;
    /**
     * Count how many of the DOT_COUNT dots have finished the first and the second rotation phase;
     * each phase waits until its counter reaches DOT_COUNT.
     */
    private int hasOneFinishCount;
    private int hasTwoFinishCount;
    /**
     * Set on a GATT connect and cleared on a disconnect, so autoConnectBleByPrefix will not start
     * a second connection while one is up.
     */
    private boolean isConnect = false;
    private List<ImageView> ivDots = new ArrayList<>();
    private RelativeLayout rlProgressDotsLocus;

    private String blePrefix;

    private SmcDeviceInfo mSmcDeviceInfo;
    /**
     * With 12 dots, 360 / DOT_COUNT is 30, so neighbouring dots sit 30 degrees apart.
     */
    private final int DOT_COUNT = 12;
    private final int ANIMA_LOOP = 1;
    private final int DURATION_ANIM_ONE = 1000;
    private final int DURATION_ANIM_TWO = 1000;
    /**
     * Each ANIMA_LOOP message resets both counters and starts phase one; the end of phase two
     * sends ANIMA_LOOP again, so the spinner keeps cycling until onDestroy removes the pending
     * messages.
     */
    public Handler animaLoopHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (ANIMA_LOOP == msg.what) {
                hasOneFinishCount = 0;
                hasTwoFinishCount = 0;
                startRotationAnimOneSet();
            }
        }
    };

    /**
     * The countdown task currently scheduled on `timer`; cancelTask clears it.
     */
    private TimerTask task = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_config);

        blePrefix = getIntent().getStringExtra(KEY_BLE_PREFIX);
        step = getIntent().getIntExtra(KEY_STEP, STEP_NET_MODE);

        // Views must be bound before refreshView, which reads them to show the starting step.
        initView();
        refreshView();

        // initData reads GPS state and the current Wi-Fi, so it runs only once location permission
        // is held; otherwise the request is made and its answer handled in
        // onRequestPermissionsResult.
        if (hasPermission(DeviceNetworkConfigActivity.this)) {
            initData();
        } else {
            requestPermission(DeviceNetworkConfigActivity.this);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Runs again on each return to the screen, so the SSID is refreshed after coming back from
        // settings or from the permission dialog; when permission is already held it also runs
        // once straight after onCreate.
        if (hasPermission(DeviceNetworkConfigActivity.this)) {
            initData();
        }
    }

    /**
     * Called through the event bus for the scan-callback tag; each call re-checks the whole
     * current scan result list.
     */
    @Subscriber(tag = "EVENT_BUS_TAG_BLE_SCAN_CALLBACK")
    private void onBleScanResult(String msg) {

        autoConnectBleByPrefix();
    }

    /**
     * When the scan times out, the loading dialog is closed and the user is told no device was
     * connected.
     */
    @Subscriber(tag = "EVENT_BUS_TAG_ON_SCAN_OVER_TIME")
    private void onBleScanOverTime(String msg) {

        DialogUtil.dismissLoadingDialog();
        DialogUtil.showWeuiSingleBtnDialog(DeviceNetworkConfigActivity.this, getString(R.string
                .add_device_unconnect_device_tip), getString(R.string.bind_iknow), new OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogUtil.dismissDialog(DeviceNetworkConfigActivity.this);
            }
        });
    }

    /**
     * Connects to the first scanned device whose name starts with the prefix, so with prefix
     * "Light" a device named "Light_01" matches. The scan is stopped before connecting, and the
     * return after the first match keeps it to one connection. Nothing happens when the prefix is
     * empty or a connection is already up.
     */
    private void autoConnectBleByPrefix() {

        if (!TextUtils.isEmpty(blePrefix) && !isConnect) {
            List<ScanResult> scanResults = BLEUtil.getScanResults();
            for (ScanResult result : scanResults) {
                String bleName = result.getDevice().getName();
                if (bleName != null && bleName.startsWith(blePrefix)) {
                    BLEUtil.cancelScan(false);
                    BlufiController.getInstance().newBlufiClient(DeviceNetworkConfigActivity.this, result.getDevice());
                    BlufiController.getInstance().setGattCallback(new GattCallback());
                    BlufiController.getInstance().connectBleDevice();
                    return;
                }
            }
        }
    }

    private void initView() {

        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);

        findViewById(R.id.btn_next_step).setOnClickListener(this);
        iv_net_config_tip = findViewById(R.id.iv_net_config_tip);
        tv_net_config_tip = findViewById(R.id.tv_net_config_tip);
        layout_net_config_tip = findViewById(R.id.layout_net_config_tip);
        // A "Light" prefix shows the image tip instead of the text tip layout.
        if ("Light".equals(blePrefix)) {
            layout_net_config_tip.setVisibility(View.GONE);
            iv_net_config_tip.setVisibility(View.VISIBLE);
            tv_net_config_tip.setText(getString(R.string.add_device_light));
        } else {
            layout_net_config_tip.setVisibility(View.VISIBLE);
            iv_net_config_tip.setVisibility(View.GONE);
            tv_net_config_tip.setText(getString(R.string.add_device_netconfig_already));
        }

        view_step1 = findViewById(R.id.view_step1);
        view_step2 = findViewById(R.id.view_step2);
        view_step3 = findViewById(R.id.view_step3);
        view_step4 = findViewById(R.id.view_step4);
        edit_ssid = findViewById(R.id.edit_ssid);
        edit_pwd = findViewById(R.id.edit_pwd);

        tv_tips = findViewById(R.id.tv_tips);
        tv_progress = findViewById(R.id.tv_progress);
        rlProgressDotsLocus = findViewById(R.id.progress_dots_locus);
        initProgressDots();
        check_mode = findViewById(R.id.check_mode);
        findViewById(R.id.view_check_mode).setOnClickListener(this);

        iv_check = findViewById(R.id.iv_check);

        view_step_rename = findViewById(R.id.view_step_rename);
        edit_device_name = findViewById(R.id.edit_device_name);
        edit_device_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The check icon beside the name field is shown only while the name is not empty.
            @Override
            public void afterTextChanged(Editable s) {

                if (TextUtils.isEmpty(s)) {
                    iv_check.setVisibility(View.GONE);
                } else {
                    iv_check.setVisibility(View.VISIBLE);
                }
            }
        });

        tv_err_msg = findViewById(R.id.tv_err_msg);

    }

    /**
     * If the GPS provider is off, location settings are opened with request code 1315 and
     * onActivityResult runs this again on return, so the settings screen reopens while GPS stays
     * off. Otherwise the SSID field is filled from the current Wi-Fi connection.
     */
    private void initData() {

        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS是否正常启动
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            Toast.makeText(DeviceNetworkConfigActivity.this, getString(R.string.add_device_tips_gps_service), Toast
                    .LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 1315);
        } else {
            android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // Android reports SSIDs wrapped in double quotes, so "\"Home\"" becomes Home here.
                String ssid = wifiInfo.getSSID().replace("\"", "");
                edit_ssid.setText(ssid);
            }
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 1315 is the code used when opening location settings in initData.
        if (requestCode == 1315) {
            initData();
        }
    }

    private void refreshView() {

        // Posted to the UI thread so the bind retry thread and GATT callbacks can call this
        // safely.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (step == STEP_NET_MODE) {
                    tv_title.setText(getString(R.string.add_device_netconfig_mode));
                    view_step1.setVisibility(View.VISIBLE);
                    view_step2.setVisibility(View.GONE);
                    view_step3.setVisibility(View.GONE);

                    if (isSelected) {
                        check_mode.setImageDrawable(getDrawable(R.mipmap.icon_check_selected));
                    } else {
                        check_mode.setImageDrawable(getDrawable(R.mipmap.icon_check_unselected));
                    }

                } else if (step == STEP_NET_CONFING) {
                    tv_title.setText(getString(R.string.add_device_netconfig_device));
                    view_step1.setVisibility(View.GONE);
                    view_step2.setVisibility(View.VISIBLE);
                    view_step3.setVisibility(View.GONE);

                } else if (step == STEP_NET_CONNECT) {
                    tv_title.setText(getString(R.string.add_device_networking));
                    view_step1.setVisibility(View.GONE);
                    view_step2.setVisibility(View.GONE);
                    view_step3.setVisibility(View.VISIBLE);
                    tv_tips.setText("[ " + tip + " ]");
                    findViewById(R.id.btn_next_step).setVisibility(View.GONE);

                } else if (step == STEP_FAIL) {
                    // The countdown is stopped here, so any route to the failure step, timeout or
                    // bind error, ends it.
                    cancelTask();
                    view_step1.setVisibility(View.GONE);
                    view_step2.setVisibility(View.GONE);
                    view_step3.setVisibility(View.GONE);
                    view_step4.setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_next_step).setVisibility(View.VISIBLE);

                    tv_err_msg.setText(tip);
                    ((TextView) findViewById(R.id.btn_next_step)).setText(getString(R.string.add_device_goback));

                } else if (step == STEP_RENAME) {
                    view_step1.setVisibility(View.GONE);
                    view_step2.setVisibility(View.GONE);
                    view_step3.setVisibility(View.GONE);
                    view_step4.setVisibility(View.GONE);
                    view_step_rename.setVisibility(View.VISIBLE);
                    tv_title.setText(getString(R.string.add_device_step_rename_title));
                    findViewById(R.id.btn_next_step).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.btn_next_step)).setText(getString(R.string.sure));
                }
            }
        });

    }

    /**
     * Both SSID and password must be non-empty before anything starts. The countdown, spinner and
     * step 3 screen are set up before the configure call, and the callback is registered first so
     * custom data sent back by the device reaches BlufiCallbackMain.
     */
    private void toggleProvision() {

        String ssid = edit_ssid.getText().toString();
        String pwd = edit_pwd.getText().toString();

        if (TextUtils.isEmpty(ssid)) {
            ToastUtil.show(this, getString(R.string.add_device_wifi_hint));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.show(this, getString(R.string.add_device_pwd_hint));
            return;
        }
        animaLoopHandler.sendEmptyMessage(ANIMA_LOOP);
        tip = getString(R.string.add_device_netconfig_ing);
        newNetConfigTask();
        step = STEP_NET_CONNECT;
        refreshView();

        BlufiConfigureParams params = new BlufiConfigureParams();
        // station mode
        params.setOpMode(1);
        // The SSID is sent as bytes in the platform's default charset.
        params.setStaSSIDBytes(ssid.getBytes());
        params.setStaPassword(pwd);
        BlufiController.getInstance().setBlufiCallback(new BlufiCallbackMain());
        BlufiController.getInstance().configure(params);
    }

    private void bindWifiDevice() {

        // On success the countdown is stopped and the returned device key id is kept in a new
        // SmcDeviceInfo that deviceReName later saves with the chosen name.
        DeviceController.getInstance().smc_bindWifiDevice(DeviceNetworkConfigActivity.this, productKey, deviceName,
                "1", new NetCallBack<SmcUserDevice>() {
                    @Override
                    public void onSuccess(SmcUserDevice smcUserDevice) {

                        cancelTask();
                        if (smcUserDevice != null) {
                            SmcDeviceInfo deviceInfo = new SmcDeviceInfo();
                            mSmcDeviceInfo = deviceInfo;
                            deviceInfo.setId(smcUserDevice.getDeviceKeyid());
                            showReNameStep();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String message) {

                        // Code 11013 retries the same bind every 2 seconds on a fresh background
                        // thread, with no retry limit here. It stops when another outcome arrives,
                        // once the failure step is shown (the countdown reached zero) or once the
                        // screen is destroyed. Code 11016 goes to the failure screen. Any other
                        // code changes nothing, so the countdown keeps running and reaches the
                        // failure step at zero.
                        if (errorCode == 11013) {
                            // retry binding after a short delay
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    try {
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // `step` and the destroyed state are read after the sleep
                                    // because the countdown or the user may have ended the screen
                                    // in the meantime.
                                    if (step != STEP_FAIL && !isDestroyed()) {
                                        bindWifiDevice();
                                    }
                                }
                            }).start();

                        } else if (errorCode == 11016) {
                            tip = getString(R.string.ERR_CODE_11016);
                            step = STEP_FAIL;
                            refreshView();
                        }
                    }
                });
    }

    /**
     * All dots are added at the same spot, centred horizontally; only the rotations about a shared
     * pivot spread them around a circle.
     */
    private void initProgressDots() {

        rlProgressDotsLocus.removeAllViews();
        for (int index = 0; index < DOT_COUNT; index++) {
            ImageView dot = new ImageView(this);
            dot.setBackgroundResource(R.drawable.shape_dot_white);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlProgressDotsLocus.addView(dot, params);
            ivDots.add(dot);
        }
    }

    /**
     * Phase one fans the dots out from 0 to index * 30 degrees, so dot 3 ends at 90 and dot 11 at
     * 330.
     */
    private void startRotationAnimOneSet() {

        for (int index = 0; index < ivDots.size(); index++) {
            startRotationAnimOne(ivDots.get(index), 0, index * (360 / DOT_COUNT));
        }
    }

    /**
     * Phase two carries each dot from its fan angle on to 360 in the same time, so dot 0 sweeps a
     * full turn while dot 11 moves only 30 degrees, and all meet again at the top.
     */
    private void startRotationAnimTwoSet() {

        for (int index = 0; index < ivDots.size(); index++) {
            startRotationAnimTwo(ivDots.get(index), index * (360 / DOT_COUNT), 360);
        }
    }

    /**
     * The pivot is an absolute point 5dp right and 65dp below the dot's own origin, so the dot
     * travels on a circle of about 65dp radius. No fill-after is set, so each dot snaps back when
     * an animation ends; the phases still look continuous because phase two starts at the angle
     * phase one ends at, and 360 matches phase one's start of 0.
     */
    private void startRotationAnimOne(ImageView view, float startAngle, float rotateAngle) {

        final int centerX = DensityUtil.dip2px(this, 5);
        final int centerY = DensityUtil.dip2px(this, 65);
        RotateAnimation ra = new RotateAnimation(startAngle, rotateAngle, RotateAnimation.ABSOLUTE,
                centerX, RotateAnimation.ABSOLUTE, centerY);
        ra.setDuration(DURATION_ANIM_ONE);
        view.startAnimation(ra);
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Phase two starts only when the last of the 12 dots has finished phase one.
                hasOneFinishCount++;
                if (DOT_COUNT == hasOneFinishCount) {
                    startRotationAnimTwoSet();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void startRotationAnimTwo(ImageView view, float startAngle, float rotateAngle) {

        final int centerX = DensityUtil.dip2px(this, 5);
        final int centerY = DensityUtil.dip2px(this, 65);
        RotateAnimation ra = new RotateAnimation(startAngle, rotateAngle, RotateAnimation.ABSOLUTE,
                centerX, RotateAnimation.ABSOLUTE, centerY);
        ra.setDuration(DURATION_ANIM_TWO);
        view.startAnimation(ra);
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The next loop is queued only after all 12 dots finish phase two.
                hasTwoFinishCount++;
                if (DOT_COUNT == hasTwoFinishCount) {
                    animaLoopHandler.sendEmptyMessage(ANIMA_LOOP);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Removing pending ANIMA_LOOP messages stops the spinner loop from restarting after the
        // screen is gone.
        animaLoopHandler.removeCallbacksAndMessages(null);
        // The countdown stops too, so it cannot reach the failure step after the screen is gone.
        cancelTask();
        // The BLE link is dropped whenever the screen closes, whatever step it reached.
        BlufiController.getInstance().disConnectBleDevice();
    }

    /**
     * Any earlier timer is cancelled first, so only one countdown runs. The timer fires at once
     * and then every second on its own thread, and each tick is posted to the UI thread. The first
     * tick shows 59, and after 60 ticks time reaches 0 and the failure step is shown.
     */
    private void newNetConfigTask() {

        cancelTask();
        time = deaultTime;
        task = new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        time--;
                        tv_progress.setText(time + " " + getString(R.string.add_device_second));
                        if (time <= 0) {
                            cancelTask();
                            tip = getString(R.string.add_device_set_netconfig_tip);
                            step = STEP_FAIL;
                            refreshView();
                        }
                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(task, 0, 1000);
    }

    /**
     * Timer.cancel stops future ticks, and calling it again on a cancelled timer has no effect; a
     * tick already posted to the UI thread may still run once.
     */
    private void cancelTask() {

        if (timer != null) {
            timer.cancel();
            task = null;
        }
    }

    /**
     * The next-step button's meaning depends on the current step; it is hidden in step 3, so that
     * step has no branch.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.view_check_mode:
                isSelected = !isSelected;
                refreshView();
                break;
            case R.id.btn_next_step:
                if (step == STEP_NET_MODE) {
                    if (!TextUtils.isEmpty(blePrefix)) {
                        // The scan is restarted here, and the connection then happens through the
                        // scan events and GattCallback, which moves on to the Wi-Fi step.
                        if (!isConnect) {
                            // 未精确连接
                            DialogUtil.showLoadingDialog(DeviceNetworkConfigActivity.this, getString(R.string
                                    .net_config_scaning));
                            BLEUtil.cancelScan(true);
                            BLEUtil.scanLeDevice();
                        } else {
                            initData();
                            step = STEP_NET_CONFING;
                            refreshView();
                        }
                    } else {
                        // Without a prefix this relies on a client already created on
                        // BlufiController; if there is none, dismissing the dialog starts a scan.
                        if (BlufiController.getInstance().getmBlufiClient() != null) {
                            initData();
                            step = STEP_NET_CONFING;
                            refreshView();
                        } else {
                            DialogUtil.showWeuiSingleBtnDialog(DeviceNetworkConfigActivity.this, getString(R.string
                                    .add_device_unconnect_device_tip), getString(R.string.bind_iknow), new
                                    OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    BLEUtil.scanLeDevice();
                                    DialogUtil.dismissDialog(DeviceNetworkConfigActivity.this);
                                }
                            });
                        }
                    }
                } else if (step == STEP_NET_CONFING) {
                    toggleProvision();
                } else if (step == STEP_FAIL) {
                    gotoMain();
                } else if (step == STEP_RENAME) {
                    deviceReName();
                }
                break;

            default:

                break;
        }
    }

    /**
     * CLEAR_TOP brings an existing MainActivity back to the front and finishes the activities
     * above it, including this one, when it is already in the back stack.
     */
    private void gotoMain() {

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        BlufiController.getInstance().disConnectBleDevice();
    }

    private void showReNameStep() {

        step = STEP_RENAME;
        refreshView();
    }

    /**
     * Does nothing while the name is empty. mSmcDeviceInfo is set by the successful bind that
     * leads to this step. A status of 0 shows the success dialog, whose button returns to the main
     * screen; any other status or a failure only closes the loading dialog.
     */
    private void deviceReName() {

        if (TextUtils.isEmpty(edit_device_name.getText())) {
            return;
        }

        DialogUtil.showLoadingDialog(DeviceNetworkConfigActivity.this, getString(R.string.please_wait));
        mSmcDeviceInfo.setNickName(edit_device_name.getText().toString());
        DeviceController.getInstance().smc_SaveSmcDeviceInfo(mSmcDeviceInfo, new NetClient.EntityCallBack<BaseRespone<SmcDeviceInfo>>() {
            @Override
            public void onFailure(int error) {

                DialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onResponse(BaseRespone<SmcDeviceInfo> response) {

                DialogUtil.dismissLoadingDialog();
                if (response.getStatus() == 0) {
                    DialogUtil.showWeuiSingleBtnDialog(DeviceNetworkConfigActivity.this, getString(R.string
                            .add_device_bind_success), getString(R.string.bind_iknow), new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            DialogUtil.dismissDialog(DeviceNetworkConfigActivity.this);
                            gotoMain();
                        }
                    });
                }
            }
        });
    }

    /**
     * Only onConfigureResult and onReceiveCustomData act here. The configure result is only logged
     * and never changes the step, so progress depends on the custom data or the countdown.
     */
    private class BlufiCallbackMain extends BlufiCallback {

        @Override
        public void onNegotiateSecurityResult(BlufiClient client, int status) {

        }

        @Override
        public void onConfigureResult(BlufiClient client, int status) {

            if (status == STATUS_SUCCESS) {
                LogUtil.w("Post configure params complete");
            } else {
                LogUtil.w("Post configure params failed, code=" + status);
            }
        }

        @Override
        public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {

        }

        @Override
        public void onDeviceScanResult(BlufiClient client, int status, List<BlufiScanResult> results) {

        }

        @Override
        public void onDeviceVersionResponse(BlufiClient client, int status, BlufiVersionResponse response) {

        }

        @Override
        public void onPostCustomDataResult(BlufiClient client, int status, byte[] data) {

        }

        /**
         * Each message is decoded in the default charset and the three-character prefix is
         * dropped, so "PK:abc" gives productKey "abc". Once both values are set, every further
         * successful message calls bindWifiDevice again.
         */
        @Override
        public void onReceiveCustomData(BlufiClient client, int status, byte[] data) {

            if (status == STATUS_SUCCESS) {
                // the device reports its product key ("PK:") and device name ("DN:") separately
                String customStr = new String(data);
                if (customStr.startsWith("PK:")) {
                    productKey = customStr.substring(3);
                } else if (customStr.startsWith("DN:")) {
                    deviceName = customStr.substring(3);
                }
                if (!TextUtils.isEmpty(productKey) && !TextUtils.isEmpty(deviceName)) {
                    bindWifiDevice();
                }
                String text = String.format("Receive custom data:\n%s", customStr);
                LogUtil.w(text);
            }
        }

        @Override
        public void onError(BlufiClient client, int errCode) {

        }

        @Override
        public void onGattPrepared(BlufiClient client, BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic writeChar,
                                   BluetoothGattCharacteristic notifyChar) {

        }

    }

    /**
     * Below API 23 permissions are granted at install time, so true is returned; from 23 on, both
     * fine and coarse location must be granted.
     */
    @TargetApi(23)
    public boolean hasPermission(Context context) {

        boolean result = true;
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            int checkAccessFineLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission
                    .ACCESS_FINE_LOCATION);
            if (checkAccessFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
            int checkAccessCoarseLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission
                    .ACCESS_COARSE_LOCATION);
            if (checkAccessCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }
        return result;
    }

    @TargetApi(23)
    public void requestPermission(Activity activity) {

        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, REQUEST_LOCATION_PERMISSION);
    }

    /**
     * Only the first result, fine location, is checked. A denial shows the explanation dialog; a
     * grant is picked up by onResume, which runs initData once permissions are held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            return;
        }
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Log.e("NetConfig", "on permission to scan device");
            showPermissionDialog();
        }
    }

    /**
     * Cancel closes the screen; confirm asks for the permissions again.
     */
    private void showPermissionDialog() {

        DialogUtil.showDialog(this, getString(R.string.add_device_location_tips), getString(R.string.dialog_cancel),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DialogUtil.dismissDialog(DeviceNetworkConfigActivity.this);
                        DeviceNetworkConfigActivity.this.finish();
                    }
                }, getString(R.string.dialog_sure), new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DialogUtil.dismissDialog(DeviceNetworkConfigActivity.this);
                        requestPermission(DeviceNetworkConfigActivity.this);
                    }
                });
    }

    /**
     * Receives the connection events for the BLE link started in autoConnectBleByPrefix.
     */
    private class GattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {

            // GATT events arrive on a binder thread; the work below touches views and starts a
            // scan (which creates a Handler), so it runs on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onConnectionState(status, newState);
                }
            });
        }

        /**
         * The loading dialog is closed on every state change, but only a successful status moves
         * the flow. A connect goes to the Wi-Fi step; a disconnect clears isConnect and restarts
         * the scan, so the prefix match can connect again without changing the current step.
         */
        private void onConnectionState(int status, int newState) {

            DialogUtil.dismissLoadingDialog();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        // 已经连接上需要手动更新UI
                        isConnect = true;
                        initData();
                        step = STEP_NET_CONFING;
                        refreshView();
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        isConnect = false;
                        BLEUtil.scanLeDevice();
                        break;
                }
            }
        }

        /**
         * The remaining GATT events are received but not acted on here.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }
    }
}
