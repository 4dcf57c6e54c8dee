/*
 * Lists the user's devices and hands the chosen one on according to the operation type read from
 * the intent. initData queries the devices, then rebuilds the list from DeviceController's stored
 * devices, skipping those whose product has isSelf "1". Timing and linkage callers get the device
 * back as a result, while manual mode opens the action screen for it.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.adapter.SceneTimingDeviceAdapter;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.entity.BaseListRespone;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择设备界面，根据Type返回所选设备或进入动作选择
 */
public class SceneTimingDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys and operation types; KEY_TYPE carries one of the OP_ values.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_DATA = "key_data";
    public static final String KEY_ID = "key_id";
    public static final String OP_TIMING = "op_timing";
    public static final String OP_LINKAGE = "op_linkage";
    public static final String OP_MANUAL = "op_manual";
    private String optype;
    /**
     * Id passed in by the caller and echoed back with the result; it is -1 when none was given.
     */
    private int linkageId;
    private ListView listview_device;

    private SceneTimingDeviceAdapter mAdapter;
    private List<SmcDeviceInfo> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_timing_device);
        optype = getIntent().getStringExtra(KEY_TYPE);
        linkageId = getIntent().getIntExtra(KEY_ID, -1);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.scene_timing_device));
        listview_device = findViewById(R.id.listview_device);
        mAdapter = new SceneTimingDeviceAdapter(this, data);
        listview_device.setAdapter(mAdapter);
        listview_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Timing and linkage return the device under "data" with the echoed id, then
                // close. An unknown or missing type does nothing on click.
                if (OP_TIMING.equals(optype) || OP_LINKAGE.equals(optype)) {
                    Intent intent = new Intent();
                    intent.putExtra("data", data.get(position));
                    intent.putExtra(KEY_ID, linkageId);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (OP_MANUAL.equals(optype)) {
                    Intent intent = new Intent();
                    intent.setClass(SceneTimingDeviceActivity.this, SceneTimingActionActivity.class);
                    intent.putExtra("key_data", data.get(position));
                    intent.putExtra(KEY_TYPE, OP_MANUAL);
                    // Manual mode starts the action screen without finishing, so going back
                    // returns to this list.
                    startActivity(intent);
                }
            }
        });
    }

    private void initData() {
        // Requests devices with arguments 0 and 50. Failure is only logged, which leaves the list
        // empty.
        DeviceController.getInstance().queryDeviceAll(0, 50, new NetClient.EntityCallBack<BaseListRespone<SmcUserDevice>>() {
            @Override
            public void onFailure(int errCode) {
                LogUtil.w("queryDeviceAll onFailure" + errCode);
            }

            @Override
            public void onResponse(BaseListRespone<SmcUserDevice> baseWrapper) {
                // Runs on the UI thread because it changes the adapter's list and refreshes its
                // views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is rebuilt from DeviceController's stored devices rather than
                        // from baseWrapper, and it is cleared first so repeated responses do not
                        // duplicate entries.
                        List<SmcUserDevice> allDevices = DeviceController.getInstance().getAllDevice();
                        data.clear();
                        for (SmcUserDevice device : allDevices) {
                            if ("1".equals(device.getDeviceVO().getProductVO().getIsSelf())) {
                                continue;
                            }
                            data.add(device.getDeviceVO());
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

}
