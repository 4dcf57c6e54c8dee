/*
 * Shows and edits a BLE lock's advanced settings. initData first fills the code-to-text maps in
 * initSelector, then putConfigContent decodes the hex config string held in BLEUtil.DEVICE_CONFIG
 * into switch states, label texts and stored credential counts. A tap either flips a switch and
 * writes its new byte at once, or opens an action sheet built from one map and writes the chosen
 * key as a one-byte payload. Lock-mode choices are first checked against the counts read from
 * config. The page finishes itself when the BLE connection-state event reports false.
 */
package com.obririx.blelock.page.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obririx.blelock.util.BLEModel;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.ToastUtil;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.smc.cloud.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.Subscriber;

public class AdvanceSetupActivity extends BaseBLELockActivity implements View.OnClickListener {
    /**
     * These three flags start false and are set from config in putConfigContent; after that, each
     * tap flips the two switch flags locally, and the icon and the written byte follow the new
     * value without waiting for a reply.
     */
    private boolean isAutoMode = false; // 默认不是自动模式
    private boolean isImaginaryNumberOpen = false; // 默认未开启虚位
    private boolean isExplosionProofWarningOpen = false; // 默认不开启防爆警报
    /**
     * Each map links a device code to the text shown for it. showSelectorDialog lists the values
     * and writes back the key whose text matches, so texts within one map must be distinct.
     */
    private HashMap<Integer, String> lockModeMap = new HashMap<>();
    private HashMap<Integer, String> closeTimeMap = new HashMap<>();
    private HashMap<Integer, String> autoCloseTypeMap = new HashMap<>();
    private HashMap<Integer, String> openDirectionMap = new HashMap<>();
    private HashMap<Integer, String> motorTorqueMap = new HashMap<>();
    private HashMap<Integer, String> flipObliqueTimeMap = new HashMap<>();
    /**
     * Credential counts and allow values copied from config bytes 5, 6, 7, 17 and 18; canLockMode
     * reads them to refuse lock modes whose credentials are missing. They stay 0 when the config
     * is null, so then only the default mode passes.
     */
    private int cardNum;
    private int fingerprintNum;
    private int passwordNum;
    private int allowCardCount;
    private int allowFingerCount;

    // 虚位开关
    private ImageView imaginaryNumberBtnIv;
    // 防爆警告开关
    private ImageView explosionProofWarningIv;
    // 开锁模式
    private TextView lockModeTv;
    // 恢复出厂设置
    private TextView resetDataTv;
    /**
     * Visible only when config byte 21 equals 5 (isAutoMode); otherwise it is set to GONE.
     */
    private LinearLayout autoLockToggleLL;
    // 关锁时间
    private TextView closeTimeTv;
    // 自动关锁选择
    private TextView autoCloseTv;
    // 开门方向选择
    private TextView openDirectionTv;
    // 电机扭力
    private TextView motorTorqueTv;
    // 舌头翻斜时间
    private TextView flipObliqueTimeTv;

    // 防爆警告是否开(1为开)
    private static final int EXPLOSION_PROOF_WARNING_OPEN = 1;
    private static final int EXPLOSION_PROOF_WARNING_CLOSE = 0;
    // 虚位开关(2为开)
    private static final int IMAGINARY_NUMBER_OPEN = 2;
    /**
     * Off is 1 here, not 0 as for the explosion-proof flag; putConfigContent treats any byte other
     * than 2 as off.
     */
    private static final int IMAGINARY_NUMBER_CLOSE = 1;

    // 开锁模式
    // 默认模式
    private static final int LOCK_MODE_DEFAULT = 1;
    // 密码+卡
    private static final int LOCK_MODE_PASSWORD_CARD = 2;
    // 指纹+卡
    private static final int LOCK_MODE_FINGERPRINT_CARD = 3;
    // 指纹+密码
    private static final int LOCK_MODE_FINGERPRINT_PASSWORD = 4;
    // 双指纹
    private static final int LOCK_MODE_DOUBLE_FINGERPRINT = 5;

    // 自动关锁方式
    // 自动关锁关闭
    private static final int AUTO_CLOSE_TYPE_CLOSE = 0;
    // 感应自动
    private static final int AUTO_CLOSE_TYPE_GYRO = 1;
    // 延迟关锁5s
    private static final int AUTO_CLOSE_TYPE_DELAY_5S = 2;
    // 延迟关锁10s
    private static final int AUTO_CLOSE_TYPE_DELAY_10S = 3;
    // 延迟关锁15s
    private static final int AUTO_CLOSE_TYPE_DELAY_15S = 4;
    // 延迟关锁20s
    private static final int AUTO_CLOSE_TYPE_DELAY_20S = 5;

