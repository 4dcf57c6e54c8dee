/*
 * Shows cloud details of the lock passed under KEY_DATA: product, device name, region, IP address,
 * firmware version and online state. initData closes the screen when no device was passed.
 * Otherwise it shows a loading dialog and queries the device data by product key and name. Success
 * stores the answer and calls refreshView; failure only closes the dialog, leaving the fields as
 * the layout sets them.
 */
package com.obririx.wifilock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.bean.AliDeviceDetail;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.net.NetCallBack;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.smc.cloud.R;

public class WifiLockDeviceDetailActivity extends BaseActivity implements View.OnClickListener {
    public static final String KEY_DATA = "data";
    private TextView tv_title;
    private TextView tv_product;
    private TextView tv_device_name;
    private TextView tv_region;
    private TextView tv_ip;
    private TextView tv_version;
    private TextView tv_status;
    private SmcUserDevice mSmcUserDevice;
    /**
     * Null until the query succeeds; refreshView does nothing while it is null.
     */
    private AliDeviceDetail mAliDeviceDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifilock_activity_device_detail);
        mSmcUserDevice = (SmcUserDevice) getIntent().getSerializableExtra(KEY_DATA);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_product = findViewById(R.id.tv_product);
        tv_device_name = findViewById(R.id.tv_device_name);
        tv_region = findViewById(R.id.tv_region);
        tv_ip = findViewById(R.id.tv_ip);
        tv_version = findViewById(R.id.tv_version);
        tv_status = findViewById(R.id.tv_status);
    }

    private void initData() {
        if (mSmcUserDevice == null) {
            finish();
            return;
        }
        tv_title.setText(getString(R.string.wifilock_device_detail));
        DialogUtil.showLoadingDialog(WifiLockDeviceDetailActivity.this,getString(R.string.please_wait));
        DeviceController.getInstance().smc_queryAliDeviceData(WifiLockDeviceDetailActivity.this, mSmcUserDevice.getDeviceVO().getProductVO().getProductKey(), mSmcUserDevice.getDeviceVO().getDeviceName(), new NetCallBack<AliDeviceDetail>() {
            @Override
            public void onSuccess(AliDeviceDetail aliDeviceDetail) {
                LogUtil.w("getDoorOpenRecord onSuccess");
                DialogUtil.dismissLoadingDialog();
                mAliDeviceDetail = aliDeviceDetail;
                refreshView();
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                LogUtil.w("getDoorOpenRecord onFail");
                DialogUtil.dismissLoadingDialog();
            }
        });
    }

    private void refreshView(){
        if(mAliDeviceDetail==null){
            return;
        }
        tv_product.setText(mAliDeviceDetail.getData().getProductName());
        tv_device_name.setText(mAliDeviceDetail.getData().getDeviceName());
        tv_region.setText(mAliDeviceDetail.getData().getRegion());
        tv_ip.setText(mAliDeviceDetail.getData().getIpAddress());
        tv_version.setText(mAliDeviceDetail.getData().getFirmwareVersion());
        // Only the exact string "ONLINE" shows online; any other status, including null, shows
        // offline.
        tv_status.setText("ONLINE".equals(mAliDeviceDetail.getData().getStatus())? getString(R.string.wifilock_device_detail_online) : getString(R.string.wifilock_device_detail_offline));
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view given this listener.
        if(v.getId()==R.id.iv_back){
            finish();
        }
    }
}
