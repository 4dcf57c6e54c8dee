/*
 * Edits a manual scene that runs one device action. It loads the scene's tasks and shows the
 * device and action of the first one. The user can pick a new device or action on screens that
 * return a result, then save. initData fetches the task list, and getAliPropery then fetches that
 * task's action; each callback updates the screen through refreshDevice or refreshAction. Saving
 * runs in a fixed order: check that a device and an action are set, ask for a name, save the task,
 * save the scene, then go back to SceneTypeChooseActivity. deviceVO, aliTask and alProperty hold
 * the state shared by loading, picking and saving.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.controller.SceneController;
import com.obririx.cloud.entity.ListData;
import com.obririx.cloud.model.AliScene;
import com.obririx.cloud.model.SceneAliTask;
import com.obririx.cloud.model.SceneDeviceAction;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.model.SmcProduct;
import com.obririx.cloud.net.NetCallBack;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.TextUtil;
import com.obririx.cloud.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneManualActivity extends BaseActivity implements View.OnClickListener{

    public static final String KEY_DATA = "key_data";
    /**
     * Request codes that let onActivityResult tell the device picker's result apart from the
     * action picker's.
     */
    private final int RequestCode_ChooseDeivce = 1;
    private final int RequestCode_ChooseAction = 3;
    private View layout_timing_exe_action;
    private TextView tv_device_name;
    private TextView tv_device_action;
    private TextView tv_right;
    private AliScene mAliScene;
    /**
     * Holds every task returned for the scene, but only the first one is read.
     */
    private List<SceneAliTask> mSceneAliTasks = new ArrayList<>();
    /**
     * Null until a device is loaded or picked; while null the action row is dimmed, the action
     * picker won't open, and saving stops with a tip.
     */
    private SmcDeviceInfo  deviceVO;
    /**
     * Null when the scene had no task; saveScene then creates one tied to the scene id.
     */
    private SceneAliTask aliTask;
    /**
     * Null until an action is loaded or picked, and reset to null whenever a different device is
     * picked.
     */
    private SceneDeviceAction alProperty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_timing);
        // A scene must arrive under KEY_DATA, because initData calls getId on it right away.
        mAliScene = (AliScene) getIntent().getSerializableExtra(KEY_DATA);
        initView();
        initData();
        // Runs before the network load returns, so deviceVO is still null here and the action row
        // starts at half alpha.
        refreshDevice();
    }

    private void initView(){
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.scene_manual_setting));
        tv_right = findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        // Reuses the timing layout: the time row is removed, and the repeat row is hidden but
        // keeps its space.
        findViewById(R.id.layout_timing_exe_time).setVisibility(View.GONE);
        findViewById(R.id.layout_timing_exe_repeat).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_timing_exe_device).setOnClickListener(this);
        layout_timing_exe_action = findViewById(R.id.layout_timing_exe_action);
        layout_timing_exe_action.setOnClickListener(this);
        tv_device_name = findViewById(R.id.tv_device_name);
        tv_device_action = findViewById(R.id.tv_device_action);
    }

    private void initData(){
        tv_right.setText(R.string.scene_save);
        tv_right.setTextColor(Color.parseColor("#309BD1"));
        tv_right.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_more).setVisibility(View.GONE);
        DialogUtil.showLoadingDialog(this, getString(R.string.loading));
        // Requests the scene's tasks, passing 0 and 100 after the scene id; the loading dialog
        // shown above is dismissed on the success paths.
        SceneController.getInstance().getAliTaskList(this, mAliScene.getId(), 0, 100, new NetCallBack<ListData<SceneAliTask>>() {
            @Override
            public void onSuccess(ListData<SceneAliTask> o) {
                // A null result or a null record list only dismisses the dialog and leaves the
                // screen empty.
                if (o != null && o.getRecords()!= null) {
                    // Clears the list before adding, so the loaded tasks replace any earlier ones
                    // instead of being appended.
                    mSceneAliTasks.clear();
                    mSceneAliTasks.addAll(o.getRecords());
                    getAliPropery();
                } else {
                    DialogUtil.dismissLoadingDialog();
                }
            }

            @Override
            public void onFail(int code, String error) {
                DialogUtil.showToastFail(SceneManualActivity.this, getString(R.string.loading_fail));
            }
        });
    }

    /**
     * Takes the device from the first task and attaches a new SmcProduct holding the task's
     * product key. That device is later passed to the action picker. The action is then fetched
     * using the task's ids. With no tasks, only the dialog is dismissed.
     */
    private void getAliPropery(){
        if (mSceneAliTasks.size() > 0) {
            aliTask = mSceneAliTasks.get(0);
            deviceVO = aliTask.getDeviceVO();
            SmcProduct product =new SmcProduct();
            product.setProductKey(aliTask.getProductKey());
            deviceVO.setProductVO(product);
            // Shows the device name before the action request returns.
            refreshDevice();
            SceneController.getInstance().getAliProperty(this, mSceneAliTasks.get(0).getIds(), new NetCallBack<SceneDeviceAction>() {
                @Override
                public void onSuccess(SceneDeviceAction o) {
                    alProperty = o;
                    DialogUtil.dismissLoadingDialog();
                    refreshAction();
                }

                @Override
                public void onFail(int code, String error) {
                    DialogUtil.showToastFail(SceneManualActivity.this, getString(R.string.loading_fail));
                }
            });
        }else{
            DialogUtil.dismissLoadingDialog();
        }
    }

    /**
     * Both refresh methods post their work through runOnUiThread, so they can be called from the
     * network callbacks.
     */
    private void refreshDevice(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deviceVO != null) {
                    layout_timing_exe_action.setAlpha(1f);
                    tv_device_name.setText(deviceVO.getNickName());
                } else {
                    layout_timing_exe_action.setAlpha(0.5f);
                }
            }
        });

    }

    private void refreshAction(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (alProperty != null) {
                    tv_device_action.setText(alProperty.getPropertyName());
                } else {
                    tv_device_action.setText("");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only RESULT_OK results are handled; a cancelled picker leaves the current choice
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case RequestCode_ChooseDeivce:
                SmcDeviceInfo tempdeviceVO = (SmcDeviceInfo) data.getSerializableExtra("data");
                if (tempdeviceVO != null) {
                    deviceVO = tempdeviceVO;
                    // Drops the old action when the device changes, so an action from another
                    // device can't be saved with the new one; the user must pick the action again.
                    alProperty = null;
                    refreshDevice();
                    refreshAction();
                }
                break;
            case RequestCode_ChooseAction:
                SceneDeviceAction action = (SceneDeviceAction) data.getSerializableExtra("data");

                if (action != null) {
                    alProperty = action;
                    refreshAction();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Needs both a device and an action, and shows a one-button tip and stops if either is
     * missing. It then opens a name dialog filled with the scene's current name.
     */
    private void modifyManualScene() {

        if (deviceVO == null) {
            DialogUtil.showWeuiSingleBtnDialog(this, getString(R.string.scene_custom_tips_choose_device), getString(R.string.bind_iknow), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dismissDialog(SceneManualActivity.this);
                }
            });
            return;
        }

        if (alProperty == null) {
            DialogUtil.showWeuiSingleBtnDialog(this, getString(R.string.scene_custom_tips_choose_action), getString(R.string.bind_iknow), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dismissDialog(SceneManualActivity.this);
                }
            });
            return;
        }
        DialogUtil.showWeuiEditTextDialog(this, getString(R.string.scene_custom_create), mAliScene.getSceneName(), getString(R.string.dialog_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dismissDialog(SceneManualActivity.this);
            }
        }, getString(R.string.dialog_sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm listener receives the dialog's EditText as its view, which is why
                // the cast works.
                EditText et = (EditText) v;
                // Name rules: not empty, no emoji, at most 20 characters. An 18-character name
                // passes, while a 21-character name only shows a toast and keeps the dialog open.
                if (TextUtils.isEmpty(et.getText().toString())) {
                    ToastUtil.show(SceneManualActivity.this ,getString(R.string.me_nickname_null));
                } else if (TextUtil.isEmoji(et.getText().toString())) {
                    ToastUtil.show(SceneManualActivity.this ,getString(R.string.me_no_emoji));
                } else if (et.getText().toString().length() > 20) {
                    ToastUtil.show(SceneManualActivity.this ,getString(R.string.me_nickname_limit));
                } else {
                    DialogUtil.dismissDialog(SceneManualActivity.this);
                    saveScene(et.getText().toString());
                }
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
                // Applies the same three rules as the user types, showing a tip and turning the
                // confirm button off until the name is valid.
                if (TextUtils.isEmpty(s.toString())) {
                    setTips(getString(R.string.scene_custom_name_null));
                    setClickEnable(false);
                } else if (TextUtil.isEmoji(s.toString())) {
                    setTips(getString(R.string.scene_custom_no_emoji));
                    setClickEnable(false);
                } else if (s.toString().length() > 20) {
                    setTips(getString(R.string.scene_custom_limit));
                    setClickEnable(false);
                } else {
                    setTips("");
                    setClickEnable(true);
                }
            }
        });
    }

    /**
     * Fills the task with the action id, the product key and the device name. The value is a
     * one-entry map from the property key to the parsed property value, turned into JSON by Gson.
     * For key k and a parsed value of 1, the result is {"k":1}.
     */
    private void saveScene(String saceName) {
        if (aliTask == null) {
            aliTask = new SceneAliTask();
            aliTask.setSceneKeyid(mAliScene.getId());
        }
        aliTask.setIds(alProperty.getId());
        aliTask.setProductKey(alProperty.getProductKey());
        aliTask.setDeviceName(deviceVO.getDeviceName());
        Map<String,Object> mapValue = new HashMap<>();
        mapValue.put(alProperty.getPropertyKey() , TextUtil.getFromJson(alProperty.getPropertyValue()));
        // the same JSON is used as both the thing and the property payload
        String thing = new Gson().toJson(mapValue);
        aliTask.setThingStr(thing);
        aliTask.setPropertyStr(thing);
        // The scene is saved only once the task has saved. A failed task save is reported and
        // this screen stays open.
        SceneController.getInstance().saveAliTask(this, aliTask, new NetCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                saveSceneName(saceName);
            }

            @Override
            public void onFail(int code, String error) {
                DialogUtil.showToastFail(SceneManualActivity.this, getString(R.string.scene_save_fail));
            }
        });
    }

    private void saveSceneName(String saceName) {
        mAliScene.setSceneName(saceName);
        // The scene is saved under the new name with its isUse set to 1.
        mAliScene.setIsUse(1);
        SceneController.getInstance().saveScene(this, mAliScene, new NetCallBack<AliScene>() {
            @Override
            public void onSuccess(AliScene o) {
                Intent intent = new Intent();
                intent.setClass(SceneManualActivity.this, SceneTypeChooseActivity.class);
                // CLEAR_TOP goes back to an existing SceneTypeChooseActivity and closes the
                // screens above it; the "data_finish" extra is passed along to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(KEY_DATA, "data_finish");
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(int code, String error) {
                DialogUtil.showToastFail(SceneManualActivity.this, getString(R.string.scene_save_fail));
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                modifyManualScene();
                break;
            case R.id.layout_timing_exe_device:
                intent.setClass(SceneManualActivity.this, SceneTimingDeviceActivity.class);
                // Both pickers get type "op_timing"; the device picker's result arrives in
                // onActivityResult under RequestCode_ChooseDeivce.
                intent.putExtra("type", "op_timing");
                startActivityForResult(intent, RequestCode_ChooseDeivce);
                break;
            case R.id.layout_timing_exe_action:
                // The action picker opens only once a device is set, because it is passed
                // deviceVO; this matches the dimmed row.
                if (deviceVO == null) return;
                intent.setClass(SceneManualActivity.this, SceneTimingActionActivity.class);
                intent.putExtra(KEY_DATA, deviceVO);
                intent.putExtra("type", "op_timing");
                startActivityForResult(intent, RequestCode_ChooseAction);
                break;
        }
    }
}
