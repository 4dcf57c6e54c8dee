/*
 * Runs a dishwasher control screen on top of BaseDeviceActivity, overriding its initView,
 * findViews, click and seek bar hooks, and filling view fields it inherits. initView restyles the
 * shared layout with dishwasher images, colors and strings. The mode, order and consumable buttons
 * act as mutually exclusive toggles: each click flips its own flag, clears the other two, recolors
 * the buttons, and shows either the options panel or the tab-options strip. modeValue (1 to 3)
 * selects the status text, and orderValue (0 to 30, taken from the seek bar) selects the message
 * text.
 */
package com.obririx.cloud.activity.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.model.DeviceInfo;
import com.obririx.cloud.utils.DensityUtil;

import java.util.Locale;

/**
 * 洗碗机设备控制界面
 */
public class DishWashingMachineActivity extends BaseDeviceActivity {
    /**
     * Reuses the activity_steam_oven layout, so every id looked up in findViews must exist there.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_steam_oven;
    }

    /**
     * Stores deviceInfo under the key "deviceInfo". Any reader has to use that same key.
     */
    public static Intent initIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, DishWashingMachineActivity.class);
        intent.putExtra("deviceInfo", deviceInfo);
        return intent;
    }

    private TextView tabOption1Tv;
    private TextView tabOption2Tv;

    private ImageView pointIv;
    private TextView startTv;
    private LinearLayout bottomBtnLL;
    private View bottomDividerView;
    /**
     * The seek bar range is 0 to ORDER_MAX_TIME. Because the minimum is 0, progress and orderValue
     * are equal. The "30min" label in onBottomBtnMiddleClick is hard-coded and must change along
     * with ORDER_MAX_TIME.
     */
    private static final int ORDER_MIN_TIME = 0;
    private static final int ORDER_MAX_TIME = 30;

    /**
     * 模式参数，取值1-3
     */
    private int modeValue = 1;

    /**
     * Starts at 0, which selects the running message in setMsg instead of the delay message.
     */
    private int orderValue;

    /**
     * At most one of these three flags is true, because each bottom-button handler clears the
     * other two.
     */
    private boolean isModeSetting;
    private boolean isOrderSetting;
    private boolean isConsumableSetting;

    @Override
    protected void initView() {
        // The later steps use inherited view fields and the ones filled by this class's findViews.
        super.initView();
        initTitleBar(R.color.white_ffffff, R.mipmap.icon_back_white);
        titleTv.setText(R.string.smart_dish_washing_machine);
        parentCl.setBackgroundResource(R.mipmap.bg_dish_washing_machine);

        pointIv.setVisibility(View.VISIBLE);
        deviceIconIv.setImageResource(R.mipmap.icon_dish_washing_machine_logo);

        initBottomBtn();
        bottomBtnLL.setDividerDrawable(getDrawable(R.drawable.divider_blue_7ee0fc));
        bottomDividerView.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_7EE0FC));

        setIconVerticalBias(0.227f);
        setStatusTvVerticalBias(0.275f);

        initSelectedItem();
        // Shows the status text for the starting modeValue of 1.
        setUIByMode();

        setProgressSbDrawable(R.drawable.bg_progress_drawable_white_progress,
                R.mipmap.bg_dish_washing_machine_progress);
        // Progress then runs from 0 to 30 and maps one-to-one onto orderValue.
        progressSb.setMax(ORDER_MAX_TIME);

        initTabOptions();
        // Called last, so the message matches the starting orderValue of 0.
        setMsg();
    }

    @Override
    protected void onSbProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onSbProgressChanged(seekBar, progress, fromUser);
        // Each change copies the progress into orderValue and refreshes the message. For example,
        // progress 15 formats the delay string with 15.
        orderValue = progress;
        setMsg();
    }

    private void setMsg(){
        if (orderValue == 0) {
            msgTv.setText(getString(R.string.smart_dish_washing_running));
        } else {
            // The delay string must take exactly one integer argument, which is formatted with
            // Locale.CHINA.
            msgTv.setText(String.format(Locale.CHINA,
                    getString(R.string.smart_dish_washing_delay), orderValue));
        }
    }

    private void initTabOptions() {
        tabOption1Tv.setText(getString(R.string.smart_dish_washing_salt));
        tabOption1Tv.setBackgroundColor(Color.TRANSPARENT);
        tabOption2Tv.setText(getString(R.string.smart_dish_washing_brightener));
        tabOption2Tv.setBackgroundColor(Color.TRANSPARENT);
        tabOptionsLL.setBackgroundResource(R.mipmap.bg_tab_options_2_right);

        // Cloning copies the current constraints of parentCl, so only the right-edge connection of
        // tabOptionsLL changes when the set is applied. That pins the strip to the parent's right
        // side, next to its right-pointing background.
        ConstraintSet tabOptionsConstraintSet = new ConstraintSet();
        tabOptionsConstraintSet.clone(parentCl);
        tabOptionsConstraintSet.connect(tabOptionsLL.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        tabOptionsConstraintSet.applyTo(parentCl);
    }

    private void initBottomBtn() {

        bottomBtnLeft1Tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_dish_washing_machine_mode, 0, 0);
        bottomBtnLeft1Tv.setText(R.string.mode);
        bottomBtnLeft1Tv.setTextColor(ContextCompat.getColor(this, R.color.blue_7EE0FC));

        bottomBtnMiddleTv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_dish_washing_machine_order, 0, 0);
        bottomBtnMiddleTv.setText(R.string.order);
        bottomBtnMiddleTv.setTextColor(ContextCompat.getColor(this, R.color.blue_7EE0FC));

        bottomBtnRight1Tv.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_dish_washing_machine_consumable, 0, 0);
        bottomBtnRight1Tv.setText(R.string.consumable);
        bottomBtnRight1Tv.setTextColor(ContextCompat.getColor(this, R.color.blue_7EE0FC));

        startTv.setBackgroundResource(R.drawable.bg_dish_washing_machine_start);
        startTv.setTextColor(ContextCompat.getColor(this, R.color.blue_5BD4F3));
    }


    private void initSelectedItem() {
        selectorTv1.setText(getString(R.string.smart_dish_washing_mode1));
        selectorTv2.setText(getString(R.string.smart_dish_washing_mode2));
        selectorTv3.setText(getString(R.string.smart_dish_washing_mode3));
        setSelectorIndicatorWidth();
    }

    private void setUIByMode() {
        // A modeValue outside 1 to 3 leaves the status text unchanged.
        switch (modeValue) {
            case 1:
                statusTv.setText(getString(R.string.smart_dish_washing_mode1_state));
                break;
            case 2:
                statusTv.setText(getString(R.string.smart_dish_washing_mode2_state));
                break;
            case 3:
                statusTv.setText(getString(R.string.smart_dish_washing_mode3_state));
                break;
            default:
                break;
        }
    }

    private void setBottomBtnSelected(){
        // The active button gets a light-blue background and the others white, following the three
        // flags.
        bottomBtnLeft1Tv.setBackgroundColor(isModeSetting ?
                ContextCompat.getColor(this, R.color.blue_ECF8FC) :
                ContextCompat.getColor(this, R.color.white_ffffff));
        bottomBtnMiddleTv.setBackgroundColor(isOrderSetting ?
                ContextCompat.getColor(this, R.color.blue_ECF8FC) :
                ContextCompat.getColor(this, R.color.white_ffffff));
        bottomBtnRight1Tv.setBackgroundColor(isConsumableSetting ?
                ContextCompat.getColor(this, R.color.blue_ECF8FC) :
                ContextCompat.getColor(this, R.color.white_ffffff));
    }

    @Override
    protected void onBottomBtnMiddleClick() {
        super.onBottomBtnMiddleClick();
        isModeSetting = false;
        isOrderSetting =!isOrderSetting;
        isConsumableSetting = false;
        setBottomBtnSelected();
        // The panel is set up only when it opens. Closing it just hides optionsFl.
        if (isOrderSetting) {
            progressCl.setVisibility(View.VISIBLE);
            selectorCl.setVisibility(View.INVISIBLE);
            optionsFl.setBackgroundResource(R.mipmap.bg_panel_light_option_middle);
            optionsFl.setPadding(DensityUtil.dip2px(this, 16), 0,
                    DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 7));
            setProgressSbMarginRight(40);
            setProgressSbMarginLeft(6);
            progressLeftTextTv.setText(getString(R.string.smart_dish_washing_time));
            progressRightTextTv.setText("30min");
            // Restores the last chosen delay. For example, with orderValue 12 the thumb returns to
            // 12 when the panel reopens.
            progressSb.setProgress(orderValue - ORDER_MIN_TIME);
        }
        // The tab-options strip is always hidden when the order button is clicked, so it never
        // shows alongside the options panel.
        tabOptionsLL.setVisibility(View.INVISIBLE);
        optionsFl.setVisibility(isOrderSetting ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onBottomBtnRight1Click() {
        super.onBottomBtnRight1Click();
        isModeSetting = false;
        isOrderSetting = false;
        isConsumableSetting = !isConsumableSetting;
        setBottomBtnSelected();
        // Toggles only the tab-options strip and always hides the options panel.
        tabOptionsLL.setVisibility(isConsumableSetting ?
                View.VISIBLE : View.INVISIBLE);
        optionsFl.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onBottomBtnLeft1Click() {
        super.onBottomBtnLeft1Click();
        isModeSetting = !isModeSetting;
        isOrderSetting = false;
        isConsumableSetting = false;
        setBottomBtnSelected();
        // Opening the mode panel swaps the seek bar area for the selector and sets the left-side
        // panel background.
        if (isModeSetting) {
            progressCl.setVisibility(View.INVISIBLE);
            selectorCl.setVisibility(View.VISIBLE);
            optionsFl.setBackgroundResource(R.mipmap.bg_panel_light_option_left_1);
        }
        tabOptionsLL.setVisibility(View.INVISIBLE);
        optionsFl.setVisibility(isModeSetting ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onSelector1Click() {
        super.onSelector1Click();
        // Sets modeValue before setUIByMode, which reads it to choose the status text.
        modeValue = 1;
        onSelectorChange(1);
        setUIByMode();
    }

    @Override
    protected void onSelector2Click() {
        super.onSelector2Click();
        modeValue = 2;
        onSelectorChange(2);
        setUIByMode();
    }

    @Override
    protected void onSelector3Click() {
        super.onSelector3Click();
        modeValue = 3;
        onSelectorChange(3);
        setUIByMode();
    }

    @Override
    protected void findViews() {
        super.findViews();
        tabOption1Tv = findViewById(R.id.tv_tab_options_1);
        tabOption2Tv = findViewById(R.id.tv_tab_options_2);
        pointIv = findViewById(R.id.iv_point);
        startTv = findViewById(R.id.tv_start);
        bottomBtnLL = findViewById(R.id.ll_bottom_btn);
        bottomDividerView = findViewById(R.id.view_bottom_divider);
    }

    @Override
    protected void setOnClickListener() {
        // Adds startTv to the click listeners registered by the base class.
        super.setOnClickListener();
        startTv.setOnClickListener(this);
    }


}
