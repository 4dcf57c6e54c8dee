/*
 * Shows a sterilizer cabinet control screen on the shared device layout, with two sterilization
 * kinds, ozone and high temperature, that can run alone, together or not at all. The mode field
 * holds those four combinations. Tapping a tab in onClick switches one kind on or off, then
 * changeUiByMode repaints backgrounds, icons, status text and button colours and resets the timer
 * to zero. The middle button shows or hides the tab row and the right button shows or hides the
 * timing seek bar, each closing the other's panel, while the seek bar feeds timingValue through
 * setUIByProgress.
 */
package com.obririx.cloud.activity.device;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.model.DeviceInfo;
import com.obririx.cloud.utils.DensityUtil;

public class SterilizerCabinetActivity extends BaseDeviceActivity {

    /**
     * The four mode codes work as a two-flag state: ozone only, high temperature only, both on and
     * neither on; the switches in onClick move between them and changeUiByMode styles each one.
     */
    private static final int MODE_OZONE = 1;

    private static final int MODE_HIGH_TEMP = 2;

    private static final int MODE_BOTH_SELECTED = 3;

    private static final int MODE_BOTH_UNSELECTED = 4;

    /**
     * Localised tab labels serve both as the tab text and as the view tags that onClick compares
     * against, so they must be loaded before initTabOptions builds the tabs.
     */
    private String ozone, highTemp;

    /**
     * True while the tab row is shown; the middle and right button handlers clear one flag
     * whenever they set the other, so the two panels are not open together.
     */
    private boolean isModeSetting = false;

    private boolean isTimingSetting = false;

    /**
     * Timer length in minutes as last stored by setUIByProgress, from 0 up to TIMING_MAX_VALUE.
     */
    private int timingValue;

    /**
     * The screen starts in ozone-only mode, which changeUiByMode paints at the end of initView.
     */
    private int mode = MODE_OZONE;

    /**
     * Upper bound of the timing seek bar, applied in initSbProgress; labels show the value with a
     * min suffix.
     */
    private static final int TIMING_MAX_VALUE = 10;

    public static Intent initIntent(Context context, DeviceInfo deviceInfo) {
        return new Intent(context, SterilizerCabinetActivity.class);
    }

    @Override
    protected void initView() {
        super.initView();

        initTitleBar(R.color.white_ffffff, R.mipmap.icon_back_white);
        titleTv.setText(R.string.smart_sterilizer_cabinet);

        ozone = getString(R.string.smart_sterilizer_ozone);
        highTemp = getString(R.string.smart_sterilizer_highTemp);

        setStatusTvVerticalBias(0.414f);

        // The seek bar and tabs are configured before changeUiByMode, so its progress reset and
        // tab background land on views that are already set up; both panels then start hidden
        // until a bottom button opens one.
        initSbProgress();
        initTabOptions();

        tabOptionsLL.setVisibility(View.INVISIBLE);
        optionsFl.setVisibility(View.INVISIBLE);

        initBottomBtn();
        changeUiByMode();
    }

