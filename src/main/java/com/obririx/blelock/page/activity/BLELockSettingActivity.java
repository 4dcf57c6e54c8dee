/*
 * Shows the door lock's settings screen, built on the shared static lock state in BLEUtil. At
 * startup the name label comes from BLEUtil.DEVICE_NAME, and the volume and language labels come
 * from bytes 2 and 3 of the decoded DEVICE_CONFIG, looked up in two integer-to-label maps. Taps
 * open the management screens, send a one-byte setting over Bluetooth, or rename the lock through
 * a network call. Advanced setup asks the device for its config; the notification handler stores
 * the reply back into DEVICE_CONFIG and opens the advanced screen. A failed connection event
 * closes the page, and destroying it disconnects.
 */
package com.obririx.blelock.page.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obririx.blelock.page.activity.manager.CardManagerActivity;
import com.obririx.blelock.page.activity.manager.FingerprintManagerActivity;
import com.obririx.blelock.page.activity.manager.PasswordManagerActivity;
import com.obririx.blelock.util.BLEModel;
import com.obririx.blelock.util.BLENetController;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.ToastUtil;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.smc.cloud.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 门锁设置界面
 *
 */
public class BLELockSettingActivity extends BaseBLELockActivity implements View.OnClickListener {

    /** 密码管理 **/
    private LinearLayout passwordManagerLL;

    /** 指纹管理 **/
    private LinearLayout fingerprintManagerLL;

    /** 卡管理 **/
    private LinearLayout cardManagerLL;

    /** 门锁名称 **/
    private TextView lockNameTv;

    /** 门锁音量 **/
    private TextView volumeTv;

    /**
     * Volume keys double as the byte read from the config and the single data byte written back,
     * so 0 to 3 must stay aligned with the device's values.
     */
    private static final int VOLUME_SILENCE = 0;

    private static final int VOLUME_LOW = 1;

    private static final int VOLUME_MIDDLE = 2;

    private static final int VOLUME_HIGH = 3;

    /**
     * Filled by initSelector and used both to label the stored config value and to build the
     * volume picker.
     */
    private HashMap<Integer, String> volumeMap = new HashMap<>();

    /** 门锁语言 **/
    private TextView languageTv;

    /**
     * Same contract as the volume keys: 0 and 1 are both config byte values and the written
     * payload.
     */
    private static final int LANGUAGE_CHINESS = 0;

    private static final int LANGUAGE_ENGLISH = 1;

    private HashMap<Integer, String> languageMap = new HashMap<>();

    /** 高级设置 **/
    private TextView advancedSetupTv;

    /** 关于 **/
    private TextView aboutTv;

    /** 门锁名称输入框监听 **/
    private DialogUtil.DialogEditTextWatcher textWatcher;

    @Override
    protected int getContentViewId() {
        return R.layout.blelock_activity_lock_setting;
    }

    @Override
    protected void findViews() {
        super.findViews();
        passwordManagerLL = findViewById(R.id.ll_btn_password_manager);
        fingerprintManagerLL = findViewById(R.id.ll_btn_fingerprint_manager);
        cardManagerLL = findViewById(R.id.ll_btn_card_manager);
        lockNameTv = findViewById(R.id.tv_lock_name);
        volumeTv = findViewById(R.id.tv_volume);
        languageTv = findViewById(R.id.tv_language);
        advancedSetupTv = findViewById(R.id.tv_advance_setup);
        aboutTv = findViewById(R.id.tv_about);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(getString(R.string.blelock_lock_setting));
        lockNameTv.setOnClickListener(this);
        passwordManagerLL.setOnClickListener(this);
        fingerprintManagerLL.setOnClickListener(this);
        cardManagerLL.setOnClickListener(this);
        volumeTv.setOnClickListener(this);
        languageTv.setOnClickListener(this);
        advancedSetupTv.setOnClickListener(this);
        aboutTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // DEVICE_NAME is static, so it reflects any rename made earlier through changeDeviceName.
        lockNameTv.setText(BLEUtil.DEVICE_NAME);
        // Must run before putConfigContent, which reads labels from these maps; with empty maps
        // every lookup would return null.
        initSelector();
        putConfigContent();
    }

