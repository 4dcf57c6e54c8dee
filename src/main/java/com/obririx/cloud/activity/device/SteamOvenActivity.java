/*
 * Drives the steam-oven screen through three bottom panels: the mode tabs, a timer and a
 * fire-power setting. Three flags track them, and each click handler sets all three, so at most
 * one panel is open. The timer (0 to 60 minutes) and the roast temperature (180 to 280℃) share one
 * seek bar. Its range is reset whenever either panel opens, and onSbProgressChanged uses the flags
 * to pick the field to update. Steaming power is chosen with three selector buttons instead. The
 * mode tabs call fillUiByMode(), which sets the status text, the highlighted tab and the
 * fire-power label for the current mode.
 */
package com.obririx.cloud.activity.device;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.model.DeviceInfo;
import com.obririx.cloud.utils.DensityUtil;

/**
 * 蒸汽炉
 */
public class SteamOvenActivity extends BaseDeviceActivity {

    private TextView tabOption1Tv;
    private TextView tabOption2Tv;
    private TextView firePowerValueTv; // 火力大小
    private ImageView pointIv;

    /**
     * Only MODE_STEAMING (1) or MODE_ROAST (2).
     */
    private int mode = MODE_STEAMING; // 工作模式 1:蒸汽  2:烘烤

    private boolean isModeSetting = false; // 是否在设置模式
    private boolean isTimingSetting = false; // 是否在设置定时
    private boolean isFirePowerSetting = false; // 是否在设置火力大小

    /**
     * Timer minutes from 0 to 60; 0 hides the point icon and clears the message.
     */
    private int timingValue = 0; // 定时时间
    /**
     * initView sets this to 1 before fillUiByMode reads it; after that, only the three selector
     * handlers change it.
     */
    private int steamingFirePowerValue; // 蒸汽模式档位 1~3
    /**
     * Starts at the bottom of the 180 to 280 range, which is seek bar progress 0.
     */
    private int roastFirePowerValue = ROAST_FIRE_POWER_MIN_VALUE; // 烘烤模式火力大小

    /**
     * Offset between timing minutes and seek bar progress: minutes = TIMING_MIN_VALUE + progress.
     */
    private static final int TIMING_MIN_VALUE = 0;
    private static final int TIMING_MAX_VALUE = 60;
    private static final int ROAST_FIRE_POWER_MIN_VALUE = 180;
    private static final int ROAST_FIRE_POWER_MAX_VALUE = 280;

    private static final int MODE_STEAMING = 1;
    private static final int MODE_ROAST = 2;

