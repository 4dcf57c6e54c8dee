/*
 * Drives the screen for one gas stove. It reads a DeviceInfo from the launching Intent, mirrors
 * its power state in the UI, and lets the user pick a fire level of 1 to 3 and a shut-off
 * countdown of 0 to 120 minutes. Every change of isOpen goes through toggle(), which repaints the
 * background, icon, status and bottom buttons and, on power-off, closes any open option panel. The
 * fire-power and timing buttons share one option frame and exclude each other: opening one clears
 * the other's flag. Only power changes are posted on the EventBus; fire level and timing stay in
 * this activity's fields.
 */
package com.obririx.cloud.activity.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.SeekBar;

import com.obririx.cloud.R;
import com.obririx.cloud.model.DeviceInfo;
import com.obririx.cloud.utils.DensityUtil;

import org.simple.eventbus.EventBus;

/**
 * 智能燃气灶界面
 */

public class GasStoveActivity extends BaseDeviceActivity {
    /**
     * Upper bound of the countdown slider, in minutes. It is applied once in initView, so the
     * slider runs 0..120 with no offset.
     */
    private static final int delayedMaxTime = 120;  //设置延时关闭最大值120分钟
    /**
     * This is the object read from the launch Intent; each toggle updates its power flag and posts
     * it again.
     */
    private DeviceInfo deviceInfo;
    //火力：1-3档  小 中 大
    private int fireLevel = 1; //初始值1
    //是否打开
    private boolean isOpen = false;
    //是否在设置火力
    private boolean isFirePowerSetting = false;
    //是否在设置定时
    private boolean isTimingSetting = false;
    /**
     * Minutes left before shut-off, as last set on the slider. It survives power-off, so turning
     * the stove on again shows the earlier countdown.
     */
    private int timingValue = 0;     //当前定时值


