/*
 * Base screen for device control pages: it inflates the layout given by getContentViewId, binds a
 * fixed set of views, and sends clicks and user seek-bar changes to empty protected hooks for
 * subclasses to override. onCreate sets the content view and then calls initView, which runs
 * findViews, setOnClickListener and initProgressSb in that order, so every view is bound before
 * any listener is attached. The views are a title bar, a device icon with status text, up to five
 * bottom buttons, a three-tab selector with a sliding indicator, and a seek bar. The remaining
 * protected helpers let subclasses adjust layout parameters, converting dp values through
 * DensityUtil.
 */
package com.obririx.cloud.activity.device;

import android.animation.ValueAnimator;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.mqtt.AliMqttMsg;
import com.obririx.cloud.utils.DensityUtil;
import com.obririx.cloud.utils.DeviceTools;

import java.lang.reflect.Field;

public class BaseDeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab numbers passed to onSelectorChange. Any other value hides all three check icons, yet the
     * indicator still slides to the third tab.
     */
    protected static final int SELECTOR_FIRST = 1;
    protected static final int SELECTOR_SECOND = 2;
    protected static final int SELECTOR_THIRD = 3;

    protected ConstraintLayout parentCl;
    protected TextView titleTv;
    protected ImageView backIv;

    protected ImageView deviceIconIv;
    protected TextView statusTv;
    protected TextView msgTv;

    protected TextView bottomBtnLeft1Tv, bottomBtnLeft2Tv, bottomBtnRight1Tv, bottomBtnRight2Tv, bottomBtnMiddleTv;
    protected ConstraintLayout bottomBtnCl;
    protected FrameLayout optionsFl;
    protected FrameLayout selectorFl1, selectorFl2, selectorFl3;
    protected ImageView selectorIv1, selectorIv2, selectorIv3;
    protected TextView selectorTv1, selectorTv2, selectorTv3;
    protected ImageView selectorIndicatorIv;
    protected ConstraintLayout selectorCl;

    protected TextView progressLeftTextTv;
    protected TextView progressRightTextTv;
    protected ImageView progressBgIv;
    protected SeekBar progressSb;
    protected ConstraintLayout progressCl;

    protected LinearLayout tabOptionsLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initView, because findViews looks ids up in the inflated
        // layout.
        setContentView(getContentViewId());
        initView();
    }

    /**
     * Subclasses that override this should call super first, or the view fields stay null and no
     * clicks are routed.
     */
    protected void initView(){
        DeviceTools.setLightStatusBar(this, false);

        findViews();
        setOnClickListener();

        initProgressSb();
    }

    protected int getContentViewId(){
        return R.layout.activity_base_device;
    }

    /**
     * titleColorResId is a color resource resolved through ContextCompat; backIconResId is a
     * drawable resource.
     */
    protected void initTitleBar(int titleColorResId, int backIconResId){
        titleTv.setTextColor(ContextCompat.getColor(this, titleColorResId));
        backIv.setImageResource(backIconResId);
    }

    /**
     * Left 1 and Right 1 are never touched. A count of 3 shows the middle button instead of the
     * second left and right ones, 4 does the reverse, and any other count changes nothing.
     */
    protected void setBottomBtnCount(int count){
        if (count == 3){
            bottomBtnLeft2Tv.setVisibility(View.GONE);
            bottomBtnRight2Tv.setVisibility(View.GONE);
            bottomBtnMiddleTv.setVisibility(View.VISIBLE);
        }else if (count == 4){
            bottomBtnLeft2Tv.setVisibility(View.VISIBLE);
            bottomBtnRight2Tv.setVisibility(View.VISIBLE);
            bottomBtnMiddleTv.setVisibility(View.GONE);
        }
    }

    /**
     * Subclass layouts may leave out the seek bar, so a missing one is skipped.
     */
    private void initProgressSb(){
        if (progressSb == null)
            return;
        progressSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code (fromUser false) is dropped here, so a subclass can
                // update the bar from device state without re-triggering its own change handler.
                if (!fromUser){
                    return;
                }
                onSbProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Hook reached only for user drags, so fromUser is always true here.
     */
    protected void onSbProgressChanged(SeekBar seekBar, int progress, boolean fromUser){

    }

    /**
     * verticalBias places the view between its vertical constraints, with 0 at the top, 1 at the
     * bottom and 0.5 centred. The cast requires the icon's parent to be a ConstraintLayout.
     */
    protected void setIconVerticalBias(float bias){
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) deviceIconIv.getLayoutParams();
        lp.verticalBias = bias;
        deviceIconIv.setLayoutParams(lp);
    }

    protected void setStatusTvVerticalBias(float bias){
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) statusTv.getLayoutParams();
        lp.verticalBias = bias;
        statusTv.setLayoutParams(lp);
    }

    /**
     * The margin is applied to the image behind the seek bar, which the bar's constraints
     * presumably follow; the bar's own params are not changed.
     */
    protected void setProgressSbMarginRight(int dp){
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) progressBgIv.getLayoutParams();
        lp.rightMargin = DensityUtil.dip2px(this, dp);
        progressBgIv.setLayoutParams(lp);
    }

    protected void setProgressSbMarginLeft(int dp){
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) progressBgIv.getLayoutParams();
        lp.leftMargin = DensityUtil.dip2px(this, dp);
        progressBgIv.setLayoutParams(lp);
    }

    /**
     * The drawable resource must be a LayerDrawable, or the cast throws. On API 23 and above,
     * layer 0 is set to 6 dp high. Below that, a minimum height is set and a private mMaxHeight
     * field is written by reflection, found three superclasses up from the bar's runtime class.
     * Any exception there is printed and ignored, and the drawable is still applied.
     */
    protected void setProgressSbDrawable(int progressDrawableResId, int bgResId){
        LayerDrawable progressDrawable = (LayerDrawable) getDrawable(progressDrawableResId);
        if (Build.VERSION.SDK_INT >= 23){
            progressDrawable.setLayerHeight(0, DensityUtil.dip2px(this, 6.0F));
        } else {
            progressSb.setMinimumHeight(DensityUtil.dip2px(this, 6.0F));
            try {
                // pre-M: set ProgressBar's private max height via reflection
                Field mMaxHeight = progressSb.getClass().getSuperclass().getSuperclass().getSuperclass().getDeclaredField("mMaxHeight");
                mMaxHeight.setAccessible(true);
                mMaxHeight.set(progressSb, DensityUtil.dip2px(this, 6.0F));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressSb.setProgressDrawable(progressDrawable);
        progressBgIv.setBackgroundResource(bgResId);
    }

    /**
     * All four values are in dp and are converted to pixels before being applied as padding.
     */
    protected void setBottomBtnPadding(int left, int top, int right, int bottom){
        bottomBtnCl.setPadding(
                DensityUtil.dip2px(this, left), DensityUtil.dip2px(this, top),
                DensityUtil.dip2px(this, right), DensityUtil.dip2px(this, bottom)
        );
    }

    /**
     * Width and screen position are zero until layout has run, so the work waits for the first
     * global layout and removes the listener at once to run only a single time. The indicator
     * takes the first tab's text width, and its x is the screen x minus the options frame and
     * selector container lefts. For example, a tab at screen x 120 with lefts of 16 and 24 puts
     * the indicator at 80.
     */
    protected void setSelectorIndicatorWidth(){
        selectorTv1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                selectorTv1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int[] location = new int[2];
                selectorTv1.getLocationOnScreen(location);
                ViewGroup.LayoutParams layoutParams = selectorIndicatorIv.getLayoutParams();
                layoutParams.width = selectorTv1.getWidth();
                selectorIndicatorIv.setLayoutParams(layoutParams);
                selectorIndicatorIv.setX(location[0] - optionsFl.getLeft() - selectorCl.getLeft());
            }
        });
    }

    protected void setOptionFlMarginBottom(int dp){
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) optionsFl.getLayoutParams();
        lp.bottomMargin = DensityUtil.dip2px(this, dp);
        optionsFl.setLayoutParams(lp);
    }

    protected void onSelector1Click(){}
    protected void onSelector2Click(){}
    protected void onSelector3Click(){}

    /**
     * INVISIBLE, not GONE, keeps each hidden check icon's space, so tab positions do not shift
     * before they are measured below.
     */
    protected void onSelectorChange(int selector){
        selectorIv1.setVisibility(selector == SELECTOR_FIRST ? View.VISIBLE : View.INVISIBLE);
        selectorIv2.setVisibility(selector == SELECTOR_SECOND ? View.VISIBLE : View.INVISIBLE);
        selectorIv3.setVisibility(selector == SELECTOR_THIRD ? View.VISIBLE : View.INVISIBLE);

        int[] location = new int[2];
        if (selector == SELECTOR_FIRST)
            selectorTv1.getLocationOnScreen(location);
        else if (selector == SELECTOR_SECOND)
            selectorTv2.getLocationOnScreen(location);
        else
            selectorTv3.getLocationOnScreen(location);

        // The indicator's local x is converted to screen coordinates by adding both container
        // lefts, then animated to the target tab's screen x, and converted back on each frame.
        // With lefts of 16 and 24, an indicator at 80 starts at 120; a target at 300 moves it to
        // 260. The width is not changed.
        ValueAnimator va = ValueAnimator.ofFloat(selectorIndicatorIv.getX() + optionsFl.getLeft() + selectorCl.getLeft(), location[0]);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                selectorIndicatorIv.setX((float) animation.getAnimatedValue() - optionsFl.getLeft() - selectorCl.getLeft());
            }
        });
        va.start();
    }

    protected void onBottomBtnLeft1Click(){}
    protected void onBottomBtnLeft2Click(){}
    protected void onBottomBtnRight1Click(){}
    protected void onBottomBtnRight2Click(){}
    protected void onBottomBtnMiddleClick(){}

    /**
     * findViewById returns null for ids a subclass layout lacks. setOnClickListener and
     * initProgressSb check most of these, but iv_back is used without a check, so every layout
     * needs it.
     */
    protected void findViews() {
        titleTv = findViewById(R.id.tv_title);
        backIv = findViewById(R.id.iv_back);
        parentCl = findViewById(R.id.cl_parent);

        deviceIconIv = findViewById(R.id.iv_device_icon);
        statusTv = findViewById(R.id.tv_status);
        msgTv = findViewById(R.id.tv_msg);

        bottomBtnLeft1Tv = findViewById(R.id.tv_bottom_btn_left_1);
        bottomBtnLeft2Tv = findViewById(R.id.tv_bottom_btn_left_2);
        bottomBtnRight1Tv = findViewById(R.id.tv_bottom_btn_right_1);
        bottomBtnRight2Tv = findViewById(R.id.tv_bottom_btn_right_2);
        bottomBtnMiddleTv = findViewById(R.id.tv_bottom_btn_middle);
        bottomBtnCl = findViewById(R.id.cl_bottom_btn);

        optionsFl = findViewById(R.id.fl_options);
        selectorFl1 = findViewById(R.id.fl_selector_1);
        selectorIv1 = findViewById(R.id.iv_selector_1);
        selectorTv1 = findViewById(R.id.tv_selector_1);
        selectorFl2 = findViewById(R.id.fl_selector_2);
        selectorIv2 = findViewById(R.id.iv_selector_2);
        selectorTv2 = findViewById(R.id.tv_selector_2);
        selectorFl3 = findViewById(R.id.fl_selector_3);
        selectorIv3 = findViewById(R.id.iv_selector_3);
        selectorTv3 = findViewById(R.id.tv_selector_3);
        selectorIndicatorIv = findViewById(R.id.iv_selector_indicator);
        selectorCl = findViewById(R.id.cl_selector);

        progressLeftTextTv = findViewById(R.id.tv_progress_left_text);
        progressRightTextTv = findViewById(R.id.tv_progress_right_text);
        progressBgIv = findViewById(R.id.iv_seek_bar_bg);
        progressSb = findViewById(R.id.sb_progress);
        progressCl = findViewById(R.id.cl_progress);

        tabOptionsLL = findViewById(R.id.ll_tab_options);
    }

    /**
     * Only views present in the layout get the listener, so hooks for absent buttons or tabs are
     * simply never called.
     */
    protected void setOnClickListener() {
        backIv.setOnClickListener(this);
        if (bottomBtnLeft1Tv != null)
            bottomBtnLeft1Tv.setOnClickListener(this);
        if (bottomBtnLeft2Tv != null)
            bottomBtnLeft2Tv.setOnClickListener(this);
        if (bottomBtnRight1Tv != null)
            bottomBtnRight1Tv.setOnClickListener(this);
        if (bottomBtnRight2Tv != null)
            bottomBtnRight2Tv.setOnClickListener(this);
        if (bottomBtnMiddleTv != null)
            bottomBtnMiddleTv.setOnClickListener(this);
        if (selectorFl1 != null)
            selectorFl1.setOnClickListener(this);
        if (selectorFl2 != null)
            selectorFl2.setOnClickListener(this);
        if (selectorFl3 != null)
            selectorFl3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tab clicks come from the selector FrameLayouts, not their text views, so the whole tab
        // area is clickable.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_bottom_btn_left_1:
                onBottomBtnLeft1Click();
                break;
            case R.id.tv_bottom_btn_left_2:
                onBottomBtnLeft2Click();
                break;
            case R.id.tv_bottom_btn_right_1:
                onBottomBtnRight1Click();
                break;
            case R.id.tv_bottom_btn_right_2:
                onBottomBtnRight2Click();
                break;
            case R.id.tv_bottom_btn_middle:
                onBottomBtnMiddleClick();
                break;
            case R.id.fl_selector_1:
                onSelector1Click();
                break;
            case R.id.fl_selector_2:
                onSelector2Click();
                break;
            case R.id.fl_selector_3:
                onSelector3Click();
                break;
        }
    }

    /**
     * Overrides a parent callback with an empty body, so device screens ignore this message unless
     * a subclass overrides it.
     */
    @Override
    public void onOpenDoorReq(AliMqttMsg msg) {

    }
}
