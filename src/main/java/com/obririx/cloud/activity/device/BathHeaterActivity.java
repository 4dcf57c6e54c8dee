/*
 * Runs a bath-heater control screen whose effects stay inside the UI. onCreate inflates the
 * layout, and initView wires the views, click listeners, title bar, lightness seek bar and a
 * four-mode tab strip, then marks the first gear chosen. Selecting a tab restyles the whole screen
 * for that mode. It looks some images up by a resource name built from modeNames and others from
 * fixed arrays indexed by tab position, then resets the gear to the first and the lightness to 0.
 * Two independent boolean flags open and close the lightness panel and the gear panel.
 */
package com.obririx.cloud.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.model.DeviceInfo;
import com.obririx.cloud.utils.DensityUtil;
import com.obririx.cloud.utils.DeviceTools;
import com.obririx.cloud.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 浴霸
 */
public class BathHeaterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Localized tab labels, filled once in initTabLayout. Their order must match modeNames and the
     * four arrays in setUIChangeByTabChange, because the selected tab position indexes all of
     * them.
     */
    private ArrayList<String> modeList = new ArrayList<>();

    private TextView titleTv;
    private ImageView backIv;
    private ConstraintLayout parentCl;
    private ImageView bathHeaterIconIv;
    private TabLayout bathHeaterTabLayout;
    private ImageView toggleIv;
    private ImageView lightnessIv;
    private ImageView tabPositionIv;
    private TextView tabPositionFirstTv;
    private TextView tabPositionSecondTv;
    private TextView tabPositionThirdTv;
    private Group tabPositionGroup;
    private SeekBar lightnessSb;
    private TextView lightnessProgressTv;
    private Group lightnessGroup;

    /**
     * 标记档位设置是否显示
     */
    private boolean isTabPositionChoiceShow = false;
    /**
     * 标记亮度设置是否显示
     */
    private boolean isLightnessSettingShow = false;
    /**
     * Middle part of the resource names built in setUIChangeByTabChange. For example, position 1
     * gives "dry", so the background is looked up as mipmap bg_bath_heater_dry. A missing resource
     * makes getIdentifier return 0.
     */
    private String[] modeNames = new String[]{"warm_wind", "dry", "change_air", "blowing"};

    /**
     * The deviceInfo argument is ignored, so the started activity gets an Intent with no extras.
     */
    public static Intent initIntent(Context context, DeviceInfo deviceInfo) {
        //DeviceInfo目前不需要用到
        return new Intent(context, BathHeaterActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bath_heater);
        initView();
    }

    /**
     * findViews must run first, because every later step uses the fields it fills.
     * setTabPositionChoice(1) makes the first gear look chosen from the start.
     */
    private void initView() {
        DeviceTools.setLightStatusBar(this, false);
        findViews();
        setOnClickListener();
        initTitleBar();
        initLightnessSeekBar();
        // Tabs are added before the tab listener exists, so the first tab's automatic selection
        // fires no callback. As a result, setUIChangeByTabChange does not run at start and the
        // starting look comes from the layout.
        initTabLayout();
        setTabPositionChoice(1);
    }

    private void initTitleBar() {
        titleTv.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        titleTv.setText(R.string.smart_bath_heater);
        backIv.setImageResource(R.mipmap.icon_back_white);
    }

    private void initLightnessSeekBar() {
        // Mirrors every progress change into lightnessProgressTv, whether it comes from a drag or
        // from setProgress, because fromUser is not checked.
        lightnessSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lightnessProgressTv.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initTabLayout() {
        // The label order here must match the order of modeNames.
        modeList.addAll(Arrays.asList(getString(R.string.warm_wind), getString(R.string.dry),
                getString(R.string.change_air), getString(R.string.blowing)));

        // Each tab gets a custom TextView from getTabView, so setTabViewSelected can resize its
        // text later.
        for (int i = 0; i < modeList.size(); i++) {
            TabLayout.Tab tab = bathHeaterTabLayout.newTab();
            tab.setCustomView(getTabView(i));
            bathHeaterTabLayout.addTab(tab);
        }
        bathHeaterTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabViewSelected(tab, true);
                // The selected position drives setUIChangeByTabChange, which accepts only 0 to 3.
                // That matches the four tabs added above.
                setUIChangeByTabChange(bathHeaterTabLayout.getSelectedTabPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Shrinks the previously selected tab back to 18sp, so only one label is large at
                // a time.
                setTabViewSelected(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Passes 60dp and 9dp, converted to pixels for the current screen density.
        ViewUtil.setTabWidth(bathHeaterTabLayout, DensityUtil.dip2px(this, 60),
                DensityUtil.dip2px(this, 9));
    }

    /**
     * 获取tab文字的view
     *
     * @param position 所在位置 位置为0时文字比其他的更大
     * @return tab文字的view
     */
    private View getTabView(int position) {
        TextView textView = new TextView(this);
        textView.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        textView.setText(modeList.get(position));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(6, 0, 6, 6);
        // Position 0 starts at 24sp because the first tab is selected automatically without a
        // callback, so this matches the size setTabViewSelected gives a selected tab.
        if (position == 0) {
            textView.setTextSize(24);
        } else {
            textView.setTextSize(18);
        }
        return textView;
    }

    /**
     * 根据tab是否被选中来设置文字大小
     *
     * @param tab      tab
     * @param selected 是否被选中
     */
    private void setTabViewSelected(TabLayout.Tab tab, boolean selected) {
        View customView = tab.getCustomView();
        // Tabs whose custom view is not a TextView, or is null, are left unchanged.
        if (customView instanceof TextView) {
            ((TextView) customView).setTextSize(selected ? 24 : 18);
        }
    }

    /**
     * 根据tab选中修改UI
     *
     * @param position 选中的tab位置
     */
    private void setUIChangeByTabChange(int position) {
        // Any position outside 0 to 3 throws ArrayIndexOutOfBoundsException here.
        String modeName = modeNames[position];
        // The four name-based lookups share one pattern. For position 2, the names are
        // bg_bath_heater_change_air, icon_bath_heater_change_air,
        // icon_bath_heater_change_air_lightness, and so on.
        parentCl.setBackgroundResource(getResources().getIdentifier(String.format("bg_bath_heater_%s", modeName), "mipmap", getPackageName()));
        //左侧设置UI
        bathHeaterIconIv.setImageResource(getResources().getIdentifier(String.format("icon_bath_heater_%s", modeName), "mipmap", getPackageName()));
        lightnessIv.setImageResource(getResources().getIdentifier(String.format("icon_bath_heater_%s_lightness", modeName), "mipmap", getPackageName()));
        tabPositionIv.setImageResource(getResources().getIdentifier(String.format("icon_bath_heater_%s_tab_position", modeName), "mipmap", getPackageName()));
        toggleIv.setImageResource(getResources().getIdentifier(String.format("icon_bath_heater_%s_toggle", modeName), "mipmap", getPackageName()));

        //右侧设置UI
        int[] drawableResId = new int[]{R.drawable.bg_selector_rounded_pink_gray, R.drawable.bg_selector_rounded_yellow_gray,
                R.drawable.bg_selector_rounded_green_gray, R.drawable.bg_selector_rounded_blue_gray};
        // Every array below is indexed by the same position: 0 warm_wind is pink (orange text), 1
        // dry is yellow, 2 change_air is green and 3 blowing is blue.
        tabPositionFirstTv.setBackgroundResource(drawableResId[position]);
        tabPositionSecondTv.setBackgroundResource(drawableResId[position]);
        tabPositionThirdTv.setBackgroundResource(drawableResId[position]);

        int[] textColorResId = new int[]{R.color.text_color_selector_white_orange, R.color.text_color_selector_white_yellow,
                R.color.text_color_selector_white_green, R.color.text_color_selector_white_blue};
        tabPositionFirstTv.setTextColor(ContextCompat.getColorStateList(this, textColorResId[position]));
        tabPositionSecondTv.setTextColor(ContextCompat.getColorStateList(this, textColorResId[position]));
        tabPositionThirdTv.setTextColor(ContextCompat.getColorStateList(this, textColorResId[position]));
        //默认选中第一档
        tabPositionFirstTv.setSelected(true);
        // The same selection state as setTabPositionChoice(1). The panel flags are left as they
        // are, so an open panel stays open after a mode change.
        tabPositionSecondTv.setSelected(false);
        tabPositionThirdTv.setSelected(false);

        int[] progressResId = new int[]{R.mipmap.bg_progress_pink, R.mipmap.bg_progress_yellow,
                R.mipmap.bg_progress_green, R.mipmap.bg_progress_blue};
        // Activity.getDrawable(int) requires API level 21.
        lightnessSb.setProgressDrawable(getDrawable(progressResId[position]));

        int[] thumbResId = new int[]{R.mipmap.icon_progress_thumb_pink, R.mipmap.icon_progress_thumb_yellow,
                R.mipmap.icon_progress_thumb_green, R.mipmap.icon_progress_thumb_blue};
        lightnessSb.setThumb(getDrawable(thumbResId[position]));
        //SeekBar与进度均恢复默认值
        lightnessSb.setThumbOffset(0);
        int[] textColorIdRes = new int[]{R.color.pink_fdaaa6, R.color.yellow_ffeb7d,
                R.color.green_aaf2dd, R.color.blue_caf3f8};
        lightnessProgressTv.setTextColor(ContextCompat.getColor(this, textColorIdRes[position]));
        // setProgress(0) triggers the listener only if the progress actually changes, so the label
        // is written directly as well to show 0 in every case.
        lightnessSb.setProgress(0);
        lightnessProgressTv.setText(String.valueOf(0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Opening the lightness panel hides the other two round icons. INVISIBLE keeps their
            // layout space, so views constrained to them do not move, while the panel group
            // switches between VISIBLE and GONE.
            case R.id.iv_lightness:
                //设置亮度
                isLightnessSettingShow = !isLightnessSettingShow;
                toggleIv.setVisibility(isLightnessSettingShow ?
                        View.INVISIBLE : View.VISIBLE);
                tabPositionIv.setVisibility(isLightnessSettingShow ?
                        View.INVISIBLE : View.VISIBLE);
                lightnessGroup.setVisibility(isLightnessSettingShow ?
                        View.VISIBLE : View.GONE);
                break;
            // Works like the lightness case with its own flag. The two flags are not tied to each
            // other.
            case R.id.iv_tab_position:
                //设置档位
                isTabPositionChoiceShow = !isTabPositionChoiceShow;
                toggleIv.setVisibility(isTabPositionChoiceShow ?
                        View.INVISIBLE : View.VISIBLE);
                lightnessIv.setVisibility(isTabPositionChoiceShow ?
                        View.INVISIBLE : View.VISIBLE);
                tabPositionGroup.setVisibility(isTabPositionChoiceShow ?
                        View.VISIBLE : View.GONE);
                break;
            // Each gear text view selects its own gear number, from 1 to 3.
            case R.id.tv_tab_position_1:
                setTabPositionChoice(1);
                break;
            case R.id.tv_tab_position_2:
                setTabPositionChoice(2);
                break;
            case R.id.tv_tab_position_3:
                setTabPositionChoice(3);
                break;
            default:
                break;
        }
    }

    /**
     * 设置档位选择
     *
     * @param position 选择了第几档
     */
    private void setTabPositionChoice(int position) {
        // Exactly one gear is selected for 1 to 3. Any other value deselects all three.
        tabPositionFirstTv.setSelected(position == 1);
        tabPositionSecondTv.setSelected(position == 2);
        tabPositionThirdTv.setSelected(position == 3);
    }

    /**
     * Every id must exist in activity_bath_heater. A field left null here fails at its first use
     * in initView.
     */
    private void findViews() {
        titleTv = findViewById(R.id.tv_title);
        backIv = findViewById(R.id.iv_back);
        parentCl = findViewById(R.id.cl_parent);
        bathHeaterIconIv = findViewById(R.id.iv_bath_heater_icon);
        bathHeaterTabLayout = findViewById(R.id.tab_layout);
        toggleIv = findViewById(R.id.iv_toggle);
        lightnessIv = findViewById(R.id.iv_lightness);
        tabPositionIv = findViewById(R.id.iv_tab_position);
        tabPositionFirstTv = findViewById(R.id.tv_tab_position_1);
        tabPositionSecondTv = findViewById(R.id.tv_tab_position_2);
        tabPositionThirdTv = findViewById(R.id.tv_tab_position_3);
        tabPositionGroup = findViewById(R.id.group_tab_position);
        lightnessSb = findViewById(R.id.sb_lightness);
        lightnessProgressTv = findViewById(R.id.tv_lightness_progress);
        lightnessGroup = findViewById(R.id.group_lightness);
    }

    /**
     * toggleIv gets no listener, so tapping it does nothing.
     */
    private void setOnClickListener() {
        lightnessIv.setOnClickListener(this);
        tabPositionIv.setOnClickListener(this);
        tabPositionFirstTv.setOnClickListener(this);
        tabPositionSecondTv.setOnClickListener(this);
        tabPositionThirdTv.setOnClickListener(this);
        backIv.setOnClickListener(this);
    }
}
