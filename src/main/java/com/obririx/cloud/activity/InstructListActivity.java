/*
 * Lets the user pick an instruction for a scene device. The device arrives as a Serializable extra
 * under KEY_SCENEDEVICE_DATA. The instruction list is loaded through InstructController.queryAll
 * into a list that the adapter shares. Tapping a row copies that instruction's id, execute
 * instruction and execute name onto the device, posts the device on EventBus with tag
 * "TAG_EDIT_SENCE" and closes the screen.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.adapter.InstructAdapter;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.controller.InstructController;
import com.obririx.cloud.model.InstructMode;
import com.obririx.cloud.model.SceneDevice;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class InstructListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView                instruct_listview;
    /**
     * The adapter holds this same list instance. It must therefore be cleared and refilled in
     * place, never reassigned, for notifyDataSetChanged to show the new rows.
     */
    private List<InstructMode> mInstructModeList = new ArrayList<>();
    private InstructAdapter    mInstructAdapter;
    /**
     * Callers must put the SceneDevice under this key; onCreate reads it back before building the
     * views.
     */
    public static        String      KEY_SCENEDEVICE_DATA = "key_sencedevice_data";
    private              SceneDevice mSceneDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSceneDevice = (SceneDevice) getIntent().getSerializableExtra(KEY_SCENEDEVICE_DATA);
        setContentView(R.layout.activity_instruct_list);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("指令选择");
        instruct_listview = findViewById(R.id.instruct_listview);
        mInstructAdapter = new InstructAdapter(getLayoutInflater(), mInstructModeList);
        instruct_listview.setAdapter(mInstructAdapter);
        instruct_listview.setOnItemClickListener(this);
    }

    private void initData() {
        // The success callback ignores its result string and copies InstructController's
        // curInstructs instead, so the controller must fill that list before calling onResponse.
        InstructController.getInstance().queryAll(new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorCode) {
                ToastUtil.show(InstructListActivity.this, "查询数据失败");
            }

            @Override
            public void onResponse(String result) {
                // Clearing and then adding everything replaces the whole contents, so repeated
                // queries do not pile up duplicate rows.
                mInstructModeList.clear();
                mInstructModeList.addAll(InstructController.getInstance().curInstructs);
                refreshView();
            }
        });

    }

    /**
     * The adapter is notified through runOnUiThread because the network callback may arrive off
     * the UI thread.
     */
    private void refreshView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInstructAdapter != null) {
                    mInstructAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position indexes straight into the list the adapter shows, because the ListView has no
        // header rows.
        InstructMode item = mInstructModeList.get(position);
        mSceneDevice.setInstructId(item.getId());
        mSceneDevice.setExecuteInstruct(item.getExecuteInstruct());
        mSceneDevice.setExecuteName(item.getExecuteName());
        // The tag must match the EventBus subscriber's tag exactly, or the edited device reaches
        // no one.
        EventBus.getDefault().post(mSceneDevice, "TAG_EDIT_SENCE");
        finish();
    }
}
