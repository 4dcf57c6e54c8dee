/*
 * Drives the screen for one induction cooker: power on/off, a power level from 100 to 2500 W, and
 * a shut-off countdown of 0 to 120 minutes. Both settings share one slider. Each panel resets the
 * slider's max and progress when it opens, and onSbProgressChanged routes the value by whichever
 * setting flag is on, adding that setting's minimum back. toggle() repaints from isOpen; on
 * power-off it clears both flags and hides the option frame. Only power changes are posted on the
 * EventBus.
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
 * 智能电磁炉
 */

public class InductionCookerActivity extends BaseDeviceActivity {
    private static final int TIMING_MAX_VALUE = 120;
    /**
     * Power range in watts. The slider runs 0..(MAX-MIN) = 0..2400 and the minimum is added back,
     * so progress 0 means 100 W and progress 2400 means 2500 W.
     */
    private static final int WORK_RAKE_MIN_VALUE = 100;
    private static final int WORK_RAKE_MAX_VALUE = 2500;
    /**
     * The timing offset is 0, so timing progress equals minutes.
     */
    private static final int TIMING_MIN_VALUE = 0;

    private DeviceInfo deviceInfo;
    //是否打开
    private boolean isOpen = false;
    //是否在设置功率
    private boolean isWorkRakeSetting = false;
    //是否在设置定时
    private boolean isTimingSetting = false;

    private int timingValue = TIMING_MIN_VALUE;     //当前定时值
    /**
     * Both values persist across panel switches and power-off, so each panel reopens at its last
     * setting.
     */
    private int workRakeValue = WORK_RAKE_MIN_VALUE;           //当前功率值