    public static Intent initIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, SteamOvenActivity.class);
        intent.putExtra("deviceInfo", deviceInfo);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        initTitleBar(R.color.white_ffffff, R.mipmap.icon_back_white);

        titleTv.setText(R.string.smart_steam_oven);

        // Must come before fillUiByMode, which puts this level into the fire-power label in
        // steaming mode. The bar drawables are set only once because the timer and roast panels
        // use the same ones.
        steamingFirePowerValue = 1;
        fillUiByMode();
        setProgressSbDrawable(R.drawable.bg_progress_drawable_white_progress, R.mipmap.bg_steam_oven_progress);
    }

    /**
     * 根据当前模式填充界面
     */
    private void fillUiByMode() {
        switch (mode) {
            case MODE_STEAMING:
                // Each branch highlights its own tab and clears the other tab's background, so
                // only one tab looks selected.
                statusTv.setText(getString(R.string.mode_steaming));
                tabOption1Tv.setBackgroundResource(R.mipmap.bg_tab_options_2_left_selected_1);
                tabOption2Tv.setBackgroundColor(0);
                setSteamingFirePowerValue();
                break;
            case MODE_ROAST:
                statusTv.setText(getString(R.string.mode_roast));
                tabOption2Tv.setBackgroundResource(R.mipmap.bg_tab_options_2_left_selected_2);
                tabOption1Tv.setBackgroundColor(0);
                setRoastFirePowerValue();
                break;
        }
    }

    /**
     * 设置蒸汽模式的档位
     */
    private void setSteamingFirePowerValue() {
        // 1 maps to low, 2 to mid, and any other value to high.
        firePowerValueTv.setText(getString(steamingFirePowerValue == 1 ? R.string.oven_mode_low
                : steamingFirePowerValue == 2 ? R.string.oven_mode_mid : R.string.oven_mode_high));
    }

    /**
     * 设置烘烤模式档位
     */
    private void setRoastFirePowerValue() {
        // For example, 230 is shown as "(230℃)".
        firePowerValueTv.setText(String.format("(%d℃)", roastFirePowerValue));
    }

    @Override
    protected void onSbProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onSbProgressChanged(seekBar, progress, fromUser);
        if (isTimingSetting) {
            // With the timer open, progress 30 gives 30 minutes and shows the oven_delay_format
            // message and the point icon; progress 0 clears both.
            timingValue = TIMING_MIN_VALUE + progress;
            if (timingValue == 0) {
                msgTv.setText("");
                pointIv.setVisibility(View.GONE);
            } else {
                msgTv.setText(String.format(getString(R.string.oven_delay_format), timingValue));
                pointIv.setVisibility(View.VISIBLE);
            }
        } else if (isFirePowerSetting) {
            // With the roast panel open, progress 50 gives 180 + 50 = 230℃, which then refreshes
            // the label.
            roastFirePowerValue = ROAST_FIRE_POWER_MIN_VALUE + progress;
            setRoastFirePowerValue();
        }
    }

    @Override
    protected void onBottomBtnLeft1Click() {
        super.onBottomBtnLeft1Click();
        isModeSetting = !isModeSetting;
        isTimingSetting = false;
        isFirePowerSetting = false;
        // On every click the pressed button turns orange and the other two turn white, whether the
        // panel opens or closes.
        bottomBtnLeft1Tv.setBackgroundColor(ContextCompat.getColor(this, R.color.orange_FFF8EE));
        bottomBtnMiddleTv.setBackgroundColor(ContextCompat.getColor(this, R.color.white_ffffff));
        bottomBtnRight1Tv.setBackgroundColor(ContextCompat.getColor(this, R.color.white_ffffff));

        tabOptionsLL.setVisibility(isModeSetting ? View.VISIBLE : View.INVISIBLE);
        // Hides the panel that the other two buttons share, since their flags were just cleared.
        optionsFl.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onBottomBtnMiddleClick() {
        super.onBottomBtnMiddleClick();
        isModeSetting = false;
        isTimingSetting = !isTimingSetting;
        isFirePowerSetting = false;
        bottomBtnLeft1Tv.setBackgroundColor(ContextCompat.getColor(this, R.color.white_ffffff));
        bottomBtnMiddleTv.setBackgroundColor(ContextCompat.getColor(this, R.color.orange_FFF8EE));
        bottomBtnRight1Tv.setBackgroundColor(ContextCompat.getColor(this, R.color.white_ffffff));
        if (isTimingSetting) {
            progressCl.setVisibility(View.VISIBLE);
            selectorCl.setVisibility(View.INVISIBLE);
            optionsFl.setBackgroundResource(R.mipmap.bg_panel_light_option_middle);
            // Padding, margins, labels and range are set again on each opening because the roast
            // panel may have left its own settings on the shared bar.
            optionsFl.setPadding(DensityUtil.dip2px(this, 16), 0, DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 7));
            setProgressSbMarginRight(40);
            setProgressSbMarginLeft(6);
            progressLeftTextTv.setText(R.string.timing);
            progressRightTextTv.setText(TIMING_MAX_VALUE + "min");
            // setMax comes first because the bar limits progress to its max, so the new range must
            // be in place before the stored value is restored as minutes minus 0.
            progressSb.setMax(TIMING_MAX_VALUE);
            progressSb.setProgress(timingValue - TIMING_MIN_VALUE);
        }
        tabOptionsLL.setVisibility(View.INVISIBLE);
        optionsFl.setVisibility(isTimingSetting ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onBottomBtnRight1Click() {
        super.onBottomBtnRight1Click();
        isModeSetting = false;
        isTimingSetting = false;
        isFirePowerSetting = !isFirePowerSetting;
        bottomBtnLeft1Tv.setBackgroundColor(ContextCompat.getColor(this, R.color.white_ffffff));
        bottomBtnMiddleTv.setBackgroundColor(ContextCompat.getColor(this, R.color.white_ffffff));
        bottomBtnRight1Tv.setBackgroundColor(ContextCompat.getColor(this, R.color.orange_FFF8EE));
        if (isFirePowerSetting) {
            // Roast mode uses the shared seek bar, and steaming mode shows the three-step selector
            // instead.
            progressCl.setVisibility(mode == MODE_ROAST ? View.VISIBLE : View.INVISIBLE);
            selectorCl.setVisibility(mode == MODE_STEAMING ? View.VISIBLE : View.INVISIBLE);
            optionsFl.setBackgroundResource(mode == MODE_ROAST ? R.mipmap.bg_panel_light_option_right_1
                    : R.mipmap.bg_panel_light_option_right_1);
            optionsFl.setPadding(DensityUtil.dip2px(this, mode == MODE_STEAMING ? 26 :18), 0, DensityUtil.dip2px(this, mode == MODE_STEAMING ? 26 : 18), DensityUtil.dip2px(this, 7));
            if (mode == MODE_ROAST) {
                setProgressSbMarginRight(40);
                setProgressSbMarginLeft(5);
                progressLeftTextTv.setText(ROAST_FIRE_POWER_MIN_VALUE + "℃");
                progressRightTextTv.setText(ROAST_FIRE_POWER_MAX_VALUE + "℃");
                // The bar runs from 0 to 100 with an offset of 180. For example, 280℃ needs
                // progress 100, which fits only once the max is 100 rather than the timer's 60.
                progressSb.setMax(ROAST_FIRE_POWER_MAX_VALUE - ROAST_FIRE_POWER_MIN_VALUE);
                progressSb.setProgress(roastFirePowerValue - ROAST_FIRE_POWER_MIN_VALUE);
            }
        }
        tabOptionsLL.setVisibility(View.INVISIBLE);
        optionsFl.setVisibility(isFirePowerSetting ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onSelector1Click() {
        super.onSelector1Click();
        // Each selector handler stores its level, passes it to onSelectorChange, then rewrites the
        // label.
        steamingFirePowerValue = 1;
        onSelectorChange(steamingFirePowerValue);
        setSteamingFirePowerValue();
    }

    @Override
    protected void onSelector2Click() {
        super.onSelector2Click();
        steamingFirePowerValue = 2;
        onSelectorChange(steamingFirePowerValue);
        setSteamingFirePowerValue();
    }

    @Override
    protected void onSelector3Click() {
        super.onSelector3Click();
        steamingFirePowerValue = 3;
        onSelectorChange(steamingFirePowerValue);
        setSteamingFirePowerValue();
    }

    @Override
    protected void findViews() {
        super.findViews();
        tabOption1Tv = findViewById(R.id.tv_tab_options_1);
        tabOption2Tv = findViewById(R.id.tv_tab_options_2);
        pointIv = findViewById(R.id.iv_point);
        firePowerValueTv = findViewById(R.id.tv_fire_power_type);
    }

    @Override
    protected void setOnClickListener() {
        super.setOnClickListener();
        // Taps on the two tabs are handled in onClick below.
        tabOption1Tv.setOnClickListener(this);
        tabOption2Tv.setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_steam_oven;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_tab_options_1:
                // Only the mode and the views that fillUiByMode sets change here; the tab panel
                // stays open.
                mode = MODE_STEAMING;
                fillUiByMode();
                break;
            case R.id.tv_tab_options_2:
                mode = MODE_ROAST;
                fillUiByMode();
                break;
        }
    }
}