    /**
     * 使用config实例化
     */
    private void putConfigContent() {
        // Bytes 2 and 3 of the decoded config hold volume and language; a null result leaves both
        // labels as the layout set them.
        byte[] deviceConfig = BLEModel.hexToAd(BLEUtil.DEVICE_CONFIG);
        byte config_volume_position = 2;
        byte config_language_position = 3;
        if (deviceConfig != null) {
            // For example, a config whose byte 2 is 1 and byte 3 is 0 shows the low-volume label
            // and the Chinese label.
            byte config_volume = deviceConfig[config_volume_position];
            byte config_language = deviceConfig[config_language_position];
            volumeTv.setText(volumeMap.get((int) config_volume));
            languageTv.setText(languageMap.get((int) config_language));
        }
    }

    /**
     * 填充选择map
     */
    private void initSelector() {
        languageMap.put(LANGUAGE_CHINESS, getString(R.string.language_chiness));
        languageMap.put(LANGUAGE_ENGLISH, getString(R.string.language_english));
        volumeMap.put(VOLUME_SILENCE, getString(R.string.blelock_volume_silence));
        volumeMap.put(VOLUME_LOW, getString(R.string.blelock_volume_low));
        volumeMap.put(VOLUME_MIDDLE, getString(R.string.blelock_volume_middle));
        volumeMap.put(VOLUME_HIGH, getString(R.string.blelock_volume_high));
    }

