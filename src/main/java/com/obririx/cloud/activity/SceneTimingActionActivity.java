/*
 * Lets the user pick one action for a device from a list fetched from the server, then either
 * hands that action back to the calling screen or creates a manual scene from it. onCreate reads
 * the intent extras, then initView wires the list and buttons before initData loads actions into
 * the shared data list behind mAdapter. Tapping a row toggles a single selection. The save button
 * returns the selected action as a result when the type extra is "op_timing" or "op_linkage".
 * Otherwise it asks for a scene name and sends a create request, then goes to
 * SceneTypeChooseActivity.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.adapter.SceneTimingActionAdapter;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.controller.SceneController;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.entity.ListData;
import com.obririx.cloud.model.AliScene;
import com.obririx.cloud.model.SceneAliTask;
import com.obririx.cloud.model.SceneDeviceAction;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.net.NetCallBack;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.TextUtil;
import com.obririx.cloud.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择动作
 */
public class SceneTimingActionActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Intent extra key for the action data type sent with the server query; onCreate falls back to
     * "action" when it is missing or empty.
     */
    public static final String KEY_DATA_TYPE = "key_data_type";

    /**
     * Intent extra key for the serialized SmcDeviceInfo whose actions are listed.
     */
    public static final String KEY_DATA = "key_data";

    /**
     * Same list instance the adapter holds; initData refills it in place and selectedAction
     * mutates it, so the adapter must be notified after each change.
     */
    private List<SceneDeviceAction> data = new ArrayList<>();

    private ListView listview_aciton;

    private TextView tv_right;

    private SceneTimingActionAdapter mAdapter;

    private SmcDeviceInfo mSmcDeviceInfo;//设备信息

    private TextView tv_device_name;//设备名称

    private String datatype;

    /**
     * From the "type" extra; "op_timing" or "op_linkage" makes save return the action as a result,
     * while any other value, null included, creates a manual scene.
     */
    private String optype;

    /**
     * From the "key_id" extra, -1 when absent; echoed back unchanged in the result intent.
     */
    private int linkageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_timing_action);
        datatype = getIntent().getStringExtra(KEY_DATA_TYPE);
        mSmcDeviceInfo = (SmcDeviceInfo) getIntent().getSerializableExtra(KEY_DATA);
        optype = getIntent().getStringExtra("type");
        linkageId = getIntent().getIntExtra("key_id", -1);
        if (TextUtils.isEmpty(datatype)) {
            datatype = "action";
        }
        // initView must run first because initData writes tv_device_name and its callback notifies
        // mAdapter.
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.scene_timing_action));
        tv_right = findViewById(R.id.tv_right);
        tv_right.setText(R.string.scene_save);
        tv_right.setTextColor(Color.parseColor("#309BD1"));
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);

        findViewById(R.id.iv_more).setVisibility(View.GONE);

        listview_aciton = findViewById(R.id.listview_aciton);
        // Because the adapter shares the data list, later clear/addAll calls show up after
        // notifyDataSetChanged without setting a new adapter.
        mAdapter = new SceneTimingActionAdapter(this, data);
        listview_aciton.setAdapter(mAdapter);

        tv_device_name = findViewById(R.id.tv_device_name);

        listview_aciton.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedAction(position);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // With no device nothing is loaded, so the list stays empty and save finds nothing to act
        // on.
        if (mSmcDeviceInfo == null) return;
        //设置名字
        tv_device_name.setText(mSmcDeviceInfo.getNickName());
        if (mSmcDeviceInfo.getProductVO() != null) {
            // Queries actions by the device's product key, filtered by datatype; the result
            // replaces the list contents.
            SceneController.getInstance().getSceneAction(this, 0, 100, mSmcDeviceInfo.getProductVO().getProductKey(), "", "", "", datatype, new NetCallBack<ListData<SceneDeviceAction>>() {
                @Override
                public void onSuccess(ListData<SceneDeviceAction> sceneDeviceActionListData) {
                    // A null response keeps the current list, and onFail is empty, so a failed
                    // request leaves the list unchanged with no message.
                    if (sceneDeviceActionListData != null) {
                        data.clear();
                        data.addAll(sceneDeviceActionListData.getRecords());
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail(int code, String msg) {

                }
            });
        }
    }

    /**
     * 选择动作
     *
     * @param position
     */
    private void selectedAction(int position) {
        // Single-select toggle: the tapped row flips and every other row is cleared. Example: rows
        // 0..2 with row 1 selected; tapping row 2 gives false, false, true, and tapping row 2
        // again gives all false.
        for (int i = 0; i < data.size(); i++) {
            if (i == position) {
                data.get(i).setSelected(!data.get(i).isSelected());
            } else {
                data.get(i).setSelected(false);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 保存
     */
    private void save() {
        // selectedAction leaves at most one row selected, so this acts at most once; with no
        // selection, save does nothing.
        for (SceneDeviceAction action : data) {
            if (action.isSelected()) {
                if ("op_timing".equals(optype) || "op_linkage".equals(optype)) {
                    Intent intent = new Intent();
                    intent.putExtra("data", action);
                    intent.putExtra("key_id", linkageId);
                    // -1 is the value of Activity.RESULT_OK.
                    setResult(-1, intent);
                    finish();
                } else {
                    createManualScene(action);
                }
            }
        }

    }

    /**
     * 创建手动场景
     *
     * @param action
     */
    private void createManualScene(SceneDeviceAction action) {
        // The confirm listener receives the dialog's EditText as its view, which is why it is cast
        // below.
        DialogUtil.showWeuiEditTextDialog(this, getString(R.string.scene_custom_create), getString(R.string.scene_custom_default), getString(R.string.dialog_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dismissDialog(SceneTimingActionActivity.this);
            }
        }, getString(R.string.dialog_sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) v;
                // Confirm re-checks the watcher's rules in the same order: not empty, no emoji, at
                // most 20 characters.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    ToastUtil.show(SceneTimingActionActivity.this, getString(R.string.me_nickname_null));
                    return;
                }
                if (TextUtil.isEmoji(editText.getText().toString())) {
                    ToastUtil.show(SceneTimingActionActivity.this, getString(R.string.me_no_emoji));
                    return;
                }
                // length() counts UTF-16 units, so a 20-unit name passes and a 21-unit name is
                // rejected.
                if (editText.getText().toString().length() > 20) {
                    ToastUtil.show(SceneTimingActionActivity.this, getString(R.string.me_nickname_limit));
                    return;
                }
                // The dialog closes before the request; if it fails, only a toast is shown and the
                // name must be entered again.
                DialogUtil.dismissDialog(SceneTimingActionActivity.this);
                saveScene(action, editText.getText().toString());

            }
        }, new DialogUtil.DialogEditTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit: the first failing rule sets its tip and disables confirm.
                // Only when all three rules pass is the tip cleared and confirm enabled.
                if (TextUtils.isEmpty(s.toString())) {
                    setTips(getString(R.string.scene_custom_name_null));
                    setClickEnable(false);
                    return;
                }
                if (TextUtil.isEmoji(s.toString())) {
                    setTips(getString(R.string.scene_custom_no_emoji));
                    setClickEnable(false);
                    return;
                }
                if (s.toString().length() > 20) {
                    setTips(getString(R.string.scene_custom_limit));
                    setClickEnable(false);
                    return;
                }
                setTips("");
                setClickEnable(true);
            }
        });
    }

    /**
     * 保存场景
     *
     * @param action
     * @param name
     */
    private void saveScene(SceneDeviceAction action, String name) {
        SceneAliTask task = new SceneAliTask();
        // The task targets this device by pairing the action's id and product key with the device
        // name from mSmcDeviceInfo.
        task.setIds(action.getId());
        task.setProductKey(action.getProductKey());
        task.setDeviceName(mSmcDeviceInfo.getDeviceName());
        // One-entry map from the action's property key to its value parsed by
        // TextUtil.getFromJson; for key "k" parsed to the number 1, json is {"k":1}. The same
        // string is stored as both thing and property string.
        Map<String, Object> thingstr = new HashMap<>();
        thingstr.put(action.getPropertyKey(), TextUtil.getFromJson(action.getPropertyValue()));
        Gson gson = new Gson();
        String json = gson.toJson(thingstr);
        task.setThingStr(json);
        task.setPropertyStr(json);

        AliScene aliScene = new AliScene();
        // Builds a manual scene owned by the current user, marked in use with 1.
        aliScene.setUserKeyid(UserController.getInstance().getmUserInfo().getId());
        aliScene.setSceneName(name);
        aliScene.setSceneType("Manual");
        aliScene.setIsUse(1);

        SceneController.getInstance().createScene(this, aliScene, task, new NetCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                Intent intent = new Intent();
                intent.setClass(SceneTimingActionActivity.this, SceneTypeChooseActivity.class);
                // CLEAR_TOP removes the activities above an existing SceneTypeChooseActivity and
                // hands it the "data_finish" extra; this screen then finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("key_data", "data_finish");
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtil.show(SceneTimingActionActivity.this, getString(R.string.scene_save_fail));
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Each case ends with break, so pressing back never falls through into save.
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
            }
            break;
            case R.id.tv_right: {
                save();
            }
            break;
        }
    }
}
