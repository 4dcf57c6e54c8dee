/*
 * Drives the range-hood control screen. It reads a DeviceInfo from the launching Intent and keeps
 * the power, light, delay, fire-power and gas-stove link state in fields, then paints the views
 * inherited from BaseDeviceActivity from those fields. toggle() is the full repaint for the power
 * state and ends by calling setBottomBtnSelected(). Each bottom-button handler flips one flag and
 * redraws only the views it affects; all of them except the power button return early while the
 * hood is off. A power change is written back into the DeviceInfo and posted on the default
 * EventBus under "TOGGLE_DEVICE".
 */
package com.obririx.cloud.activity.device;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.obririx.cloud.R;
import com.obririx.cloud.model.DeviceInfo;

import org.simple.eventbus.EventBus;

/**
 * 抽油烟机
 */
public class RangeHoodActivity extends BaseDeviceActivity {

    private LinearLayout tabOptionLL;

    /**
     * Only onBottomBtnRight2Click changes this, and it cycles through 1, 2 and 3, so
     * setStatusByFirePower always matches one of its cases.
     */
    private int firePower = FIRE_POWER_LOW; // 档位 1~3
    private boolean isGasStove1Selected; // 燃气灶1是否选中
    private boolean isGasStove2Selected; // 燃气灶2是否选中
    private ImageView gasStove1Iv;
    private ImageView gasStove2Iv;
    private ImageView gasStove1SelectedIv;
    private ImageView gasStove2SelectedIv;
    private ImageView pointIv;

    public boolean isLightingSetting; // 灯光是否选中
    public boolean isDelaySetting; // 延迟关闭是否选中

    public boolean isOpen; // 是否打开
    private DeviceInfo deviceInfo;
    /**
     * Minutes chosen on the delay bar, from 0 to DELAY_MAX_VALUE, where 0 means no delay and
     * leaves the message empty. Power-off does not reset it, so switching the hood back on shows
     * the last delay again.
     */
    private int delayValue = 0;

    private static final int DELAY_MAX_VALUE = 120;
    private static final int FIRE_POWER_LOW = 1;
    private static final int FIRE_POWER_MIDDLE = 2;
    private static final int FIRE_POWER_LAGER = 3;

