/*
 * Drives the screen for one panel light: power on/off, a brightness slider, a colour-temperature
 * slider and a three-slot mode selector (night, bright, cozy). Brightness and colour temperature
 * share one slider. Each panel swaps the slider's drawable, margin and progress when opened, and
 * onSbProgressChanged stores progress in the value whose flag is on. The three setting flags
 * exclude each other and are cleared together on power-off by toggle(), which repaints the
 * background, icon, status and message from isOpen. Mode picks only move the selector indicator,
 * and only power changes are posted on the EventBus.
 */
package com.obririx.cloud.activity.device;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.obririx.cloud.R;
import com.obririx.cloud.model.DeviceInfo;

import org.simple.eventbus.EventBus;

/**
 * 智能面板灯界面
 */

public class PanelLightActivity extends BaseDeviceActivity {
    /**
     * Read from the launch Intent; each toggle updates its power flag and posts it again.
     */
    private DeviceInfo deviceInfo;
    //是否打开
    private boolean isOpen = false;
    //是否在模式设置
    private boolean isModeSetting = false;
    //是否在设置亮度
    private boolean isLightnessSetting = false;
    //是否在设置色温
    private boolean isColorTempSetting = false;
    //亮度值
    private int lightnessValue;
    //色温值
    private int colorTempValue;

