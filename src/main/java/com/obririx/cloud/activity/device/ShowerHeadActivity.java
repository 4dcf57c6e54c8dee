/*
 * Drives the shower-head screen from a DeviceInfo passed in the Intent, taking the water on/off
 * state from its power flag. The three bottom buttons switch the water, open a temperature panel
 * or open a water-yield panel. Both panels use the one seek bar from BaseDeviceActivity, so the
 * two setting flags are never true together, and onSbProgressChanged stores progress into
 * whichever one is active. toggle() repaints for the water state and closes any open panel when
 * the water is off. Water changes are posted on the default EventBus under "TOGGLE_DEVICE".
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
 * 花洒
 */
public class ShowerHeadActivity extends BaseDeviceActivity {

    private boolean isTurnOnWater = false; // 是否打开花洒
    private boolean isWaterTempSetting = false; // 是否是设置水温
    private boolean isWaterYieldSetting = false; // 是否设置出水量
    /**
     * Neither value is reset by panel switches or power-off, so reopening a panel puts the bar
     * back at its last value.
     */
    private int waterTempValue = 0; // 水温value
    private int waterYieldValue = 0; // 出水量 value
    private DeviceInfo deviceInfo;

    public static Intent initIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, ShowerHeadActivity.class);
        intent.putExtra("deviceInfo", deviceInfo);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        initTitleBar(R.color.white_ffffff, R.mipmap.icon_back_white);

        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        isTurnOnWater = deviceInfo.isPowerOn();

        // The buttons are set up before toggle(), which then sets the left button's text and
        // selection on top of this.
        initBottomBtn();
        toggle();

        // Shows the starting temperature of 0 as "水温 0℃", though msgTv stays invisible until the
        // water is on.
        msgTv.setText(String.format("水温 %d℃", waterTempValue));

        titleTv.setText(R.string.smart_shower_head);

        setIconVerticalBias(0.232f);
        setStatusTvVerticalBias(0.47f);
    }

    /**
     * 初始化底部按钮
     */
    private void initBottomBtn() {
        setBottomBtnCount(3);

        bottomBtnLeft1Tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_shower_head_water_control, 0, 0);

        bottomBtnMiddleTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_shower_head_water_temp, 0, 0);
        bottomBtnMiddleTv.setText(R.string.water_temp);

        bottomBtnRight1Tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_shower_head_water_yield, 0, 0);
        bottomBtnRight1Tv.setText(R.string.water_yield);
    }

    /**
     * 切换开启/关闭
     */
    private void toggle() {
        parentCl.setBackgroundResource(isTurnOnWater ? R.mipmap.bg_shower_head_status_on : R.mipmap.bg_panel_light_off);
        deviceIconIv.setImageResource(isTurnOnWater ? R.mipmap.icon_shower_head_status_water_on : R.mipmap.icon_shower_head_status_water_off);
        statusTv.setText(isTurnOnWater ? "放水中" : "");
        bottomBtnLeft1Tv.setText(isTurnOnWater ? R.string.turn_on_water : R.string.turn_off_water);

        msgTv.setVisibility(isTurnOnWater ? View.VISIBLE : View.INVISIBLE);

        // Turning the water off closes whichever panel was open and clears both flags, so no panel
        // is selected after turning it on again.
        if (!isTurnOnWater) {
            optionsFl.setVisibility(View.INVISIBLE);
            isWaterTempSetting = false;
            isWaterYieldSetting = false;
        }

        setBottomBtnSelected();
    }

    /**
     * 设置底部按钮的选中状态
     */
    private void setBottomBtnSelected() {
        bottomBtnLeft1Tv.setSelected(isTurnOnWater);
        bottomBtnMiddleTv.setSelected(isWaterTempSetting);
        bottomBtnRight1Tv.setSelected(isWaterYieldSetting);
    }

    @Override
    protected void onSbProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onSbProgressChanged(seekBar, progress, fromUser);
        // Progress 38 while setting temperature updates waterTempValue, the message and the right
        // label to 38℃. For yield the value is only stored, because the yield panel hides its
        // right label.
        if (isWaterTempSetting) {
            waterTempValue = progress;
            msgTv.setText(String.format("水温 %d℃", waterTempValue));
            progressRightTextTv.setText(String.format("%d℃", waterTempValue));
        } else if (isWaterYieldSetting) {
            waterYieldValue = progress;
        }
    }

    @Override
    protected void onBottomBtnLeft1Click() {
        super.onBottomBtnLeft1Click();
        // The order is flip, store in deviceInfo, post, then repaint, so subscribers get the new
        // state.
        isTurnOnWater = !isTurnOnWater;
        deviceInfo.setPowerOn(isTurnOnWater);
        EventBus.getDefault().post(deviceInfo, "TOGGLE_DEVICE");

        toggle();
    }

    @Override
    protected void onBottomBtnMiddleClick() {
        super.onBottomBtnMiddleClick();
        if (!isTurnOnWater) return;
        // Opening temperature always closes the yield panel, and a second click closes temperature
        // itself.
        isWaterTempSetting = !isWaterTempSetting;
        isWaterYieldSetting = false;

        setBottomBtnSelected();

        if (isWaterTempSetting) {
            progressCl.setVisibility(View.VISIBLE);
            selectorCl.setVisibility(View.INVISIBLE);
            optionsFl.setBackgroundResource(R.mipmap.bg_panel_light_option_middle);
            setProgressSbMarginRight(28);
            setProgressSbDrawable(R.drawable.bg_progress_drawable_transparency_progress, R.mipmap.bg_progress_white_to_organe);

            progressSb.setProgress(waterTempValue);
            // The label is made visible again because the yield panel hides it with GONE.
            progressRightTextTv.setVisibility(View.VISIBLE);
            progressRightTextTv.setText(String.format("%d℃", waterTempValue));
            progressLeftTextTv.setText("水温");
        }
        optionsFl.setVisibility(isWaterTempSetting ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onBottomBtnRight1Click() {
        super.onBottomBtnRight1Click();
        if (!isTurnOnWater) return;
        isWaterTempSetting = false;
        isWaterYieldSetting = !isWaterYieldSetting;

        setBottomBtnSelected();

        if (isWaterYieldSetting) {
            progressCl.setVisibility(View.VISIBLE);
            selectorCl.setVisibility(View.INVISIBLE);
            optionsFl.setBackgroundResource(R.mipmap.bg_panel_light_option_middle);
            // Yield has no right label, so the bar gets no right margin, unlike the 28 the
            // temperature panel uses.
            setProgressSbMarginRight(0);
            setProgressSbDrawable(R.drawable.bg_progress_drawable_transparency_progress, R.mipmap.bg_progress_white_to_blue);

            // The flags are switched before this call, so any progress callback it triggers goes
            // to the yield field. With temperature 40 and yield 10, opening yield calls
            // setProgress(10), which stores 10 in waterYieldValue and leaves 40 untouched.
            progressSb.setProgress(waterYieldValue);
            progressRightTextTv.setVisibility(View.GONE);
            progressLeftTextTv.setText("水量");
        }
        optionsFl.setVisibility(isWaterYieldSetting ? View.VISIBLE : View.INVISIBLE);
    }
}