    /**
     * initView reads the same "deviceInfo" key back and calls isPowerOn() on it at once, so a
     * missing extra makes initView throw.
     */
    public static Intent initIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, RangeHoodActivity.class);
        intent.putExtra("deviceInfo", deviceInfo);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();

        initTitleBar(R.color.white_ffffff, R.mipmap.icon_back_white);

        // The power state comes only from the passed DeviceInfo. toggle(), called just below, uses
        // tabOptionLL and pointIv, so findViews() must already have assigned them.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        isOpen = deviceInfo.isPowerOn();

        toggle();

        titleTv.setText(R.string.smart_range_hood);

        // Progress is used directly as minutes over 0 to 120, and the right label reads "120min".
        progressSb.setMax(DELAY_MAX_VALUE);
        progressSb.setProgress(0);
        progressRightTextTv.setText(String.format("%dmin", DELAY_MAX_VALUE));
    }

    @Override
    protected void onSbProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onSbProgressChanged(seekBar, progress, fromUser);

        // Progress 45 stores delayValue 45 and shows range_hood_delay_format filled with 45.
        // Progress 0 clears the text instead of showing a zero delay.
        delayValue = progress;
        if (delayValue == 0) {
            msgTv.setText("");
        } else {
            msgTv.setText(String.format(getString(R.string.range_hood_delay_format), delayValue));
        }
    }

    /**
     * 切换开启/关闭
     */
    private void toggle() {
        // Each view is set for both states, so one call brings the screen from either state to the
        // current one, both at start and after each power click.
        parentCl.setBackgroundResource(isOpen ? R.mipmap.bg_range_hood_on : R.mipmap.bg_panel_light_off);
        bottomBtnLeft1Tv.setCompoundDrawablesWithIntrinsicBounds(0, isOpen ? R.mipmap.icon_range_hood_toggle_on : R.mipmap.icon_towel_rack_toggle_off, 0, 0);
        tabOptionLL.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        bottomBtnLeft1Tv.setTextColor(isOpen ? ContextCompat.getColor(this, R.color.blue_3FD9C2) : ContextCompat.getColor(this, R.color.white_ffffff));
        bottomBtnLeft2Tv.setTextColor(isOpen ? ContextCompat.getColor(this, R.color.blue_3FD9C2) : ContextCompat.getColor(this, R.color.white_ffffff));
        bottomBtnRight2Tv.setTextColor(isOpen ? ContextCompat.getColor(this, R.color.blue_3FD9C2) : ContextCompat.getColor(this, R.color.white_ffffff));
        bottomBtnRight1Tv.setTextColor(isOpen ? ContextCompat.getColor(this, R.color.blue_3FD9C2) : ContextCompat.getColor(this, R.color.white_ffffff));

        // The light and fire-power flags survive power-off, so reopening rebuilds the icon and the
        // status from them instead of resetting them.
        if (isOpen) {
            pointIv.setVisibility(View.VISIBLE);
            msgTv.setVisibility(View.VISIBLE);
            if (delayValue == 0) {
                msgTv.setText("");
            } else {
                msgTv.setText(String.format(getString(R.string.range_hood_delay_format), delayValue));
            }
            deviceIconIv.setImageResource(isLightingSetting ? R.mipmap.icon_range_hood_logo_light_on : R.mipmap.icon_range_hood_logo_light_off);
            // The icon sits at a slightly different height for light on, light off and power off
            // (0.234f below).
            setIconVerticalBias(isLightingSetting ? 0.218f : 0.222f);

            setStatusByFirePower();
            bottomBtnCl.setBackgroundResource(R.mipmap.bg_white);
        } else {
            statusTv.setText(getString(R.string.range_hood_lampblack_off));
            pointIv.setVisibility(View.GONE);
            msgTv.setVisibility(View.GONE);
            deviceIconIv.setImageResource(R.mipmap.icon_range_hood_logo_off);
            setIconVerticalBias(0.234f);
            // setStatusByFirePower is not called while the hood is off, so the fire-power button
            // gets its off icon here.
            bottomBtnRight2Tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_range_hood_firepower_off, 0, 0);
            bottomBtnCl.setBackgroundColor(0);

            // Power-off closes only the delay panel and clears its flag; the light flag keeps its
            // value.
            isDelaySetting = false;
            progressCl.setVisibility(View.INVISIBLE);
        }

        // Runs last so the enabled and selected states reflect the flags changed above, including
        // the delay flag just cleared.
        setBottomBtnSelected();
    }

    /**
     * 根据当前档位来填充界面
     */
    private void setStatusByFirePower() {
        String status = "";
        int firePowerRes = 0;
        // Each level maps to one status string and one icon; for example, level 2 shows
        // range_hood_stir_fry with the middle icon. A value outside 1 to 3 would leave an empty
        // status and resource 0, which removes the top drawable.
        switch (firePower) {
            case FIRE_POWER_LOW:
                status = getString(R.string.range_hood_soup_mode);
                firePowerRes = R.mipmap.icon_range_hood_firepower_low;
                break;
            case FIRE_POWER_MIDDLE:
                status = getString(R.string.range_hood_stir_fry);
                firePowerRes = R.mipmap.icon_range_hood_firepower_middle;
                break;
            case FIRE_POWER_LAGER:
                status = getString(R.string.range_hood_fried);
                firePowerRes = R.mipmap.icon_range_hood_firepower_lager;
                break;
        }
        statusTv.setText(status);
        bottomBtnRight2Tv.setCompoundDrawablesWithIntrinsicBounds(0, firePowerRes, 0, 0);
    }

    /**
     * 设置底部按钮的选中状态
     */
    private void setBottomBtnSelected() {
        // The three option buttons are enabled only while the hood is on, which matches the early
        // returns in their click handlers.
        bottomBtnLeft2Tv.setEnabled(isOpen);
        bottomBtnRight2Tv.setEnabled(isOpen);
        bottomBtnRight1Tv.setEnabled(isOpen);

        bottomBtnLeft2Tv.setSelected(isLightingSetting);
        bottomBtnRight1Tv.setSelected(isDelaySetting);
    }

    @Override
    protected void onBottomBtnLeft1Click() {
        super.onBottomBtnLeft1Click();
        // The new state is stored in deviceInfo before the post, so subscribers to "TOGGLE_DEVICE"
        // receive the updated power flag; the screen is repainted afterwards.
        isOpen = !isOpen;
        deviceInfo.setPowerOn(isOpen);
        EventBus.getDefault().post(deviceInfo, "TOGGLE_DEVICE");

        toggle();
    }

    @Override
    protected void onBottomBtnLeft2Click() {
        super.onBottomBtnLeft2Click();
        if (!isOpen) return;
        // Updates the icon, the button and the bias directly, the same way toggle() paints the on
        // state.
        isLightingSetting = !isLightingSetting;
        deviceIconIv.setImageResource(isLightingSetting ? R.mipmap.icon_range_hood_logo_light_on : R.mipmap.icon_range_hood_logo_light_off);
        bottomBtnLeft2Tv.setSelected(isLightingSetting);
        setIconVerticalBias(isLightingSetting ? 0.218f : 0.222f);
    }

    @Override
    protected void onBottomBtnRight2Click() {
        super.onBottomBtnRight2Click();
        if (!isOpen) return;
        // Cycles low → middle → large → low, so three clicks starting from low end at low again.
        switch (firePower) {
            case FIRE_POWER_LOW:
                firePower = FIRE_POWER_MIDDLE;
                break;
            case FIRE_POWER_MIDDLE:
                firePower = FIRE_POWER_LAGER;
                break;
            case FIRE_POWER_LAGER:
                firePower = FIRE_POWER_LOW;
                break;

        }
        setStatusByFirePower();
    }

    @Override
    protected void onBottomBtnRight1Click() {
        super.onBottomBtnRight1Click();
        if (!isOpen) return;
        isDelaySetting = !isDelaySetting;
        // A closed delay panel is INVISIBLE rather than GONE, so it keeps its place in the layout.
        progressCl.setVisibility(isDelaySetting ? View.VISIBLE : View.INVISIBLE);
        bottomBtnRight1Tv.setSelected(isDelaySetting);
    }

    @Override
    protected void findViews() {
        super.findViews();
        pointIv = findViewById(R.id.iv_point);
        tabOptionLL = findViewById(R.id.ll_tab_options);
        gasStove1Iv = findViewById(R.id.iv_tab_position_status_1);
        gasStove2Iv = findViewById(R.id.iv_tab_position_status_2);
        gasStove1SelectedIv = findViewById(R.id.iv_tab_position_selected_1);
        gasStove2SelectedIv = findViewById(R.id.iv_tab_position_selected_2);
    }

    @Override
    protected void setOnClickListener() {
        super.setOnClickListener();
        // Only the two slide images take clicks; the stove icons beside them only show the state.
        gasStove1SelectedIv.setOnClickListener(this);
        gasStove2SelectedIv.setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_range_hood;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each stove toggles on its own and swaps both its connect icon and its slide image. These
        // flags do not depend on the power state and are not written to deviceInfo.
        switch (v.getId()) {
            case R.id.iv_tab_position_selected_1:
                isGasStove1Selected = !isGasStove1Selected;
                gasStove1Iv.setImageResource(isGasStove1Selected ? R.mipmap.icon_range_hood_gas_stove_connect
                        : R.mipmap.icon_range_hood_gas_stove_unconnect);
                gasStove1SelectedIv.setImageResource(isGasStove1Selected ? R.mipmap.icon_range_hood_slide_on
                        : R.mipmap.icon_range_hood_slide_off);
                break;
            case R.id.iv_tab_position_selected_2:
                isGasStove2Selected = !isGasStove2Selected;
                gasStove2Iv.setImageResource(isGasStove2Selected ? R.mipmap.icon_range_hood_gas_stove_connect
                        : R.mipmap.icon_range_hood_gas_stove_unconnect);
                gasStove2SelectedIv.setImageResource(isGasStove2Selected ? R.mipmap.icon_range_hood_slide_on
                        : R.mipmap.icon_range_hood_slide_off);
                break;
        }
    }
}
