/*
 * Lists the devices the user may share and opens the recipient screen for the selected one.
 * initData asks DeviceController for devices with offset 0 and count 50. When the response
 * arrives, it rebuilds the list on the UI thread from DeviceController.getAllDevice, skipping
 * devices of type "nxp" and those whose getIsAdmin() is 0. Rows toggle as a single selection. The
 * next-step button passes the selected SmcDeviceInfo to ShareDeviceChoseUserActivity under its
 * KEY_DEVICE extra.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.adapter.ShareDeviceChoseDeviceAdapter;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.entity.BaseListRespone;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.github.library.listener.OnRecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ShareDeviceCreateActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv_device_list;
    private ArrayList<SmcDeviceInfo> data = new ArrayList<>();//分享的设备数据
    private ShareDeviceChoseDeviceAdapter madapter;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_share_device);
        initView();
        initData();
    }

    private void initView() {
        TextView tvMidlle = findViewById(R.id.tv_title);
        tvMidlle.setText(getString(R.string.share_create_chose_device));

        findViewById(R.id.iv_back).setOnClickListener(this);

        rv_device_list = findViewById(R.id.rv_device_list);
        rv_device_list.setLayoutManager(new LinearLayoutManager(this));
        madapter = new ShareDeviceChoseDeviceAdapter(this, data);
        madapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override public void onItemClick(View v, int position) {
                // Only one device stays selected: the tapped row flips its state and the rest are
                // cleared, so tapping a selected row leaves nothing selected.
                for (int i = 0; i < data.size(); i++) {
                    if (i == position) {
                        data.get(position).setSelected(!data.get(position).isSelected());
                    } else {
                        data.get(i).setSelected(false);
                    }
                }
                madapter.notifyDataSetChanged();
            }
        });
        rv_device_list.setAdapter(madapter);

        findViewById(R.id.btn_next_step).setOnClickListener(this);
    }

    private void initData() {
        DeviceController.getInstance().queryDeviceAll(0, 50, new NetClient.EntityCallBack<BaseListRespone<SmcUserDevice>>() {
            // A failure is only logged, so the list keeps whatever it held before and stays empty
            // on first load.
            @Override public void onFailure(int status) {
                LogUtil.w("queryDeviceAll onFailure" + status);
            }

            @Override public void onResponse(BaseListRespone<SmcUserDevice> respone) {
                // The data list and notifyDataSetChanged are posted with runOnUiThread because a
                // RecyclerView adapter must be updated on the main thread.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // The response argument is not read; the rows come from
                        // DeviceController.getAllDevice.
                        List<SmcUserDevice> deviceList = DeviceController.getInstance().getAllDevice();
                        // Clearing before refilling means a repeated response rebuilds the list
                        // instead of duplicating rows.
                        data.clear();
                        for (SmcUserDevice device : deviceList) {
                            if ("nxp".equals(device.getDeviceVO().getDeviceType())){
                                continue;
                            }
                            if (device.getIsAdmin() == 0){
                                continue;
                            }
                            data.add(device.getDeviceVO());
                        }
                        madapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Returns the first selected device, or null when none is selected; the click handler shows a
     * dialog for null.
     */
    private SmcDeviceInfo getSelectedDevice() {
        for (SmcDeviceInfo device : data) {
            if (device.isSelected()) {
                return device;
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_next_step:
                SmcDeviceInfo select = getSelectedDevice();
                if (select == null) {
                    DialogUtil.showWeuiSingleBtnDialog(ShareDeviceCreateActivity.this, getString(R.string.share_device_no_device_selected), getString(R.string.bind_iknow), new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            DialogUtil.dismissDialog(ShareDeviceCreateActivity.this);
                        }
                    });
                } else {
                    Intent intent = new Intent(ShareDeviceCreateActivity.this, ShareDeviceChoseUserActivity.class);
                    // The recipient screen reads this back with getSerializableExtra and casts it
                    // to SmcDeviceInfo.
                    intent.putExtra(ShareDeviceChoseUserActivity.KEY_DEVICE, select);
                    // This screen stays open under the recipient screen, so back returns to the
                    // device list with its selection unchanged.
                    startActivity(intent);
                }
                break;
        }
    }
}