    public static Intent initIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, InductionCookerActivity.class);
        intent.putExtra("deviceInfo", deviceInfo);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        initTitleBar(R.color.white_ffffff, R.mipmap.icon_back_white);

        // isOpen must be read before toggle() below, which paints from it.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        isOpen = deviceInfo.isPowerOn();
        initBottomBtn();
        toggle();

        titleTv.setText(R.string.smart_induction_cooker);
        setIconVerticalBias(0.214f);
        setStatusTvVerticalBias(0.482f);
        msgTv.setTextSize(15);

        optionsFl.setPadding(DensityUtil.dip2px(this, 16), 0, DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 7));

        setProgressSbDrawable(R.drawable.bg_progress_drawable_white_progress, R.mipmap.bg_induction_cooker_progress);
        setProgressSbMarginRight(48);
        setProgressSbMarginLeft(5);
        progressRightTextTv.setVisibility(View.VISIBLE);

        progressLeftTextTv.setTextSize(13);
        progressRightTextTv.setTextSize(13);
        setBottomBtnPadding(38, 30, 38, 30);
    }

    @Override
    protected void onSbProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onSbProgressChanged(seekBar, progress, fromUser);
        // Routes by the open panel; with neither flag set, the change is ignored. Example: with
        // the power panel open, progress 1400 gives 1500 and the status shows "1500W".
        if (isWorkRakeSetting) {
            workRakeValue = progress + WORK_RAKE_MIN_VALUE;
            statusTv.setText(workRakeValue + "W");
        } else if (isTimingSetting) {
            timingValue = progress + TIMING_MIN_VALUE;
            if (timingValue != 0) {
                msgTv.setText(String.format("还有%d分钟关机", timingValue));
            } else {
                msgTv.setText("");
            }
        }


    }

    private void initBottomBtn() {
        setBottomBtnCount(3);

        bottomBtnLeft1Tv.setText(R.string.toggle);
        bottomBtnMiddleTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_induction_cooker_work_rake, 0, 0);
        bottomBtnMiddleTv.setText(R.string.work_rate);
        bottomBtnRight1Tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_induction_cooker_timing, 0, 0);
        bottomBtnRight1Tv.setText(R.string.timing);
    }

    /**
     * Repaints from isOpen. When on, the status shows the stored wattage (100W before any change)
     * and the countdown message is rebuilt. When off, both flags clear and the frame hides so no
     * panel stays open.
     */
    private void toggle() {
        parentCl.setBackgroundResource(isOpen ? R.mipmap.bg_induction_cooker_on : R.mipmap.bg_panel_light_off);
        bottomBtnLeft1Tv.setCompoundDrawablesWithIntrinsicBounds(0, isOpen ? R.mipmap.icon_induction_cooker_toggle_on : R.mipmap.icon_towel_rack_toggle_off, 0, 0);
        deviceIconIv.setImageResource(isOpen ? R.mipmap.icon_induction_cooker_logo_on : R.mipmap.icon_induction_cooker_logo_off);

        if (isOpen) {
            if (timingValue != TIMING_MIN_VALUE) {
                msgTv.setText(String.format("还有%d分钟关机", timingValue));
            } else {
                msgTv.setText("");
            }
            statusTv.setText(workRakeValue + "W");

            bottomBtnCl.setBackgroundResource(R.mipmap.bg_white);
            bottomBtnLeft1Tv.setTextColor(ContextCompat.getColor(this, R.color.pink_F68B71));
            bottomBtnMiddleTv.setTextColor(ContextCompat.getColor(this, R.color.pink_F68B71));
            bottomBtnRight1Tv.setTextColor(ContextCompat.getColor(this, R.color.pink_F68B71));
        } else {
            optionsFl.setVisibility(View.INVISIBLE);
            isWorkRakeSetting = false;
            isTimingSetting = false;

            statusTv.setText("");
            msgTv.setText("");

            bottomBtnCl.setBackgroundColor(Color.TRANSPARENT);
            bottomBtnLeft1Tv.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
            bottomBtnMiddleTv.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
            bottomBtnRight1Tv.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        }

        setBottomBtnSelected();


    }

    /**
     * The power and timing buttons are enabled only while on. Their selected state marks the open
     * panel.
     */
    private void setBottomBtnSelected() {
        bottomBtnMiddleTv.setEnabled(isOpen);
        bottomBtnRight1Tv.setEnabled(isOpen);
        bottomBtnMiddleTv.setSelected(isWorkRakeSetting);
        bottomBtnRight1Tv.setSelected(isTimingSetting);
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
    protected void onBottomBtnMiddleClick() {
        super.onBottomBtnMiddleClick();
        if (!isOpen) {
            return;
        }

        // Opening the power panel closes timing; a second tap closes power.
        isWorkRakeSetting = !isWorkRakeSetting;
        isTimingSetting = false;
        setBottomBtnSelected();
        if (isWorkRakeSetting) {
            progressCl.setVisibility(View.VISIBLE);
            selectorCl.setVisibility(View.INVISIBLE);

            optionsFl.setBackgroundResource(R.mipmap.bg_panel_light_option_middle);
            // Sets the max before the progress, because the slider clamps progress to its current
            // max. With the timing max of 120 still in place, 1500 W (progress 1400) would be cut
            // to 120.
            progressSb.setMax(WORK_RAKE_MAX_VALUE - WORK_RAKE_MIN_VALUE);
            progressSb.setProgress(workRakeValue - WORK_RAKE_MIN_VALUE);
            progressRightTextTv.setText(String.format("%dW", WORK_RAKE_MAX_VALUE));

            progressLeftTextTv.setText("功率\t\t" + WORK_RAKE_MIN_VALUE);
        }

        optionsFl.setVisibility(isWorkRakeSetting ? View.VISIBLE : View.INVISIBLE);

    }

    @Override
    protected void onBottomBtnRight1Click() {
        super.onBottomBtnRight1Click();
        if (!isOpen) {
            return;
        }

        isWorkRakeSetting = false;
        isTimingSetting = !isTimingSetting;
        setBottomBtnSelected();
        if (isTimingSetting) {
            progressCl.setVisibility(View.VISIBLE);
            selectorCl.setVisibility(View.INVISIBLE);

            optionsFl.setBackgroundResource(R.mipmap.bg_panel_light_option_right_1);
            // Same order as the power panel: set the max of 120 first, then restore the stored
            // minutes.
            progressSb.setMax(TIMING_MAX_VALUE);
            progressSb.setProgress(timingValue - TIMING_MIN_VALUE);
            progressRightTextTv.setText(String.format("%dmin", TIMING_MAX_VALUE));

            progressLeftTextTv.setText("计时\t\t\t\t" + TIMING_MIN_VALUE);
        }

        optionsFl.setVisibility(isTimingSetting ? View.VISIBLE : View.INVISIBLE);
    }
}