    /**
     * 显示选择对话框
     *
     * @param type     设置的类型
     * @param stringInt 数据
     * @param textView 显示的TextView
     */
    private void showSelectorDialog(final byte type, HashMap<Integer, String> stringInt, final TextView textView) {
        // The item array follows the map's iteration order, so dialog positions index into items
        // and the selected label is later matched back to its key by value.
        final Set<Map.Entry<Integer, String>> entries = stringInt.entrySet();
        final String[] items = new String[entries.size()];
        int index = 0;
        for (Iterator iterator = entries.iterator(); iterator.hasNext(); index++)
            items[index] = (String) ((Map.Entry) iterator.next()).getValue();
        int title;
        // Only the two types passed from onClick reach this choice: 52 picks the language title,
        // 44 the volume title, and any other value the lock mode title.
        if (type == 52) {
            title = R.string.blelock_language;
        } else if (type == 44) {
            title = R.string.blelock_volume;
        } else {
            title = R.string.blelock_lock_mode;
        }
        DialogUtil.showActionSheetDialog(BLELockSettingActivity.this, getString(title), items, new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The key is recovered by comparing labels, so labels must be distinct; if two
                // entries shared one, both would be sent.
                String selectedItem = items[position];
                for (Map.Entry<Integer, String> entry : entries) {
                    if (selectedItem.equals(entry.getValue())) {
                        // The key becomes a one-byte payload; picking the middle volume label
                        // builds data {2} with type 44.
                        byte[] data = {(byte) (int) entry.getKey()};
                        byte[] fileData = BLEModel.bleDataGenerate(3, type, data);
                        BLEUtil.writeCharacteristic(fileData);
                        // The label changes right after the write, without waiting for any reply
                        // from the lock.
                        textView.setText(selectedItem);
                    }
                }
            }
        });
    }

    /**
     * 修改门锁名称
     *
     * @param newName 新名称
     */
    private void changeDeviceName(final String newName) {
        // The loading dialog is dismissed on the network failure path and inside the success
        // runnable.
        DialogUtil.showLoadingDialog(this, "");
        BLENetController.changeDeviceName(BLEUtil.DEVICE_KEY_ID, newName, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorCode) {
                LogUtil.w("changeDeviceName  onFailure:" + errorCode);
                DialogUtil.dismissLoadingDialog();
                DialogUtil.showToastFail(BLELockSettingActivity.this, getString(R.string.blelock_change_device_name_fail));
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("changeDeviceName  onResponse:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only status 0 counts as success; the static name is updated before the UI so
                    // later screens read the new value.
                    if (jsonObject.getInt("status") == 0) {
                        BLEUtil.DEVICE_NAME = newName;
                        // UI work is posted to the main looper because the callback's thread is
                        // not assumed to be the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(BLELockSettingActivity.this, getString(R.string.blelock_set_success));
                                lockNameTv.setText(newName);
                                // Subscribers on this tag are told the nickname changed; the empty
                                // string is just the event payload.
                                EventBus.getDefault().post("", "EVENT_BUS_TAG_ON_CHANGE_BLE_NICKNAME");
                                DialogUtil.dismissLoadingDialog();
                            }
                        });
                    } else {
                        DialogUtil.showToastFail(BLELockSettingActivity.this, getString(R.string.blelock_change_device_name_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.showToastFail(BLELockSettingActivity.this, getString(R.string.blelock_change_device_name_fail));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_btn_password_manager:
                startActivity(PasswordManagerActivity.class);
                break;
            case R.id.ll_btn_fingerprint_manager:
                startActivity(FingerprintManagerActivity.class);
                break;
            case R.id.ll_btn_card_manager:
                startActivity(CardManagerActivity.class);
                break;
            case R.id.tv_volume:
                showSelectorDialog((byte) 44, volumeMap, volumeTv);
                break;
            case R.id.tv_about:
                startActivity(AboutActivity.class);
                break;
            case R.id.tv_lock_name:
                // The confirm button is enabled only while the text is at most 13 characters;
                // typing a 14th disables it until one is removed.
                int max_length = 13;
                textWatcher = new DialogUtil.DialogEditTextWatcher() {
                    /**
                     * 校验输入长度
                     */
                    @Override
                    public void afterTextChanged(Editable editable) {
                        textWatcher.setClickEnable(editable.length() <= max_length);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }
                };
                // The over-length tip shows the same limit, so changing max_length keeps message
                // and check consistent.
                textWatcher.setTips(String.format(getString(R.string.blelock_name_over_length), String.valueOf(max_length)));
                DialogUtil.showWeuiEditTextDialog(this, getString(R.string.blelock_please_input_name), BLEUtil.DEVICE_NAME, getString(R.string.blelock_account_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(BLELockSettingActivity.this);
                    }
                }, getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view handed to the confirm listener is cast to EditText, and its
                        // text becomes the new name.
                        EditText editText = (EditText) v;
                        changeDeviceName(editText.getText().toString());
                        DialogUtil.dismissDialog(BLELockSettingActivity.this);
                    }
                }, textWatcher);
                break;
            case R.id.tv_language:
                showSelectorDialog((byte) 52, languageMap, languageTv);
                break;
            case R.id.tv_advance_setup:
                // The loading dialog stays up until getBleNotify sees the config reply and
                // dismisses it.
                BLEModel.getDeviceConfig();
                DialogUtil.showLoadingDialog(BLELockSettingActivity.this, "");
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this screen ends the Bluetooth connection shared through BLEUtil.
        BLEUtil.disConnect();
    }

    @Subscriber(tag = "EVENT_BUS_TAG_BLE_NOTIFY")
    private void getBleNotify(byte[] data) {
        // When the processed packet's first byte is 35, the rest is stored as the new config;
        // processed {35, a, b, c} yields the config {a, b, c}.
        byte[] processedData = BLEModel.bleDataProcess(data);
        if (processedData[0] == 35) {
            byte[] deviceConfig = new byte[processedData.length - 1];
            System.arraycopy(processedData, 1, deviceConfig, 0, deviceConfig.length);
            BLEUtil.DEVICE_CONFIG = BLEModel.adToHex(deviceConfig);
            DialogUtil.dismissLoadingDialog();
            startActivity(AdvanceSetupActivity.class);
        }
    }

    @Subscriber(tag = "EVENT_BUS_TAG_BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean isSuccess) {
        // Only a lost connection is acted on; a successful state change is ignored.
        if (!isSuccess) {
            finish();
        }

    }
}
