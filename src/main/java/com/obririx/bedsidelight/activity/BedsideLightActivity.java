/*
 * Runs the control screen for one bedside light. It reads the device record from the launching
 * Intent, asks the cloud for the light's current properties, and draws one of three modes from the
 * shared fields state, H, S, V, hexColor and colorTemp: color temperature, color match, or off.
 * Drags on the brightness bar, HSV picker and temperature picker update those fields and send
 * commands through BedsideLightController. Each command carries an isFinish flag that separates
 * live drag updates (false) from the final selection (true). onCreate must run initView before
 * initData and refreshView, because both write to the views that initView looks up.
 */
package com.obririx.bedsidelight.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obririx.bedsidelight.BedsideLightController;
import com.obririx.bedsidelight.view.ColorMatchHSVPicker;
import com.obririx.bedsidelight.view.ColorTemperaturePicker;
import com.obririx.bedsidelight.view.DragProgressBar;
import com.obririx.bedsidelight.view.VerticalScrollView;
import com.obririx.cloud.activity.ShareDeviceChoseUserActivity;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.entity.AliRespone;
import com.obririx.cloud.entity.BaseRespone;
import com.obririx.cloud.model.AliPropertyData;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.utils.DensityUtil;
import com.obririx.cloud.utils.DeviceTools;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.TextUtil;
import com.obririx.cloud.utils.ToastUtil;
import com.obririx.wifilock.activity.WifiLockDeviceDetailActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smc.cloud.R;

import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener so that one onClick switches on the view id for every clickable view
 * registered in initView, including the overflow menu entries for share, rename, reset, detail and
 * delete.
 */
