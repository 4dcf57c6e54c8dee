/*
 * Drives a towel rack control screen on the shared device layout, with a power toggle, a delay
 * timer and two run modes, disinfect and drying, of which one is active at a time. The DeviceInfo
 * in the launch intent supplies the starting power state. Each power tap writes the new state back
 * into that object and posts it on EventBus under the TOGGLE_DEVICE tag. toggle and onStatusChange
 * repaint the screen from isOpen, onDisinfectMode and onDryingMode, with setBottomBtnStatus
 * picking the button icons and text colour, and while the rack is off the delay, disinfect and
 * drying buttons return without acting.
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

public class TowelRackActivity extends BaseDeviceActivity {

    /**
     * Upper bound, in minutes, of the delay seek bar.
     */
    private static final int delayedMaxTime = 30;

    private boolean isOpen = false;
    private boolean isDelayedSetting = false;
    /**
     * Disinfect starts on and drying off; each right button sets one flag and clears the other, so
     * exactly one stays true.
     */
    private boolean onDryingMode = false;
    private boolean onDisinfectMode = true;

    /**
     * Delay in minutes, from 0 to delayedMaxTime; it is kept when the panel closes or power
     * changes, and reopening the panel puts the bar back to it.
     */
    private int delayedTime = 0;

    private DeviceInfo deviceInfo;

    public static Intent initIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, TowelRackActivity.class);
        // This key must match the one read in initView, which needs the object present to read the
        // power state.
        intent.putExtra("deviceInfo", deviceInfo);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        initTitleBar(R.color.white_ffffff, R.mipmap.icon_back_white);
        titleTv.setText(R.string.smart_towel_rack);

        // The power state is read straight from the extra, so the activity must be started with an
        // intent built by initIntent.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        isOpen = deviceInfo.isPowerOn();

        deviceIconIv.setImageResource(R.mipmap.icon_towel_rack_logo);
        msgTv.setText(String.format(getString(R.string.smart_towel_delay_time), delayedTime));

        setIconVerticalBias(0.268f);
        setStatusTvVerticalBias(0.453f);
        setOptionFlMarginBottom(5);

        // initBottomBtn sets the button count and labels before toggle paints icons and colours
        // for the current power and mode state.
        setBottomBtnPadding(35, 30, 35, 46);
        initBottomBtn();
        toggle();

        // The bar starts at 0 here; onBottomBtnLeft2Click restores it to delayedTime each time the
        // delay panel is opened.
        progressSb.setMax(delayedMaxTime);
        progressSb.setProgress(0);
        optionsFl.setPadding(DensityUtil.dip2px(this, 20), 0, DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 7));
        setProgressSbDrawable(R.drawable.bg_progress_drawable_white_progress
                , R.mipmap.bg_progress_disinfect);
    }

    @Override
    protected void onSbProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onSbProgressChanged(seekBar, progress, fromUser);
        // Each change updates the stored delay, the message line and the right label; progress 12,
        // for example, gives 12min on the label.
        delayedTime = progress;

        msgTv.setText(String.format(getString(R.string.smart_towel_delay_time), delayedTime));

        progressRightTextTv.setText(String.format("%dmin", delayedTime));
    }

    /**
     * Applies the power state to the whole screen; turning off also closes the delay panel and
     * deselects its button, so turning back on does not reopen it.
     */
    private void toggle() {
        onStatusChange();

        msgTv.setVisibility(isOpen ? View.VISIBLE : View.INVISIBLE);
        if (!isOpen) {
            isDelayedSetting = false;
            bottomBtnLeft2Tv.setSelected(false);
            optionsFl.setVisibility(View.INVISIBLE);
            bottomBtnCl.setBackgroundColor(Color.TRANSPARENT);
        } else {
            bottomBtnCl.setBackgroundResource(R.mipmap.bg_white);
        }
    }

    private void initBottomBtn() {
        setBottomBtnCount(4);
        setBottomBtnStatus();
        bottomBtnLeft1Tv.setText(R.string.toggle);
        bottomBtnLeft2Tv.setText(R.string.delayed);
        bottomBtnRight2Tv.setText(R.string.disinfect);
        bottomBtnRight1Tv.setText(R.string.drying);
    }

    /**
     * Off shows the off panel and an empty status; on shows the disinfect or drying background and
     * label, with disinfect checked first.
     */
    private void onStatusChange() {
        parentCl.setBackgroundResource(!isOpen
                ? R.mipmap.bg_panel_light_off
                : onDisinfectMode ? R.mipmap.bg_towel_rack_on_disinfect
                : R.mipmap.bg_towel_rack_on_drying);

        statusTv.setText(!isOpen
                ? ""
                : getString(onDisinfectMode
                ? R.string.smart_towel_disinfecting
                : R.string.smart_towel_drying));

        setBottomBtnStatus();

        // The seek bar backdrop follows the mode only while on; when off it keeps its last image.
        if (isOpen) {
            if (onDisinfectMode) {
                progressBgIv.setBackgroundResource(R.mipmap.bg_progress_disinfect);
            } else if (onDryingMode) {
                progressBgIv.setBackgroundResource(R.mipmap.bg_progress_drying);
            }
        }
    }

    /**
     * Chooses one icon per button and one shared text colour: off icons in white when the rack is
     * off or no mode flag is set, blue icons for disinfect, pink icons for drying.
     */
    private void setBottomBtnStatus() {
        int textColorId, toggleId, delayedId, disinfectId, dryingId;
        if (!isOpen) {
            textColorId = R.color.white_ffffff;
            toggleId = R.mipmap.icon_towel_rack_toggle_off;
            delayedId = R.mipmap.icon_towel_rack_delayed_off;
            disinfectId = R.mipmap.icon_towel_rack_disinfect_off;
            dryingId = R.mipmap.icon_towel_rack_drying_off;
        } else {
            if (onDisinfectMode) {
                textColorId = R.color.blue_7AD4E7;
                toggleId = R.mipmap.icon_towel_rack_toggle_on_disinfect;
                delayedId = R.drawable.icon_towel_rack_delayed_on_disinfect;
                disinfectId = R.mipmap.icon_towel_rack_disinfect_on_disinfect;
                dryingId = R.mipmap.icon_towel_rack_drying_on_disinfect;

            } else if (onDryingMode) {
                textColorId = R.color.pink_FD7F74;
                toggleId = R.mipmap.icon_towel_rack_toggle_on_drying;
                delayedId = R.drawable.icon_towel_rack_delayed_on_drying;
                disinfectId = R.mipmap.icon_towel_rack_disinfect_on_drying;
                dryingId = R.mipmap.icon_towel_rack_drying_on_drying;

            } else {
                textColorId = R.color.white_ffffff;
                toggleId = R.mipmap.icon_towel_rack_toggle_off;
                delayedId = R.mipmap.icon_towel_rack_delayed_off;
                disinfectId = R.mipmap.icon_towel_rack_disinfect_off;
                dryingId = R.mipmap.icon_towel_rack_drying_off;
            }
        }

        bottomBtnLeft1Tv.setCompoundDrawablesWithIntrinsicBounds(0, toggleId, 0, 0);
        bottomBtnLeft2Tv.setCompoundDrawablesWithIntrinsicBounds(0, delayedId, 0, 0);
        bottomBtnRight2Tv.setCompoundDrawablesWithIntrinsicBounds(0, disinfectId, 0, 0);
        bottomBtnRight1Tv.setCompoundDrawablesWithIntrinsicBounds(0, dryingId, 0, 0);

        bottomBtnLeft1Tv.setTextColor(ContextCompat.getColor(this, textColorId));
        bottomBtnLeft2Tv.setTextColor(ContextCompat.getColor(this, textColorId));
        bottomBtnRight2Tv.setTextColor(ContextCompat.getColor(this, textColorId));
        bottomBtnRight1Tv.setTextColor(ContextCompat.getColor(this, textColorId));
    }

    @Override
    protected void onBottomBtnLeft1Click() {
        super.onBottomBtnLeft1Click();
        // The power state is flipped, copied into the DeviceInfo and posted before the screen is
        // redrawn, so listeners receive that object already holding the new state.
        isOpen = !isOpen;

        deviceInfo.setPowerOn(isOpen);
        EventBus.getDefault().post(deviceInfo, "TOGGLE_DEVICE");

        toggle();
    }

    @Override
    protected void onBottomBtnLeft2Click() {
        super.onBottomBtnLeft2Click();
        // The delay can only be set while the rack is on.
        if (!isOpen) {
            return;
        }

        // Each tap opens or closes the delay panel; opening reconfigures the shared options panel
        // for the delay bar and restores the bar and labels from delayedTime.
        isDelayedSetting = !isDelayedSetting;
        bottomBtnLeft2Tv.setSelected(isDelayedSetting);

        if (isDelayedSetting) {
            progressCl.setVisibility(View.VISIBLE);
            selectorCl.setVisibility(View.INVISIBLE);

            optionsFl.setBackgroundResource(R.mipmap.bg_panel_light_option_left_2);
            setProgressSbMarginRight(36);

            progressSb.setProgress(delayedTime);

            progressRightTextTv.setVisibility(View.VISIBLE);
            progressRightTextTv.setText(String.format("%dmin", delayedTime));
            progressLeftTextTv.setText(getString(R.string.smart_towel_delay));
        }

        optionsFl.setVisibility(isDelayedSetting ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onBottomBtnRight2Click() {
        super.onBottomBtnRight2Click();

        if (!isOpen) {
            return;
        }

        // Already disinfecting, so there is nothing to change and no repaint is done.
        if (onDisinfectMode) {
            return;
        }
        onDisinfectMode = true;
        onDryingMode = false;
        onStatusChange();
    }

    @Override
    protected void onBottomBtnRight1Click() {
        super.onBottomBtnRight1Click();

        if (!isOpen) {
            return;
        }

        // Same guard for drying; otherwise drying replaces disinfect and the screen is repainted.
        if (onDryingMode) {
            return;
        }
        onDisinfectMode = false;
        onDryingMode = true;
        onStatusChange();
    }

}
