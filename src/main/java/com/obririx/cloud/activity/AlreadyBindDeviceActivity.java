/*
 * Screen that lists bound devices in a grid and opens the instruction list for the device the user
 * taps. `initView` decides once, from the size of `deviceInfos` at that moment, whether to show
 * the empty-state tip or the grid with its adapter and item listener. A tap copies the chosen
 * device's id and name into a new `SceneDevice` and passes it to `InstructListActivity`. An event
 * tagged "TAG_EDIT_SENCE" closes this screen.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.adapter.AlreadyBindDeviceAdapter;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.model.DeviceInfo;
import com.obririx.cloud.model.SceneDevice;
import com.obririx.cloud.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class AlreadyBindDeviceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private GridView gridview;
    private View tv_empty_tips;
    private ImageView iv_more;
    private AlreadyBindDeviceAdapter mAdapter;
    /**
     * Backs the adapter, and grid positions index straight into it, so the list and the adapter
     * must stay in the same order.
     */
    private List<DeviceInfo> deviceInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_device);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.scene_title_binded));
        iv_more = findViewById(R.id.iv_more);
        // `INVISIBLE` rather than `GONE`, so the hidden button still takes up its space in the
        // title bar.
        iv_more.setVisibility(View.INVISIBLE);
        tv_empty_tips = findViewById(R.id.tv_empty_tips);
        gridview = findViewById(R.id.gridview);

        // The adapter and click listener are attached only in the non-empty branch. Items added to
        // the list after this point are not shown unless this check runs again.
        if (deviceInfos.size() == 0) {
            tv_empty_tips.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.GONE);
        } else {
            tv_empty_tips.setVisibility(View.GONE);
            gridview.setVisibility(View.VISIBLE);
            mAdapter = new AlreadyBindDeviceAdapter(getLayoutInflater(), deviceInfos);
            gridview.setAdapter(mAdapter);
            gridview.setOnItemClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Called by the event bus for events posted with tag "TAG_EDIT_SENCE"; it only logs the scene
     * id and finishes this screen.
     */
    @Subscriber(tag = "TAG_EDIT_SENCE")
    public void editSence(SceneDevice sceneDevice) {
        LogUtil.w("editSence " + sceneDevice.getId());
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the device id and name are copied; nothing else from `DeviceInfo` reaches
        // `InstructListActivity`.
        SceneDevice device = new SceneDevice();
        device.setDeviceId(deviceInfos.get(position).getId());
        device.setDeviceName(deviceInfos.get(position).getDeviceName());
        Intent intent = new Intent();
        intent.setClass(this, InstructListActivity.class);
        intent.putExtra(InstructListActivity.KEY_SCENEDEVICE_DATA, device);
        startActivity(intent);
    }
}