public class BedsideLightActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which the caller must pass a Serializable SmcUserDevice; onCreate
     * casts the extra to that type.
     */
    public static final  String KEY_DATA = "data";
    private              TextView                   tv_title;
    private              ImageView                  iv_back;
    private              ImageView                  iv_more;
    private              TextView                   tv_brightness;
    private              LinearLayout               layout_content;
    private              DragProgressBar            mDragProgressBar;
    private              ColorMatchHSVPicker        hsvPicker;
    private              ColorTemperaturePicker     iv_color_temperature;
    private              LinearLayout               btn_color_matching;
    private              LinearLayout               btn_color_temperature;
    private              SmcUserDevice              mSmcUserDevice;
    private              ConstraintLayout           rootview;
    private              TextView                   tv_temp;
    private              ImageView                  iv_power_off;
    private              LinearLayout               layout_tips;
    private              LinearLayout               brightness_bar;
    private              ConstraintLayout           layout_scene;
    private              TextView                   tv_state;
    private              VerticalScrollView         layout_power_on;
    private              View                       view_more;
    private              FrameLayout                layout_color_match;
    private              FrameLayout                layout_color_temperature;
    /**
     * Mode identifiers compared with equals in refreshView, onClick and changeHSV2RGB; state
     * always holds one of these three values.
     */
    public static        String                     STATE_CLOSE       = "close";
    public static        String                     STATE_COLOR_MATCH = "ColorMatch";
    public static        String                     STATE_COLOR_TEMP  = "ColorTemp";
    /**
     * Starts in temperature mode, so the temperature panel shows until the property query returns
     * a LightSwitch value.
     */
    private              String                     state             = STATE_COLOR_TEMP;
    /**
     * H, S and V feed Color.HSVToColor; V also serves as the brightness fraction (0..1), shown on
     * the bar as V * 100, so the default 0.5 displays as 50%.
     */
    private              float                      H;
    private              float                      S;
    private              float                      V                 = 0.5f;
    /**
     * Six uppercase hex digits RRGGBB without a leading '#'; it stays empty until the device
     * reports RGBColor or the user picks a color, and refreshView checks for empty before parsing
     * it.
     */
    private              String                     hexColor          = "";
    /**
     * Color temperature in kelvin, shown with a "K" suffix; it is set from the ColorTemperature
     * property or from a selected picker value.
     */
    private              int                        colorTemp;
    /**
     * ProductKey and DeviceName identify the light in every cloud call; initData overwrites both
     * from the device record before any command can be sent.
     */
    private              String                     ProductKey        = "PRODUCT_KEY_PLACEHOLDER";
    private              String                     DeviceName        = "Lighting_0002";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bedside_light_activity);
        // getSerializableExtra returns null when the extra is absent; initData then finishes the
        // activity.
        mSmcUserDevice = (SmcUserDevice) getIntent().getSerializableExtra(KEY_DATA);
        // Views must exist before initData, because initData sets the title and its callback calls
        // refreshView.
        initView();
        initData();
        refreshView();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setImageDrawable(getDrawable(R.mipmap.wifiock_iv_back_white));
        iv_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setTextColor(Color.parseColor("#ffffff"));
        iv_more = findViewById(R.id.iv_more);
        iv_more.setVisibility(View.VISIBLE);
        iv_more.setImageDrawable(getDrawable(R.mipmap.bedside_more));
        iv_more.setOnClickListener(this);

        layout_content = findViewById(R.id.layout_content);
        // Content height is the window height minus 65dp converted to pixels; for example, a
        // 1920px window at density 3 gives 1920 - 195 = 1725px.
        int height = DeviceTools.getWindowHeight() - DensityUtil.dip2px(this, 65);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layout_content.setLayoutParams(params);

        tv_brightness = findViewById(R.id.tv_brightness);
        mDragProgressBar = findViewById(R.id.dragProgressBar);
        // The bar works on a 0..100 scale, so V = 0.5 places the thumb at 50.
        mDragProgressBar.setProgress(V * 100);
        mDragProgressBar.setProgressChangeListenerr(new DragProgressBar.OnProgressChangeListener() {

            @Override
            public void onProgressChange(float num) {
                // Clamps to 1 so brightness never reaches 0%; a drag to 0.4 becomes 1, giving V =
                // 0.01 and a command value of 1.
                if (num < 1) {
                    num = 1;
                }

                // For example, num 73.6 gives V = 0.736, the label shows 74% and setBrightness
                // sends 74.
                V = num / 100;
                tv_brightness.setText(getString(R.string.bedside_brightness) + Math.round(num) + "%");
                // In color-match mode the new V changes the RGB value, so a brightness drag also
                // resends the color; in the other modes this call does nothing.
                changeHSV2RGB(false);
                setBrightness(Math.round(num), false);
            }

            @Override
            public void onProgressSelected(float num) {
                if (num < 1) {
                    num = 1;
                }

                // Only the released value is sent with isFinish true, which marks it as the final
                // brightness.
                setBrightness(Math.round(num), true);
            }

        });
        layout_color_match = findViewById(R.id.layout_color_match);
        layout_color_temperature = findViewById(R.id.layout_color_temperature);
        hsvPicker = findViewById(R.id.hsvPicker);
        // The picker supplies only hue and saturation; value comes from the brightness bar, so the
        // color is rebuilt from these with the current V.
        hsvPicker.setListener(new ColorMatchHSVPicker.onHSVChangeListener() {
            @Override
            public void onHSVChange(float h, float s) {
                H = h;
                S = s;
                changeHSV2RGB(false);
            }

            @Override
            public void onHSVSelected(float h, float s) {
                H = h;
                S = s;
                changeHSV2RGB(true);
            }
        });
        btn_color_matching = findViewById(R.id.btn_color_matching);
        btn_color_matching.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so setClickable(false) has to come after it;
        // with these settings taps on the color-match button do not reach onClick and the button
        // is drawn at half opacity.
        btn_color_matching.setAlpha(0.5f);
        btn_color_matching.setClickable(false);
        iv_color_temperature = findViewById(R.id.iv_color_temperature);
        iv_color_temperature.setListener(new ColorTemperaturePicker.onColorTemperatureChangeListener() {
            @Override
            public void onTemperatureSelected(int value) {
                colorTemp = value;
                // tv_temp is looked up further down in initView; that works because these
                // callbacks only fire on user input after initView has returned.
                tv_temp.setTextColor(Color.parseColor("#FFFFFF"));
                tv_temp.setText(getString(R.string.bedside_color_temperature) + " " + value + "K");
                setColorTemperature(value,true);
            }

            @Override
            public void onTemperatureChange(int value) {
                tv_temp.setTextColor(Color.parseColor("#FFFFFF"));
                tv_temp.setText(getString(R.string.bedside_color_temperature) + " " + value + "K");
                setColorTemperature(value,false);
            }
        });
        btn_color_temperature = findViewById(R.id.btn_color_temperature);
        btn_color_temperature.setOnClickListener(this);

        rootview = findViewById(R.id.rootview);
        // The power button toggles between off and temperature mode in onClick.
        findViewById(R.id.btn_power).setOnClickListener(this);
        layout_tips = findViewById(R.id.layout_tips);
        brightness_bar = findViewById(R.id.brightness_bar);
        layout_scene = findViewById(R.id.layout_scene);
        iv_power_off = findViewById(R.id.iv_power_off);
        tv_state = findViewById(R.id.tv_state);

        findViewById(R.id.scene_sunlight).setOnClickListener(this);
        findViewById(R.id.scene_work).setOnClickListener(this);
        findViewById(R.id.scene_leisure).setOnClickListener(this);
        findViewById(R.id.scene_night).setOnClickListener(this);

        findViewById(R.id.tv_share_device).setOnClickListener(this);
        findViewById(R.id.tv_rename).setOnClickListener(this);
        findViewById(R.id.tv_reset).setOnClickListener(this);
        findViewById(R.id.tv_detail).setOnClickListener(this);
        findViewById(R.id.tv_del).setOnClickListener(this);
        // Taps on the background reach onClick, which closes the overflow menu.
        findViewById(R.id.rootview).setOnClickListener(this);
        tv_temp = findViewById(R.id.tv_temp);

        view_more = findViewById(R.id.view_more);
        layout_power_on = findViewById(R.id.layout_power_on);
        // Any touch on the scrolling content hides the overflow menu, as a background tap does.
        layout_power_on.setTouchListener(new VerticalScrollView.ScrollViewTouchListener() {
            @Override
            public void onTouch() {
                if (view_more.getVisibility() != View.GONE) {
                    view_more.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Wrapped in runOnUiThread because initData calls it from a network callback; on the UI thread
     * the Runnable runs at once.
     */
    private void refreshView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Non-admin users see share and rename dimmed, and onClick ignores those taps; a
                // null device leaves both at full opacity.
                if (mSmcUserDevice != null && mSmcUserDevice.getIsAdmin() != 1) {
                    findViewById(R.id.tv_share_device).setAlpha(0.5f);
                    findViewById(R.id.tv_rename).setAlpha(0.5f);
                } else {
                    findViewById(R.id.tv_share_device).setAlpha(1f);
                    findViewById(R.id.tv_rename).setAlpha(1f);
                }

                if (state.equals(STATE_COLOR_MATCH)) {
                    // Color.parseColor throws on a bare "#", so the text color only changes once
                    // hexColor holds digits; the label still shows "#" while it is empty.
                    if (!TextUtils.isEmpty(hexColor)) {
                        tv_temp.setTextColor(Color.parseColor("#" + hexColor));
                    }
                    tv_temp.setText(getString(R.string.bedside_color_match) + "#" + hexColor);
                    // Both powered-on modes use the same solid background, while the off mode
                    // swaps in a drawable.
                    rootview.setBackgroundColor(Color.parseColor("#25ABE2"));
                    hsvPicker.setVisibility(View.VISIBLE);
                    iv_color_temperature.setVisibility(View.GONE);
                    iv_power_off.setVisibility(View.GONE);
                    layout_color_match.setBackground(getDrawable(R.mipmap.bedside_btn_bg_selected));
                    layout_color_temperature.setBackground(null);
                    layout_scene.setVisibility(View.VISIBLE);
                    layout_tips.setVisibility(View.VISIBLE);
                    brightness_bar.setVisibility(View.VISIBLE);
                    btn_color_temperature.setVisibility(View.VISIBLE);
                    btn_color_matching.setVisibility(View.VISIBLE);
                    tv_state.setText(getString(R.string.bedside_power_on));
                } else if (state.equals(STATE_COLOR_TEMP)) {
                    tv_temp.setTextColor(Color.parseColor("#FFFFFF"));
                    rootview.setBackgroundColor(Color.parseColor("#25ABE2"));
                    hsvPicker.setVisibility(View.GONE);
                    iv_color_temperature.setVisibility(View.VISIBLE);
                    iv_power_off.setVisibility(View.GONE);
                    layout_color_temperature.setBackground(getDrawable(R.mipmap.bedside_btn_bg_selected));
                    layout_color_match.setBackground(null);
                    layout_scene.setVisibility(View.VISIBLE);
                    layout_tips.setVisibility(View.VISIBLE);
                    brightness_bar.setVisibility(View.VISIBLE);
                    btn_color_temperature.setVisibility(View.VISIBLE);
                    btn_color_matching.setVisibility(View.VISIBLE);
                    tv_state.setText(getString(R.string.bedside_power_on));
                    // colorTemp stays 0 until the device reports ColorTemperature or one is picked.
                    tv_temp.setText(getString(R.string.bedside_color_temperature) + " " + colorTemp + "K");
                } else if (state.equals(STATE_CLOSE)) {
                    // Off mode hides both pickers and shows the power-off image. The scene row is
                    // set GONE, while the tips, bar and mode buttons are INVISIBLE so they keep
                    // their layout space.
                    hsvPicker.setVisibility(View.GONE);
                    iv_color_temperature.setVisibility(View.GONE);
                    iv_power_off.setVisibility(View.VISIBLE);
                    rootview.setBackground(getDrawable(R.mipmap.bedside_light_bg_poweroff));
                    layout_scene.setVisibility(View.GONE);
                    layout_tips.setVisibility(View.INVISIBLE);
                    brightness_bar.setVisibility(View.INVISIBLE);
                    btn_color_temperature.setVisibility(View.INVISIBLE);
                    btn_color_matching.setVisibility(View.INVISIBLE);
                    tv_state.setText(getString(R.string.bedside_power_off));
                }

                //设置亮度bar
                mDragProgressBar.setProgress(V * 100);
                // Runs in every mode, so the bar and its label always match V; for example, V =
                // 0.8 shows 80%.
                tv_brightness.setText(getString(R.string.bedside_brightness) + Math.round(V * 100) + "%");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initData() {
        // Without a device record there is nothing to control; returning avoids dereferencing
        // getDeviceVO, though onCreate still calls refreshView afterwards.
        if (mSmcUserDevice == null) {
            finish();
            return;
        }

        ProductKey = mSmcUserDevice.getDeviceVO().getProductVO().getProductKey();
        DeviceName = mSmcUserDevice.getDeviceVO().getDeviceName();

        tv_title.setText(mSmcUserDevice.getDeviceVO().getNickName());

        //获取当前设备属性
        DialogUtil.showLoadingDialog(this, getString(R.string.loading));
        // The query is asynchronous; the loading dialog is dismissed on both failure and response.
        DeviceController.getInstance().smc_QueryDevicePropertyStatus(ProductKey, DeviceName, new NetClient.EntityCallBack<AliRespone>() {
            @Override
            public void onFailure(int code) {
                DialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onResponse(AliRespone entity) {
                DialogUtil.dismissLoadingDialog();
                LogUtil.w("++++" + entity.getMessage());
                // Both the outer response and its info must report success; otherwise the fields
                // keep their defaults and the view is not refreshed.
                if (entity.isSuccess() && entity.getInfo().isSuccess()) {
                    List<AliPropertyData> list = entity.getInfo().getData().getList();
                    for (AliPropertyData obj : list) {
                        if ("Brightness".equals(obj.getIdentifier())) {
                            // The device reports brightness as a percent string, so "80" becomes V
                            // = 0.8.
                            V = Float.valueOf(obj.getValue()) / 100;
                        } else if ("RGBColor".equals(obj.getIdentifier())) {
                            Gson gson = new Gson();
                            // Parses a JSON object with integer Red, Green and Blue keys; for
                            // example, {"Red":255,"Green":128,"Blue":0} becomes "FF8000".
                            HashMap<String, Integer> map = gson.fromJson(obj.getValue(), new TypeToken<HashMap<String, Integer>>() {
                            }.getType());
                            if (map != null) {
                                // two hex digits per channel
                                String r = String.format("%02X", map.get("Red"));
                                String g = String.format("%02X", map.get("Green"));
                                String b = String.format("%02X", map.get("Blue"));
                                hexColor = r + g + b;
                            }
                        } else if ("LightSwitch".equals(obj.getIdentifier())) {
                            // "1" means on and always selects temperature mode, even if an
                            // RGBColor was reported; any other value selects off.
                            if ("1".equals(obj.getValue())) {
                                state = STATE_COLOR_TEMP;
                            } else {
                                state = STATE_CLOSE;
                            }
                        } else if ("ColorTemperature".equals(obj.getIdentifier())) {
                            colorTemp = Integer.valueOf(obj.getValue());
                        }
                    }
                    // The view is redrawn once, after every property in the list has been applied.
                    refreshView();
                }

            }
        });
    }

    /**
     * 改变RGB颜色
     */
    private void changeHSV2RGB(boolean isFinish) {
        // Outside color-match mode the method sends nothing, so brightness drags in temperature
        // mode only send brightness.
        if (state.equals(STATE_COLOR_MATCH)) {
            // H is in degrees (0..360) and S and V in 0..1; for example, H = 0, S = 1, V = 0.5
            // gives 0xFF800000, which colorToHex turns into "800000".
            int color = Color.HSVToColor(new float[]{H, S, V});
            hexColor = colorToHex(color);
            tv_temp.setText(getString(R.string.bedside_color_match) + "#" + hexColor);
            tv_temp.setTextColor(color);
            setRGBColor(hexColor, isFinish);
        }
    }

    public String colorToHex(int color) {
        // The mask drops the alpha byte and %06X pads to six digits; for example, 0xFF0000FF
        // becomes "0000FF".
        return String.format("%06X", (0xFFFFFF & color));

    }

    /**
     * 电源开关
     */
    private void setPower(boolean value) {
        // The reply is ignored; onClick has already changed state and redrawn the screen before
        // this call.
        BedsideLightController.getInstance().setPowerOnOff(ProductKey, DeviceName, value, new NetClient.EntityCallBack<AliRespone>() {
            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onResponse(AliRespone entity) {
            }
        });
    }

    /**
     * 设置基本模式
     */
    private void setLightMode(int value) {
        // Receives a value from the scene buttons in onClick: sunlight 1, night 2, leisure 3, work
        // 4; the reply is ignored.
        BedsideLightController.getInstance().setLightMode(ProductKey, DeviceName, value, new NetClient.EntityCallBack<AliRespone>() {
            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onResponse(AliRespone entity) {

            }
        });
    }

    /**
     * 设置场景模式
     */
    private void setLightScene(int value) {
        BedsideLightController.getInstance().setLightScene(ProductKey, DeviceName, value, new NetClient.EntityCallBack<AliRespone>() {
            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onResponse(AliRespone entity) {

            }
        });
    }

    /**
     * 设置颜色
     */
    private void setRGBColor(String value, boolean isFinish) {
        // value is the '#'-less hex string from changeHSV2RGB, and isFinish tells the controller
        // whether the drag has ended.
        BedsideLightController.getInstance().setRGBColor(ProductKey, DeviceName, value,isFinish, new NetClient.EntityCallBack<AliRespone>() {
            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onResponse(AliRespone entity) {

            }
        });
    }

    /**
     * value is an integer percent, at least 1 because of the clamps in the bar listener.
     */
    private void setBrightness(int value, boolean isFinish) {
        BedsideLightController.getInstance().setBrightness(ProductKey, DeviceName, value,isFinish, new NetClient.EntityCallBack<AliRespone>() {
            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onResponse(AliRespone entity) {

            }
        });
    }

    /**
     * value is in kelvin, straight from the temperature picker.
     */
    private void setColorTemperature(int value,boolean isFinish) {
        BedsideLightController.getInstance().setColorTemperature(ProductKey, DeviceName, value,isFinish, new NetClient.EntityCallBack<AliRespone>() {
            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onResponse(AliRespone entity) {

            }
        });
    }


    /**
     * 分享设备
     */
    private void shareDevice() {
        // Non-admins get a single-button dialog that only closes itself, and nothing is shared.
        if (mSmcUserDevice.getIsAdmin() != 1) {
            DialogUtil.showWeuiSingleBtnDialog(this, getString(R.string.wifilock_share_device_err), getString(R.string.bind_iknow), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dismissDialog(BedsideLightActivity.this);
                }
            });
            return;
        }

        SmcDeviceInfo deviceVO = mSmcUserDevice.getDeviceVO();
        Intent intent = new Intent(this, ShareDeviceChoseUserActivity.class);
        // The share screen receives the inner SmcDeviceInfo under "key_device", not the
        // SmcUserDevice wrapper.
        intent.putExtra("key_device", deviceVO);
        startActivity(intent);
    }


    /**
     * 重命名设备
     */
    private void reNameDevice() {
        // Opens an edit dialog prefilled with the current nickname. The confirm listener casts its
        // argument to EditText, so DialogUtil must pass the edit field as the clicked view.
        DialogUtil.showWeuiEditTextDialog(this, getString(R.string.wifilock_device_rename),
                mSmcUserDevice.getDeviceVO().getNickName(),
                getString(R.string.dialog_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(BedsideLightActivity.this);
                    }
                }, getString(R.string.dialog_sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText editText = (EditText) v;
                        // A name passes only if it is non-empty, has no emoji and is at most 20
                        // characters; a 21-character name is rejected with the limit toast.
                        if (TextUtils.isEmpty(editText.getText().toString())) {
                            ToastUtil.show(BedsideLightActivity.this, getString(R.string.me_nickname_null));
                            return;
                        }
                        if (TextUtil.isEmoji(editText.getText().toString())) {
                            ToastUtil.show(BedsideLightActivity.this, getString(R.string.me_no_emoji));
                            return;
                        }
                        if (editText.getText().toString().length() > 20) {
                            ToastUtil.show(BedsideLightActivity.this, getString(R.string.me_nickname_limit));
                            return;
                        }
                        DialogUtil.dismissDialog(BedsideLightActivity.this);
                        renameDevice(editText.getText().toString());
                    }
                }, new DialogUtil.DialogEditTextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Applies the same three rules while the user types, showing a tip and
                        // enabling confirm only when all pass.
                        if (TextUtils.isEmpty(editable.toString())) {
                            setTips(getString(R.string.me_nickname_null));
                            setClickEnable(false);
                        } else if (TextUtil.isEmoji(editable.toString())) {
                            setTips(getString(R.string.me_no_emoji));
                            setClickEnable(false);
                        } else if (editable.toString().length() > 20) {
                            setTips(getString(R.string.me_nickname_limit));
                            setClickEnable(false);
                        } else {
                            setTips("");
                            setClickEnable(true);
                        }
                    }
                });

    }


    private void delDevice() {
        // Asks for confirmation first; only the confirm button dismisses the dialog and starts
        // unbinding.
        DialogUtil.showWeuiDoubleBtnDialog(this, getString(R.string.title_tips), getString(R.string.home_del_tips), getString(R.string.dialog_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dismissDialog(BedsideLightActivity.this);
            }
        }, getString(R.string.dialog_sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dismissDialog(BedsideLightActivity.this);
                unbindDevice(mSmcUserDevice);
            }
        });

    }

    private void unbindDevice(SmcUserDevice device) {
        // Unbinds by the user-device id; status 0 counts as success and closes the screen, and any
        // other status or a network failure shows the failure toast.
        DeviceController.getInstance().smc_unbindUserDevice(device.getId(), new NetClient.EntityCallBack<BaseRespone<String>>() {
            @Override
            public void onFailure(int code) {
                LogUtil.w("onFailure" + code);
                DialogUtil.showToastFail(BedsideLightActivity.this, getString(R.string.wifilock_unbind_fail));
            }

            @Override
            public void onResponse(BaseRespone<String> entity) {
                //解绑成功
                if (entity.getStatus() == 0) {
                    DialogUtil.showToastSuc(BedsideLightActivity.this, getString(R.string.wifilock_unbind_suc));
                    finish();
                } else {
                    DialogUtil.showToastFail(BedsideLightActivity.this, getString(R.string.wifilock_unbind_fail));
                }

            }
        });
    }


    private void renameDevice(String nickname) {
        DialogUtil.showLoadingDialog(this, getString(R.string.please_wait));
        SmcDeviceInfo deviceVO = mSmcUserDevice.getDeviceVO();
        // The shared deviceVO is renamed before the request is sent, so the old name is kept here
        // to restore on failure.
        final String oldNickName = deviceVO.getNickName();
        deviceVO.setNickName(nickname);
        DeviceController.getInstance().smc_SaveSmcDeviceInfo(deviceVO, new NetClient.EntityCallBack<BaseRespone<SmcDeviceInfo>>() {
            @Override
            public void onFailure(int code) {
                // A network failure puts the old nickname back, so the record matches the server
                // again.
                mSmcUserDevice.getDeviceVO().setNickName(oldNickName);
                DialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onResponse(BaseRespone<SmcDeviceInfo> entity) {
                DialogUtil.dismissLoadingDialog();
                if (entity.getStatus() == 0) {
                    // The title is updated on the UI thread because this callback may arrive on
                    // another thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_title.setText(mSmcUserDevice.getDeviceVO().getNickName());
                        }
                    });
                    DialogUtil.showToastSuc(BedsideLightActivity.this, getString(R.string.wifilock_rename_suc));
                } else {
                    // A non-zero status also restores the old nickname, so the title and record
                    // keep the saved name.
                    mSmcUserDevice.getDeviceVO().setNickName(oldNickName);
                    DialogUtil.showToastFail(BedsideLightActivity.this, getString(R.string.wifilock_rename_fail));
                }


            }
        });
    }


    /**
     * 其它按钮点击
     */
    @Override
    public void onClick(View v) {
        // The Intent is only used by the detail case.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                // Toggles the overflow menu; the return skips the closing block at the end, which
                // would otherwise hide the menu again at once.
                if (view_more.getVisibility() == View.GONE) {
                    view_more.setVisibility(View.VISIBLE);
                } else {
                    view_more.setVisibility(View.GONE);
                }
                return;

            case R.id.btn_color_temperature:
                state = STATE_COLOR_TEMP;
                refreshView();
                break;
            case R.id.btn_color_matching:
                state = STATE_COLOR_MATCH;
                refreshView();
                break;
            case R.id.btn_power:
                // Any powered-on mode switches to off; off switches back to temperature mode, not
                // color match.
                if (!state.equals(STATE_CLOSE)) {
                    state = STATE_CLOSE;
                    setPower(false);
                } else {
                    state = STATE_COLOR_TEMP;
                    setPower(true);
                }
                refreshView();
                break;
            case R.id.scene_sunlight:
                setLightMode(1);
                break;
            case R.id.scene_night:
                setLightMode(2);
                break;
            case R.id.scene_leisure:
                setLightMode(3);
                break;
            case R.id.scene_work:
                setLightMode(4);
                break;
            case R.id.tv_share_device:
                // Non-admin taps return at once, which also skips closing the menu.
                if (mSmcUserDevice.getIsAdmin() != 1) {
                    return;
                }
                shareDevice();
                break;
            case R.id.tv_rename:
                if (mSmcUserDevice.getIsAdmin() != 1) {
                    return;
                }
                reNameDevice();
                break;
            case R.id.tv_reset:
                ToastUtil.show(this, getString(R.string.main_no_func));
                break;
            case R.id.tv_del:
                delDevice();
                break;
            case R.id.tv_detail:
                intent.setClass(this, WifiLockDeviceDetailActivity.class);
                // The detail screen receives the whole SmcUserDevice under "data".
                intent.putExtra("data", mSmcUserDevice);
                startActivity(intent);
                break;
            case R.id.rootview:
                if (view_more.getVisibility() != View.GONE) {
                    view_more.setVisibility(View.GONE);
                }
                break;
        }
        // Every other handled tap closes the overflow menu after its action.
        if (view_more.getVisibility() != View.GONE) {
            view_more.setVisibility(View.GONE);
        }
    }
}
