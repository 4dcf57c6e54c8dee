/*
 * A screen that shows the connected lock's software version and factory serial number. Both values
 * are read once from static fields on BLEUtil when the view is set up. It closes itself when a
 * connection-state event reports a disconnect.
 */
package com.obririx.blelock.page.activity;

import android.widget.TextView;

import com.obririx.blelock.util.BLEUtil;
import com.smc.cloud.R;

import org.simple.eventbus.Subscriber;

public class AboutActivity extends BaseBLELockActivity {

    TextView softwareVersionTv, factorySerialNumberTv;

    @Override
    protected int getContentViewId() {
        return R.layout.blelock_activity_about;
    }

    @Override
    protected void findViews() {
        super.findViews();
        softwareVersionTv = findViewById(R.id.tv_soft_ware_version);
        factorySerialNumberTv = findViewById(R.id.tv_factory_serial_number);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleText(getString(R.string.blelock_about));
        // The values are read once here, so a later change to BLEUtil does not refresh the text
        // while the screen is open.
        softwareVersionTv.setText(BLEUtil.DEVICE_SOFT_VERSION);
        factorySerialNumberTv.setText(BLEUtil.DEVICE_CUSTOMER_SN);

    }

    //监听蓝牙断开连接
    @Subscriber(tag = "EVENT_BUS_TAG_BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean state) {
        // Only false acts here: a true event leaves the screen open.
        if (!state) {
            finish();
        }
    }
}
