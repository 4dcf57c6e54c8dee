/*
 * Base class for the lock screens that fixes their setup order. onCreate sets the layout from
 * getContentViewId, then calls findViews, initView and initData, so subclasses override these
 * hooks and call super first. That way the shared header views (title, back area, right icon) are
 * found and wired before subclass code runs. Header views may be absent from a layout, so every
 * use is null-checked.
 */
package com.obririx.blelock.page.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.mqtt.AliMqttMsg;
import com.smc.cloud.R;

/**
 * 蓝牙门锁基类Activity
 *
 */
public abstract class BaseBLELockActivity extends BaseActivity {
    /**
     * 标题
     **/
    protected TextView titleTv;

    /**
     * 左按钮 FrameLayout
     **/
    protected FrameLayout leftBtnFL;

    /**
     * 左按钮 ImageView
     **/
    protected ImageView leftBtnIv;

    /**
     * 右按钮 ImageView
     **/
    protected ImageView rightBtnIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before findViews, or every findViewById lookup would return
        // null.
        setContentView(getContentViewId());
        findViews();
        initView();
        initData();
    }

    protected abstract int getContentViewId();

    protected void findViews() {
        titleTv = findViewById(R.id.tv_title);
        leftBtnFL = findViewById(R.id.fl_back);
        leftBtnIv = findViewById(R.id.iv_back);
        rightBtnIv = findViewById(R.id.iv_actionbar_right);
    }

    /**
     * 初始化 View
     */
    protected void initView() {
        // Views a layout lacks stay null and get no listener; the back area calls the overridable
        // onLeftClick.
        if (null != leftBtnFL) {
            leftBtnFL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLeftClick();
                }
            });
        }
        if (null != rightBtnIv) {
            rightBtnIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRightClick();
                }
            });
        }
    }

    /**
     * 初始化 Data
     */
    protected void initData() {
    }

    /**
     * 设置标题文字
     *
     * @param content 标题文字
     */
    protected void setTitleText(String content) {
        if (null != titleTv) {
            titleTv.setText(content);
        }
    }

    /**
     * 左按钮点击事件仅关闭当前 Activity
     */
    protected void onLeftClick() {
        finish();
    }

    /**
     * 右按钮点击事件
     */
    protected void onRightClick() {
    }

    /**
     * Opens the given activity with a bare intent and no extras.
     */
    protected void startActivity(Class classes) {
        startActivity(new Intent(this, classes));
    }

    /**
     * Door-open requests delivered through MQTT are ignored on these screens.
     */
    @Override
    public void onOpenDoorReq(AliMqttMsg aliMqttMsg) {

    }
}