    // 开门方向
    // 左开门
    private static final int OPEN_DIRECTION_LEFT = 1;
    // 右开门
    private static final int OPEN_DIRECTION_RIGHT = 2;

    // 电机扭力
    // 低电机扭力
    private static final int MOTOR_TORQUE_LOW = 1;
    // 中电机扭力
    private static final int MOTOR_TORQUE_MIDDLE = 2;
    // 高电机扭力
    private static final int MOTOR_TORQUE_HIGH = 3;

    @Override
    protected void initView() {
        super.initView();
        setTitleText(getString(R.string.blelock_advance_setup));
        imaginaryNumberBtnIv.setOnClickListener(this);
        explosionProofWarningIv.setOnClickListener(this);
        lockModeTv.setOnClickListener(this);
        closeTimeTv.setOnClickListener(this);
        autoCloseTv.setOnClickListener(this);
        openDirectionTv.setOnClickListener(this);
        motorTorqueTv.setOnClickListener(this);
        flipObliqueTimeTv.setOnClickListener(this);
        resetDataTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // initSelector must run before putConfigContent, because the labels are looked up in the
        // maps it fills; with empty maps every label would come out blank.
        initSelector();
        putConfigContent();
    }

    /**
     * 自定义列表
     */
    private void showSelectorDialog(final byte type, String title, HashMap<Integer, String> map, final TextView textView) {
        // The sheet lists items in the HashMap's iteration order, which the map does not tie to
        // insertion order. The click handler reuses the same entry set to map the chosen text back
        // to its key.
        final Set<Map.Entry<Integer, String>> entries = map.entrySet();
        final String[] items = new String[entries.size()];

        int index = 0;
        for (Map.Entry<Integer, String> entry : entries) {
            items[index] = entry.getValue();
            index++;
        }

        DialogUtil.showActionSheetDialog(this, title, items, new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position only indexes items; the key is then found by comparing text.
                // Example: choosing "200ms" in the flip-time sheet matches key 3 and sends the
                // byte 3.
                String selectItem = items[position];
                for (Map.Entry<Integer, String> entry : entries) {
                    if (selectItem.equals(entry.getValue())) {
                        byte[] values = new byte[1];
                        // Keys in these maps are at most 18, so byteValue keeps them unchanged.
                        values[0] = entry.getKey().byteValue();

                        // Only lock-mode selections (command 0x2E, as passed by onClick) are
                        // vetted. If canLockMode refuses, it has already shown the reason, nothing
                        // is written and the label keeps its old text.
                        if (type == (byte) 0x2E && !canLockMode(values[0])) {
                            return;
                        }

                        // The label changes right after the write is issued, without waiting for
                        // any reply from the lock.
                        BLEUtil.writeCharacteristic(BLEModel.bleDataGenerate((byte) 3, type, values));
                        textView.setText(selectItem);

                    }
                }
            }
        });
    }

    /**
     * 不同的开锁模式需要不同的卡片和密码
     */
    boolean canLockMode(byte values) {
        // Returns false after a toast for the first unmet need, checked in the order written
        // within each case; mode 1 and any unlisted code pass. The int constants work as byte case
        // labels because each fits in a byte. Example: for mode 5 with allowFingerCount 1 and
        // fingerprintNum 1, the count check fails and the add-fingerprint toast is shown.
        switch (values) {
            case LOCK_MODE_PASSWORD_CARD:

                if (passwordNum == 0) {
                    ToastUtil.show(this, getString(R.string.blelock_add_password_first));
                    return false;
                }

                if (cardNum == 0) {
                    ToastUtil.show(this, getString(R.string.blelock_add_card_first));
                    return false;
                }

                if (allowCardCount == 0) {
                    ToastUtil.show(this, getString(R.string.blelock_not_allow_card));
                    return false;
                }

                break;

            case LOCK_MODE_FINGERPRINT_PASSWORD:

                if (fingerprintNum == 0) {
                    ToastUtil.show(this, getString(R.string.blelock_add_fingerprint_first));
                    return false;
                }

                if (passwordNum == 0) {
                    ToastUtil.show(this, getString(R.string.blelock_add_password_first));
                    return false;
                }
                if (allowFingerCount == 0) {
                    ToastUtil.show(this, getString(R.string.blelock_not_allow_fingerprint));
                    return false;
                }

                break;

            case LOCK_MODE_FINGERPRINT_CARD:

                if (fingerprintNum == 0) {
                    ToastUtil.show(this, getString(R.string.blelock_add_fingerprint_first));
                    return false;
                }

                if (cardNum == 0) {
                    ToastUtil.show(this, getString(R.string.blelock_add_card_first));
                    return false;
                }

                if (allowCardCount == 0) {
                    ToastUtil.show(this, getString(R.string.blelock_not_allow_card));
                    return false;
                }

                if (allowFingerCount == 0) {
                    ToastUtil.show(this, getString(R.string.blelock_not_allow_fingerprint));
                    return false;
                }

                break;

            case LOCK_MODE_DOUBLE_FINGERPRINT:

                if (allowFingerCount == 0) {
                    ToastUtil.show(this, getString(R.string.blelock_not_allow_fingerprint));
                    return false;
                }

                // Double fingerprint needs at least two enrolled fingerprints, while the other
                // fingerprint modes only need a nonzero count.
                if (fingerprintNum < 2) {
                    ToastUtil.show(this, getString(R.string.blelock_add_fingerprint_first));
                    return false;
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * 展示分析好的config数据
     */
    private void putConfigContent() {
        // 分析数据
        byte[] config = BLEModel.hexToAd(BLEUtil.DEVICE_CONFIG);
        // A null config leaves the switches off, the labels at their layout text and the counts at
        // 0. A non-null config must hold at least 26 bytes, since index 25 is read; a shorter
        // array throws ArrayIndexOutOfBoundsException.
        if (config == null) {
            return;
        }

        // 开锁模式
        byte lockModeV = config[1];
        // 虚位
        byte imaginaryNumberV = config[4];
        // 防爆报警
        byte explosionProofWarningV = config[25];
        // 是否是自动模式
        byte autoMode = config[21];

        // Only the exact "on" codes count: imaginary is on only for 2, the explosion-proof warning
        // only for 1, and auto mode only for 5. Any other byte reads as off.
        isImaginaryNumberOpen = (imaginaryNumberV == IMAGINARY_NUMBER_OPEN);
        isExplosionProofWarningOpen = (explosionProofWarningV == EXPLOSION_PROOF_WARNING_OPEN);
        isAutoMode = (autoMode == 5);

        // 关锁时间
        byte closeTime = config[11];
        // 自动关锁
        byte autoCloseType = config[12];
        // 开门方向
        byte openDirectionType = config[13];
        // 电机扭力
        byte motorTorqueType = config[14];
        // 舌头翻斜时间
        byte flipObliqueTimeV = config[15];

        // 选择开锁模式需要
        cardNum = (int) config[5];
        // Config bytes are signed, so a stored value of 0x80 or above turns negative here. Such a
        // value still passes the zero tests in canLockMode but fails fingerprintNum < 2.
        fingerprintNum = (int) config[6];
        passwordNum = (int) config[7];
        allowFingerCount = (int) config[18];
        allowCardCount = (int) config[17];


        // 展示数据
        // 虚位
        imaginaryNumberBtnIv.setImageResource(isImaginaryNumberOpen ? R.mipmap.blelock_icon_close_dark_blue : R.mipmap.blelock_icon_close_gray);
        // 防爆报警
        explosionProofWarningIv.setImageResource(isExplosionProofWarningOpen ? R.mipmap.blelock_icon_close_dark_blue : R.mipmap.blelock_icon_close_gray);
        // 开锁模式
        String lockModeStr = (lockModeMap.containsKey((int) lockModeV)) ? lockModeMap.get((int) lockModeV) : "";
        // An unknown code yields an empty label rather than null; e.g. lock-mode byte 3 shows the
        // fingerprint+card text, while 9 shows nothing. The lines below use the same pattern.
        lockModeTv.setText(lockModeStr);
        // 关锁时间
        if ((int) closeTime > 0) {
            // Concatenating a byte prints its decimal value, so 5 shows "5s", the same text
            // closeTimeMap uses. A value of 0 or a negative byte leaves the layout's text
            // unchanged.
            closeTimeTv.setText(closeTime + "s");
        }
        // 自动关锁
        String closeTypeStr = (autoCloseTypeMap.containsKey((int) autoCloseType)) ? autoCloseTypeMap.get((int) autoCloseType) : "";
        autoCloseTv.setText(closeTypeStr);
        // 开门方向
        String openDirectionStr = (openDirectionMap.containsKey((int) openDirectionType)) ? openDirectionMap.get((int) openDirectionType) : "";
        openDirectionTv.setText(openDirectionStr);
        // 电机扭力
        String motorTorqueStr = (motorTorqueMap.containsKey((int) motorTorqueType)) ? motorTorqueMap.get((int) motorTorqueType) : "";
        motorTorqueTv.setText(motorTorqueStr);
        // 舌头翻斜时间
        String flipObliqueTimeStr = (flipObliqueTimeMap.containsKey((int) flipObliqueTimeV)) ? flipObliqueTimeMap.get((int) flipObliqueTimeV) : "";
        flipObliqueTimeTv.setText(flipObliqueTimeStr);

        // 自动模式下展示
        autoLockToggleLL.setVisibility(isAutoMode ? View.VISIBLE : View.GONE);
    }

    /**
     * 初始化各选择项的文字
     */
    private void initSelector() {
        // 开锁模式
        lockModeMap.put(LOCK_MODE_DEFAULT, getString(R.string.blelock_lock_mode_default));
        lockModeMap.put(LOCK_MODE_PASSWORD_CARD, getString(R.string.blelock_lock_mode_password_card));
        lockModeMap.put(LOCK_MODE_FINGERPRINT_CARD, getString(R.string.blelock_lock_mode_fingerprint_card));
        lockModeMap.put(LOCK_MODE_FINGERPRINT_PASSWORD, getString(R.string.blelock_lock_mode_fingerprint_password));
        lockModeMap.put(LOCK_MODE_DOUBLE_FINGERPRINT, getString(R.string.blelock_lock_mode_double_fingerprint));
        // 自动关锁方式
        autoCloseTypeMap.put(AUTO_CLOSE_TYPE_CLOSE, getString(R.string.blelock_auto_close_type_close));
        autoCloseTypeMap.put(AUTO_CLOSE_TYPE_GYRO, getString(R.string.blelock_auto_close_type_gyro));
        autoCloseTypeMap.put(AUTO_CLOSE_TYPE_DELAY_5S, getString(R.string.blelock_auto_close_type_delay_5s));
        autoCloseTypeMap.put(AUTO_CLOSE_TYPE_DELAY_10S, getString(R.string.blelock_auto_close_type_delay_10s));
        autoCloseTypeMap.put(AUTO_CLOSE_TYPE_DELAY_15S, getString(R.string.blelock_auto_close_type_delay_15s));
        autoCloseTypeMap.put(AUTO_CLOSE_TYPE_DELAY_20S, getString(R.string.blelock_auto_close_type_delay_20s));
        // 开门方向
        openDirectionMap.put(OPEN_DIRECTION_LEFT, getString(R.string.blelock_open_direction_left));
        openDirectionMap.put(OPEN_DIRECTION_RIGHT, getString(R.string.blelock_open_direction_right));
        // 电机扭力
        motorTorqueMap.put(MOTOR_TORQUE_LOW, getString(R.string.blelock_motor_torque_low));
        motorTorqueMap.put(MOTOR_TORQUE_MIDDLE, getString(R.string.blelock_motor_torque_middle));
        motorTorqueMap.put(MOTOR_TORQUE_HIGH, getString(R.string.blelock_motor_torque_high));
        // 舌头翻斜时间
        String[] flipObliqueTimeArr = {"100ms", "150ms", "200ms", "250ms", "300ms", "350ms",
                "400ms", "450ms", "500ms", "550ms", "600ms", "650ms", "700ms", "750ms", "800ms", "850ms", "900ms", "950ms"};
        // Keys start at 1: key 1 is "100ms", key 2 is "150ms", and key 18 is "950ms".
        for (int f = 0; f < flipObliqueTimeArr.length; f++) {
            flipObliqueTimeMap.put(f + 1, flipObliqueTimeArr[f]);
        }
        // 关锁时间
        for (int c = 1; c <= 9; c++) {
            // Close-time keys 1 to 9 map to "1s" to "9s". A config value above 9 is still
            // displayed by putConfigContent, but it cannot be chosen here.
            closeTimeMap.put(c, c + "s");
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        imaginaryNumberBtnIv = findViewById(R.id.iv_btn_imaginary_number);
        explosionProofWarningIv = findViewById(R.id.iv_btn_explosion_proof_warning);
        lockModeTv = findViewById(R.id.tv_btn_lock_mode);
        resetDataTv = findViewById(R.id.tv_factory_reset);
        autoLockToggleLL = findViewById(R.id.ll_auto_lock_toggle);
        closeTimeTv = findViewById(R.id.tv_btn_close_time);
        autoCloseTv = findViewById(R.id.tv_btn_auto_close);
        openDirectionTv = findViewById(R.id.tv_btn_open_direction);
        motorTorqueTv = findViewById(R.id.tv_btn_motor_torque);
        flipObliqueTimeTv = findViewById(R.id.tv_btn_tongue_flip_oblique_time);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.blelock_activity_advance_setup;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_btn_imaginary_number:
                isImaginaryNumberOpen = !isImaginaryNumberOpen;
                // Writes command 0x45 with 2 for on and 1 for off, the same codes putConfigContent
                // reads from config byte 4.
                BLEUtil.writeCharacteristic(BLEModel.bleDataGenerate((byte) 3, (byte) 0x45, new byte[]{(byte) (isImaginaryNumberOpen ? IMAGINARY_NUMBER_OPEN : IMAGINARY_NUMBER_CLOSE)}));
                imaginaryNumberBtnIv.setImageResource(isImaginaryNumberOpen ? R.mipmap.blelock_icon_close_dark_blue : R.mipmap.blelock_icon_close_gray);
                break;
            case R.id.iv_btn_explosion_proof_warning:
                // The flag is flipped before writing, so both the sent byte (1 on, 0 off, matching
                // config byte 25) and the icon reflect the new state.
                isExplosionProofWarningOpen = !isExplosionProofWarningOpen;
                // 防爆警告
                BLEUtil.writeCharacteristic(BLEModel.bleDataGenerate((byte) 3, (byte) 0x52, new byte[]{(byte) (isExplosionProofWarningOpen ? EXPLOSION_PROOF_WARNING_OPEN : EXPLOSION_PROOF_WARNING_CLOSE)}));
                // 状态UI改变
                explosionProofWarningIv.setImageResource(isExplosionProofWarningOpen ? R.mipmap.blelock_icon_close_dark_blue : R.mipmap.blelock_icon_close_gray);
                break;
            case R.id.tv_btn_lock_mode:
                // Each selector passes its command byte, its map and the label to refresh. Only
                // 0x2E triggers the credential check in showSelectorDialog.
                showSelectorDialog((byte) 0x2E, getString(R.string.blelock_lock_mode), lockModeMap, lockModeTv);
                break;
            case R.id.tv_btn_close_time:
                showSelectorDialog((byte) 0x4B, getString(R.string.blelock_close_time), closeTimeMap, closeTimeTv);
                break;
            case R.id.tv_btn_auto_close:
                showSelectorDialog((byte) 0x4C, getString(R.string.blelock_auto_close), autoCloseTypeMap, autoCloseTv);
                break;
            case R.id.tv_btn_open_direction:
                showSelectorDialog((byte) 0x4D, getString(R.string.blelock_open_direction), openDirectionMap, openDirectionTv);
                break;
            case R.id.tv_btn_motor_torque: // 电机扭力
                showSelectorDialog((byte) 0x4E, getString(R.string.blelock_motor_torque), motorTorqueMap, motorTorqueTv);
                break;
            case R.id.tv_btn_tongue_flip_oblique_time: // 舌头翻斜时间
                showSelectorDialog((byte) 0x4F, getString(R.string.blelock_tongue_flip_oblique_time), flipObliqueTimeMap, flipObliqueTimeTv);
                break;
            case R.id.tv_factory_reset: // 恢复出厂设置
                // Cancel only closes the dialog. Confirming closes it and opens
                // ActivateLockActivity with code 8, which leaves the reset itself to that page.
                DialogUtil.showWeuiDoubleBtnDialog(this, getString(R.string.please_check), getString(R.string.blelock_check_to_reset_data),
                        getString(R.string.blelock_account_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog(AdvanceSetupActivity.this);
                            }
                        }, getString(R.string.sure), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog(AdvanceSetupActivity.this);
                                startActivity(ActivateLockActivity.initIntent(AdvanceSetupActivity.this, 8));
                            }
                        });
                break;
        }
    }

    @Subscriber(tag = "EVENT_BUS_TAG_BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean bleConnectState) {
        // Any disconnect closes this page, since every control here writes over the BLE link.
        if (!bleConnectState) {
            finish();
        }
    }
}