    /**
     * The extra key must match the one initView reads back.
     */
    public static Intent initIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, PanelLightActivity.class);
        intent.putExtra("deviceInfo", deviceInfo);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        initTitleBar(R.color.white_ffffff, R.mipmap.icon_back_white);

        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        isOpen = deviceInfo.isPowerOn();

        initBottomBtn();
        toggle();

        // The initial brightness text matches lightnessValue's default of 0; the slider callback
        // rewrites it later.
        msgTv.setText(getString(R.string.lightness) + " 0%");
        titleTv.setText(R.string.smart_panel_light);
        // Uses the same on/off bias values, 0.25 and 0.266, that toggle() applies.
        setIconVerticalBias(isOpen ? 0.25f : 0.266f);
        setStatusTvVerticalBias(0.453f);

        selectorTv1.setText(getString(R.string.panel_mode_night));
        selectorTv2.setText(getString(R.string.panel_mode_bright));
        selectorTv3.setText(getString(R.string.panel_mode_cozy));
        setSelectorIndicatorWidth();
    }

    private void initBottomBtn() {
        // Four buttons: power, colour temperature, brightness and mode. Power is never disabled;
        // the other three handlers return early while off.
        setBottomBtnCount(4);

        bottomBtnLeft1Tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_panel_light_toggle, 0, 0);
        bottomBtnLeft1Tv.setText(R.string.toggle);
        bottomBtnLeft2Tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_panel_light_color_temp, 0, 0);
        bottomBtnLeft2Tv.setText(R.string.color_temp);
        bottomBtnRight2Tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_panel_light_lightness, 0, 0);
        bottomBtnRight2Tv.setText(R.string.lightness);
        bottomBtnRight1Tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_panel_light_mode, 0, 0);
        bottomBtnRight1Tv.setText(R.string.mode);
    }


    @Override
    protected void onSbProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onSbProgressChanged(seekBar, progress, fromUser);
        // Progress is stored with no offset in the value being set. Example: progress 60 with
        // brightness open sets lightnessValue to 60, the message to the lightness label plus
        // "60%", and the right text to "60". Colour-temperature changes update no text, since that
        // panel hides its right label.
        if (isLightnessSetting) {
            lightnessValue = progress;
            msgTv.setText(String.format(getString(R.string.lightness) + " %s", progress + "%"));
            progressRightTextTv.setText(String.valueOf(progress));
        } else if (isColorTempSetting) {
            colorTempValue = progress;
        }
    }

    /**
     * Repaints from isOpen. The message shows only when on. On power-off, all three flags clear
     * and the frame hides, so no panel stays open.
     */
    private void toggle() {
        parentCl.setBackgroundResource(isOpen ? R.mipmap.bg_panel_light_on : R.mipmap.bg_panel_light_off);
        deviceIconIv.setImageResource(isOpen ? R.mipmap.icon_panel_light_on : R.mipmap.icon_panel_light_off);
        statusTv.setText(getString(isOpen ? R.string.panel_light_on : R.string.panel_light_off));

        msgTv.setVisibility(isOpen ? View.VISIBLE : View.INVISIBLE);

        setIconVerticalBias(isOpen ? 0.25f : 0.266f);

        if (!isOpen) {
            isModeSetting = false;
            isLightnessSetting = false;
            isColorTempSetting = false;

            optionsFl.setVisibility(View.INVISIBLE);
        }

        setBottomBtnSelected();
    }

    /**
     * Sets only the selected state. These buttons stay enabled and rely on the isOpen checks in
     * their click handlers.
     */
    private void setBottomBtnSelected() {
        bottomBtnLeft2Tv.setSelected(isColorTempSetting);
        bottomBtnRight2Tv.setSelected(isLightnessSetting);
        bottomBtnRight1Tv.setSelected(isModeSetting);
    }

    @Override
    protected void onBottomBtnLeft1Click() {
        super.onBottomBtnLeft1Click();
        // Flips power, stores it in deviceInfo and posts that object under the TOGGLE_DEVICE tag
        // before repainting.
        isOpen = !isOpen;
        deviceInfo.setPowerOn(isOpen);
        EventBus.getDefault().post(deviceInfo, "TOGGLE_DEVICE");
        toggle();
    }

    @Override
    protected void onBottomBtnLeft2Click() {
        super.onBottomBtnLeft2Click();
        if (!isOpen) {
            return;
        }

        // Opening colour temperature clears the other two flags; a second tap closes it.
        isColorTempSetting = !isColorTempSetting;
        isLightnessSetting = false;
        isModeSetting = false;
        setBottomBtnSelected();
        if (isColorTempSetting) {
            progressCl.setVisibility(View.VISIBLE);
            selectorCl.setVisibility(View.INVISIBLE);

            optionsFl.setBackgroundResource(R.mipmap.bg_panel_light_option_left_2);
            // Margin and drawable are reset on every opening because the brightness panel sets
            // different ones on the same slider.
            setProgressSbMarginRight(0);
            setProgressSbDrawable(R.drawable.bg_progress_drawable_transparency_progress, R.mipmap.bg_progress_white_to_yellow);

            // The flag is already set, so if this change fires the slider callback, the value
            // lands in colorTempValue.
            progressSb.setProgress(colorTempValue);
            progressRightTextTv.setVisibility(View.GONE);
            progressLeftTextTv.setText(getString(R.string.panel_color_temp));

        }

        optionsFl.setVisibility(isColorTempSetting ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    protected void onBottomBtnRight2Click() {
        super.onBottomBtnRight2Click();
        if (!isOpen) {
            return;
        }

        isColorTempSetting = false;
        // Opening brightness clears the other two flags; a second tap closes it.
        isLightnessSetting = !isLightnessSetting;
        isModeSetting = false;
        setBottomBtnSelected();
        if (isLightnessSetting) {
            progressCl.setVisibility(View.VISIBLE);
            selectorCl.setVisibility(View.INVISIBLE);

            optionsFl.setBackgroundResource(R.mipmap.bg_panel_light_option_right_2);
            setProgressSbMarginRight(22);
            setProgressSbDrawable(R.drawable.bg_progress_drawable_white_progress, R.mipmap.bg_progress_red);

            // Restores the stored brightness, then shows the right label that the
            // colour-temperature panel hides.
            progressSb.setProgress(lightnessValue);
            progressRightTextTv.setVisibility(View.VISIBLE);
            progressRightTextTv.setText(String.valueOf(lightnessValue));
            progressLeftTextTv.setText(getString(R.string.lightness));
        }

        optionsFl.setVisibility(isLightnessSetting ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onBottomBtnRight1Click() {
        super.onBottomBtnRight1Click();
        if (!isOpen) {
            return;
        }

        isColorTempSetting = false;
        isLightnessSetting = false;
        // The mode panel shows the selector instead of the slider.
        isModeSetting = !isModeSetting;
        setBottomBtnSelected();
        if (isModeSetting) {
            progressCl.setVisibility(View.INVISIBLE);
            selectorCl.setVisibility(View.VISIBLE);

            optionsFl.setBackgroundResource(R.mipmap.bg_panel_light_option_right_1);
        }

        optionsFl.setVisibility(isModeSetting ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onSelector1Click() {
        super.onSelector1Click();
        // Only moves the selector to slot 1; no field of this class keeps the chosen mode.
        onSelectorChange(1);
    }

    @Override
    protected void onSelector2Click() {
        super.onSelector2Click();
        onSelectorChange(2);
    }

    @Override
    protected void onSelector3Click() {
        super.onSelector3Click();
        onSelectorChange(3);
    }
}