    @Override
    protected void onSbProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onSbProgressChanged(seekBar, progress, fromUser);
        // Each progress change reported here is passed to setUIByProgress so the labels follow the
        // bar.
        setUIByProgress(progress);
    }

    /**
     * Stores the progress as minutes and refreshes both labels: progress 5 shows 5min on the right
     * and "5min " followed by the finish string in the message, while 0 empties the message so an
     * unset timer shows no finish text.
     */
    private void setUIByProgress(int progress) {

        this.timingValue = progress;

        progressRightTextTv.setText(this.timingValue + "min");
        if (timingValue > 0) {
            msgTv.setText(this.timingValue + "min " + getString(R.string.smart_sterilizer_finish));
        } else {
            msgTv.setText("");
        }
    }

    private void initSbProgress() {
        progressSb.setMax(TIMING_MAX_VALUE);
        progressSb.setProgress(timingValue);

        // Dip values are converted to pixels for the current screen density before they are used
        // as padding around the options panel that holds the seek bar.
        optionsFl.setPadding(DensityUtil.dip2px(this, 16), 0, DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 7));
        optionsFl.setBackgroundResource(R.mipmap.bg_panel_light_option_right_1);

        setProgressSbMarginLeft(6);
        setProgressSbMarginRight(40);
        progressLeftTextTv.setText(getString(R.string.smart_sterilizer_timing));
        progressRightTextTv.setText(this.timingValue + "min");
        progressRightTextTv.setVisibility(View.VISIBLE);

        setProgressSbDrawable(R.drawable.bg_progress_drawable_white_progress
                , R.mipmap.bg_sterilizer_cabinet_ozone_progress);
    }

    private void initBottomBtn() {
        // Three buttons are labelled toggle, mode and timing here; their icons and text colours
        // are applied afterwards by changeUiByMode.
        setBottomBtnCount(3);

        bottomBtnLeft1Tv.setText(R.string.toggle);
        bottomBtnMiddleTv.setText(R.string.mode);
        bottomBtnRight1Tv.setText(R.string.timing);
        setBottomBtnPadding(39, 30, 39, 30);

        bottomBtnCl.setBackgroundResource(R.mipmap.bg_white);
    }

    private void initTabOptions() {
        // Zero width with weight 1 makes the two tabs share the row's width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0
                , ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;

        tabOptionsLL.addView(initTabSelectedTv(ozone), params);
        tabOptionsLL.addView(initTabSelectedTv(highTemp), params);

        // The row's params are cast to ConstraintLayout params, so the row must sit inside a
        // ConstraintLayout; tying both sides to parentCl centres it horizontally.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tabOptionsLL.getLayoutParams();
        layoutParams.leftToLeft = parentCl.getId();
        layoutParams.rightToRight = parentCl.getId();
        tabOptionsLL.setLayoutParams(layoutParams);
    }

    /**
     * Builds one tab whose tag is its label text, which is how onClick tells the two tabs apart;
     * the activity itself is registered as the click listener.
     */
    private TextView initTabSelectedTv(String text) {
        TextView tv = new TextView(this);
        tv.setTag(text);
        tv.setText(text);
        tv.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        tv.setTextSize(15);

        tv.setPadding(0, 0, 0, DensityUtil.dip2px(this, 5));

        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(this);

        return tv;
    }

    private void changeUiByMode() {
        // Every mode change clears the timer: the bar goes to 0 and setUIByProgress(0) resets
        // timingValue and blanks the message, so a timer set under one mode does not carry over to
        // the next.
        progressSb.setProgress(0);
        setUIByProgress(0);
        switch (mode) {

            case MODE_OZONE:
                parentCl.setBackgroundResource(R.mipmap.bg_sterilizer_cabinet_ozone);
                deviceIconIv.setImageResource(R.mipmap.icon_sterilizer_cabinet_ozone);
                setIconVerticalBias(0.271f);
                statusTv.setText(getString(R.string.smart_sterilizer_ozone_mode));

                tabOptionsLL.setBackgroundResource(R.mipmap.bg_sterilizer_cabinet_tab_ozone_s);

                bottomBtnLeft1Tv.setCompoundDrawablesWithIntrinsicBounds(0
                        , R.drawable.icon_sterilizer_cabinet_ozone_toggle, 0, 0);
                bottomBtnLeft1Tv.setTextColor(ContextCompat.getColor(this, R.color.blue_64E2F3));

                bottomBtnMiddleTv.setCompoundDrawablesWithIntrinsicBounds(0
                        , R.drawable.icon_sterilizer_cabinet_ozone_mode, 0, 0);
                bottomBtnMiddleTv.setTextColor(ContextCompat.getColor(this, R.color.blue_64E2F3));

                bottomBtnRight1Tv.setCompoundDrawablesWithIntrinsicBounds(0
                        , R.drawable.icon_sterilizer_cabinet_ozone_timing, 0, 0);
                bottomBtnRight1Tv.setTextColor(ContextCompat.getColor(this, R.color.blue_64E2F3));

                progressBgIv.setBackgroundResource(R.mipmap.bg_sterilizer_cabinet_ozone_progress);

                break;

            case MODE_HIGH_TEMP:
                parentCl.setBackgroundResource(R.mipmap.bg_sterilizer_cabinet_high_temp);
                deviceIconIv.setImageResource(R.mipmap.icon_sterilizer_cabinet_high_temp);
                setIconVerticalBias(0.231f);
                statusTv.setText(getString(R.string.smart_sterilizer_highTemp_mode));

                tabOptionsLL.setBackgroundResource(R.mipmap.bg_sterilizer_cabinet_tab_high_temp_s);

                bottomBtnLeft1Tv.setCompoundDrawablesWithIntrinsicBounds(0
                        , R.drawable.icon_sterilizer_cabinet_high_temp_toggle, 0, 0);
                bottomBtnLeft1Tv.setTextColor(ContextCompat.getColor(this, R.color.pink_F68B71));

                bottomBtnMiddleTv.setCompoundDrawablesWithIntrinsicBounds(0
                        , R.drawable.icon_sterilizer_cabinet_high_temp_mode, 0, 0);
                bottomBtnMiddleTv.setTextColor(ContextCompat.getColor(this, R.color.pink_F68B71));

                bottomBtnRight1Tv.setCompoundDrawablesWithIntrinsicBounds(0
                        , R.drawable.icon_sterilizer_cabinet_high_temp_timing, 0, 0);
                bottomBtnRight1Tv.setTextColor(ContextCompat.getColor(this, R.color.pink_F68B71));

                progressBgIv.setBackgroundResource(R.mipmap.bg_sterilizer_cabinet_high_temp_progress);

                break;


            // Both-on and both-off share one background, button palette and progress image; only
            // the device icon, status text and tab background differ, chosen by the checks on
            // mode.
            case MODE_BOTH_SELECTED:
            case MODE_BOTH_UNSELECTED:
                parentCl.setBackgroundResource(R.mipmap.bg_sterilizer_cabinet_both);
                deviceIconIv.setImageResource(mode == MODE_BOTH_SELECTED
                        ? R.mipmap.icon_sterilizer_cabinet_both_s
                        : R.mipmap.icon_sterilizer_cabinet_both_n);
                setIconVerticalBias(0.271f);
                statusTv.setText(getString(mode == MODE_BOTH_SELECTED
                        ? R.string.smart_sterilizer_all_mode
                        : R.string.smart_sterilizer_none_mode));

                tabOptionsLL.setBackgroundResource(mode == MODE_BOTH_SELECTED
                        ? R.mipmap.bg_sterilizer_cabinet_tab_both_s
                        : R.mipmap.bg_sterilizer_cabinet_tab_both_n);

                bottomBtnLeft1Tv.setCompoundDrawablesWithIntrinsicBounds(0
                        , R.drawable.icon_sterilizer_cabinet_both_toggle, 0, 0);
                bottomBtnLeft1Tv.setTextColor(ContextCompat.getColor(this, R.color.green_52E2CD));

                bottomBtnMiddleTv.setCompoundDrawablesWithIntrinsicBounds(0
                        , R.drawable.icon_sterilizer_cabinet_both_mode, 0, 0);
                bottomBtnMiddleTv.setTextColor(ContextCompat.getColor(this, R.color.green_52E2CD));

                bottomBtnRight1Tv.setCompoundDrawablesWithIntrinsicBounds(0
                        , R.drawable.icon_sterilizer_cabinet_both_timing, 0, 0);
                bottomBtnRight1Tv.setTextColor(ContextCompat.getColor(this, R.color.green_52E2CD));

                progressBgIv.setBackgroundResource(R.mipmap.bg_sterilizer_cabinet_both_progress);

                break;
        }
    }

    @Override
    protected void onBottomBtnRight1Click() {
        super.onBottomBtnRight1Click();

        // With neither kind selected there is nothing to time, so the timing panel cannot be
        // opened.
        if (mode == MODE_BOTH_UNSELECTED) {
            return;
        }

        // Opening the timer closes the mode tabs; a second tap hides only the options panel and
        // leaves selectorCl as it was set when the panel opened.
        isModeSetting = false;
        isTimingSetting = !isTimingSetting;

        if (isTimingSetting) {
            selectorCl.setVisibility(View.INVISIBLE);
            progressCl.setVisibility(View.VISIBLE);
        }
        tabOptionsLL.setVisibility(View.INVISIBLE);
        optionsFl.setVisibility(isTimingSetting ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onBottomBtnMiddleClick() {
        super.onBottomBtnMiddleClick();

        // Toggles the tab row and closes the timing panel, the counterpart of
        // onBottomBtnRight1Click.
        isModeSetting = !isModeSetting;
        isTimingSetting = false;
        tabOptionsLL.setVisibility(isModeSetting ? View.VISIBLE : View.INVISIBLE);
        optionsFl.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Only the tabs built by initTabSelectedTv are given a String tag in this class; any other
        // clicked view stops here after the base handling.
        if (v.getTag() == null || !(v.getTag() instanceof String)) {
            return;
        }

        String text = (String) v.getTag();
        // The ozone tab flips the ozone part of the mode and keeps the high-temperature part: high
        // temperature only becomes both, both becomes high temperature only, ozone only becomes
        // neither, and neither becomes ozone only.
        if (ozone.equalsIgnoreCase(text)) {
            switch (mode) {
                case MODE_OZONE:
                    mode = MODE_BOTH_UNSELECTED;
                    break;
                case MODE_HIGH_TEMP:
                    mode = MODE_BOTH_SELECTED;
                    break;
                case MODE_BOTH_SELECTED:
                    mode = MODE_HIGH_TEMP;
                    break;
                case MODE_BOTH_UNSELECTED:
                    mode = MODE_OZONE;
                    break;
            }

            changeUiByMode();

        } else if (highTemp.equalsIgnoreCase(text)) {
            // The high-temperature tab does the same for its own part: ozone only becomes both,
            // both becomes ozone only, high temperature only becomes neither, and neither becomes
            // high temperature only.
            switch (mode) {
                case MODE_OZONE:
                    mode = MODE_BOTH_SELECTED;
                    break;
                case MODE_HIGH_TEMP:
                    mode = MODE_BOTH_UNSELECTED;
                    break;
                case MODE_BOTH_SELECTED:
                    mode = MODE_OZONE;
                    break;
                case MODE_BOTH_UNSELECTED:
                    mode = MODE_HIGH_TEMP;
                    break;
            }

            changeUiByMode();

        }

    }
}