    /**
     * Builds the launch Intent. The extra key must match the one initView reads; otherwise
     * deviceInfo is null there and the isPowerOn call fails.
     */
    public static Intent initIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, GasStoveActivity.class);
        intent.putExtra("deviceInfo", deviceInfo);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        initTitleBar(R.color.white_ffffff, R.mipmap.icon_back_white);

        // isOpen must be loaded before toggle() below, because toggle paints everything from it.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        isOpen = deviceInfo.isPowerOn();

        initBottomBtn();
        toggle();

        titleTv.setText(R.string.smart_gas_stove);
        setIconVerticalBias(0.277f);
        setStatusTvVerticalBias(0.415f);
        msgTv.setVisibility(View.VISIBLE);

        // The slider starts at 0, so no countdown message shows until the user moves it.
        progressSb.setMax(delayedMaxTime);
        progressSb.setProgress(0);

        optionsFl.setPadding(DensityUtil.dip2px(this, 16), 0, DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 7));

        setProgressSbDrawable(R.drawable.bg_progress_drawable_white_progress, R.mipmap.bg_progress_drying);
        setBottomBtnPadding(38, 30, 38, 30);
        initSelectedItem();
        progressLeftTextTv.setTextColor(ContextCompat.getColor(this, R.color.orange_FA964C));
        progressRightTextTv.setTextColor(ContextCompat.getColor(this, R.color.orange_FA964C));
    }

    /**
     * 初始化选择器显示效果
     */
    private void initSelectedItem() {
        // Selector slots 1..3 use the same strings that setStatusByFireLevel shows, so the chosen
        // slot and the status text match.
        selectorTv1.setText(getString(R.string.gas_stove_small));
        selectorTv2.setText(getString(R.string.gas_stove_medium));
        selectorTv3.setText(getString(R.string.gas_stove_large));

        selectorTv1.setTextColor(ContextCompat.getColor(this, R.color.orange_FA964C));
        selectorTv2.setTextColor(ContextCompat.getColor(this, R.color.orange_FA964C));
        selectorTv3.setTextColor(ContextCompat.getColor(this, R.color.orange_FA964C));

        selectorIv1.setImageResource(R.mipmap.icon_device_selector_tag_orange);
        selectorIv2.setImageResource(R.mipmap.icon_device_selector_tag_orange);
        selectorIv3.setImageResource(R.mipmap.icon_device_selector_tag_orange);


        selectorIndicatorIv.setBackgroundColor(ContextCompat.getColor(this, R.color.orange_FA964C));
        setSelectorIndicatorWidth();
    }

    @Override
    protected void onSbProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onSbProgressChanged(seekBar, progress, fromUser);
        // Every slider change counts as a timing change, with no check of isTimingSetting, because
        // the fire-power panel uses the selector instead of the slider. Example: progress 45 sets
        // timingValue to 45, fills the countdown format with 45 and shows "45min". Progress 0
        // clears the message.
        timingValue = progress;
        if (timingValue != 0) {
            msgTv.setText(String.format(getString(R.string.gas_stove_countdown_format), timingValue));
        } else {
            msgTv.setText("");
        }
        progressRightTextTv.setText(String.format("%dmin", timingValue));
    }

    private void initBottomBtn() {
        setBottomBtnCount(3);

        bottomBtnLeft1Tv.setText(R.string.toggle);
        bottomBtnMiddleTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_gas_stove_fire_power, 0, 0);
        bottomBtnMiddleTv.setText(R.string.fire_power);

        bottomBtnRight1Tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_gas_stove_timing, 0, 0);
        bottomBtnRight1Tv.setText(R.string.timing);
    }

    /**
     * Repaints from isOpen. When on, the status and icon come from fireLevel and the countdown
     * message is rebuilt from timingValue. When off, both setting flags are cleared and the option
     * frame is hidden, so no panel stays open on a stove that is off. setBottomBtnSelected runs
     * last so the button states match the flags just set.
     */
    private void toggle() {
        parentCl.setBackgroundResource(isOpen ? R.mipmap.bg_gas_stove_on : R.mipmap.bg_panel_light_off);
        bottomBtnLeft1Tv.setCompoundDrawablesWithIntrinsicBounds(0, isOpen ? R.mipmap.icon_gas_stove_toggle_s : R.mipmap.icon_towel_rack_toggle_off, 0, 0);


        if (isOpen) {
            setStatusByFireLevel();
            if (timingValue != 0) {
                msgTv.setText(String.format(getString(R.string.gas_stove_countdown_format), timingValue));
            } else {
                msgTv.setText("");
            }

            bottomBtnCl.setBackgroundResource(R.mipmap.bg_white);
            bottomBtnLeft1Tv.setTextColor(ContextCompat.getColor(this, R.color.orange_FEB57E));
            bottomBtnMiddleTv.setTextColor(ContextCompat.getColor(this, R.color.orange_FEB57E));
            bottomBtnRight1Tv.setTextColor(ContextCompat.getColor(this, R.color.orange_FEB57E));
        } else {
            optionsFl.setVisibility(View.INVISIBLE);
            isFirePowerSetting = false;
            isTimingSetting = false;

            deviceIconIv.setImageResource(R.mipmap.icon_gas_stove_logo_off);

            statusTv.setText("");
            msgTv.setText("");
            setIconVerticalBias(0.277f);

            bottomBtnCl.setBackgroundColor(Color.TRANSPARENT);
            bottomBtnLeft1Tv.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
            bottomBtnMiddleTv.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
            bottomBtnRight1Tv.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        }

        setBottomBtnSelected();
    }

    /**
     * 根据火力设置状态
     */
    private void setStatusByFireLevel() {
        String status = "";
        int deviceIcon = 0;
        float topMargin = 0f;
        switch (fireLevel) {
            case 1:
                status = getString(R.string.gas_stove_small);
                deviceIcon = R.mipmap.icon_gas_stove_logo_small_fire;
                topMargin = 0.266f;
                break;
            case 2:
                status = getString(R.string.gas_stove_medium);
                deviceIcon = R.mipmap.icon_gas_stove_logo_middle_fire;
                topMargin = 0.267f;
                break;
            case 3:
                status = getString(R.string.gas_stove_large);
                deviceIcon = R.mipmap.icon_gas_stove_logo_large_fire;
                topMargin = 0.268f;
                break;
        }
        deviceIconIv.setImageResource(deviceIcon);
        setIconVerticalBias(topMargin);
        statusTv.setText(status);
    }

    /**
     * The fire-power and timing buttons are enabled only while the stove is on. Their selected
     * state marks which option panel is open.
     */
    private void setBottomBtnSelected() {
        bottomBtnMiddleTv.setEnabled(isOpen);
        bottomBtnRight1Tv.setEnabled(isOpen);
        bottomBtnMiddleTv.setSelected(isFirePowerSetting);
        bottomBtnRight1Tv.setSelected(isTimingSetting);
    }

    @Override
    protected void onBottomBtnLeft1Click() {
        super.onBottomBtnLeft1Click();
        // Flips power, writes it into deviceInfo and posts that object under the TOGGLE_DEVICE tag
        // before repainting.
        isOpen = !isOpen;
        deviceInfo.setPowerOn(isOpen);
        EventBus.getDefault().post(deviceInfo, "TOGGLE_DEVICE");
        toggle();
    }

    @Override
    protected void onBottomBtnRight1Click() {
        super.onBottomBtnRight1Click();
        // Does nothing while off, because toggle() has already cleared the flags and hidden the
        // frame.
        if (!isOpen) {
            return;
        }

        // Clearing the fire-power flag keeps the two panels exclusive in the shared frame. A
        // second tap on timing closes the panel.
        isFirePowerSetting = false;
        isTimingSetting = !isTimingSetting;
        setBottomBtnSelected();
        if (isTimingSetting) {
            progressCl.setVisibility(View.VISIBLE);
            selectorCl.setVisibility(View.INVISIBLE);

            optionsFl.setBackgroundResource(R.mipmap.bg_device_option_right_1_orange);
            setProgressSbMarginRight(40);
            // Reloads the slider with the stored minutes so the panel reopens where it was left.
            progressSb.setProgress(timingValue);
            progressRightTextTv.setVisibility(View.VISIBLE);
            progressRightTextTv.setText(String.format("%dmin", timingValue));

            progressLeftTextTv.setText(getString(R.string.timing));

        }

        optionsFl.setVisibility(isTimingSetting ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onBottomBtnMiddleClick() {
        super.onBottomBtnMiddleClick();
        if (!isOpen) {
            return;
        }
        // Toggles the fire-power panel, which shows the level selector instead of the slider. The
        // timing flag is cleared so only one panel uses the frame.
        isFirePowerSetting = !isFirePowerSetting;
        isTimingSetting = false;
        setBottomBtnSelected();
        if (isFirePowerSetting) {
            progressCl.setVisibility(View.INVISIBLE);
            selectorCl.setVisibility(View.VISIBLE);

            optionsFl.setBackgroundResource(R.mipmap.bg_device_option_middle);
        }

        optionsFl.setVisibility(isFirePowerSetting ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    protected void onSelector1Click() {
        super.onSelector1Click();
        // Stores the level before setStatusByFireLevel reads it. onSelectorChange gets the
        // matching slot index.
        fireLevel = 1;
        onSelectorChange(1);
        setStatusByFireLevel();
    }

    @Override
    protected void onSelector2Click() {
        super.onSelector2Click();
        // Same order as slot 1: store level 2, move the indicator, then refresh the status and
        // icon.
        fireLevel = 2;
        onSelectorChange(2);
        setStatusByFireLevel();


    }

    @Override
    protected void onSelector3Click() {
        super.onSelector3Click();
        // Level 3 is the largest fire, shown with bias 0.268.
        fireLevel = 3;
        onSelectorChange(3);
        setStatusByFireLevel();
    }
}
