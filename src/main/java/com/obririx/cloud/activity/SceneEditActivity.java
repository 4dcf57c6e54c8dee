/*
 * Edits one scene as a list of linked devices: the scene comes from the launching intent or, if
 * absent, is created as an empty type-5 scene. The shared field scene is read and changed by list
 * clicks, the rename dialog, the tagged event handler and the server callbacks. Changes reach the
 * view through refreshView. Saving goes through save, which chooses insertScene or updateScene by
 * whether the scene has an id; a successful update may chain into queryById to reload the list and
 * name. Only type-5 scenes can have devices added, edited, deleted or sent to the server; any
 * other type just closes on save.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.adapter.SceneDeviceAdapter;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.controller.SceneController;
import com.obririx.cloud.model.ResponseModel;
import com.obririx.cloud.model.ResponseObjModel;
import com.obririx.cloud.model.SceneDevice;
import com.obririx.cloud.model.SceneInfo;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.ToastUtil;
import com.obririx.cloud.widget.CustomDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * 场景编辑页面
 */
public class SceneEditActivity extends BaseActivity implements View.OnClickListener  {
    private TextView tv_right;
    private ImageView iv_more;
    private ListView listview_scene_device;
    private TextView tv_empty_tips;

    /**
     * Current scene being edited; never null after initView, and its list object is the one handed
     * to the adapter.
     */
    private SceneInfo scene;
    private SceneDeviceAdapter mSceneDeviceAdapter;
    /**
     * Intent extra key under which callers pass a Serializable SceneInfo; a missing extra means a
     * new scene.
     */
    public static String KEY_SCENE = "key_scene";

    private CustomDialog mDialog;
    String defaultName;
    /**
     * Held in a field because the delete confirmation and the server callback read it after the
     * long-press handler has returned.
     */
    private SceneDevice mSceneDevice;//当前长按的场景关联设备

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_edit);
        // May be null; initView then replaces it with a new scene, so initView must run before
        // refreshView.
        scene = (SceneInfo) getIntent().getSerializableExtra(KEY_SCENE);
        initView();
        refreshView();
    }


    private void initView() {
        defaultName = getString(R.string.scene_default);
        findViewById(R.id.iv_back).setOnClickListener(this);
        listview_scene_device = findViewById(R.id.listview_scene_device);
        tv_empty_tips =findViewById(R.id.tv_empty_tips);

        tv_right = findViewById(R.id.tv_right);
        tv_right.setTextColor(getResources().getColor(R.color.scene_text_save));
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("");
        tv_right.setOnClickListener(this);
        iv_more = findViewById(R.id.iv_more);
        // INVISIBLE rather than GONE, so the icon still takes its space in the title bar.
        iv_more.setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.iv_scene_device_add).setOnClickListener(this);
        findViewById(R.id.tv_title).setOnClickListener(this);
        // A new scene gets type 5, so it can be edited and saved, and an empty list, so the list
        // view and empty tip start in their empty state.
        if (scene == null) {
            scene = new SceneInfo();
            scene.setSceneName(getString(R.string.scene_add));
            scene.setType(5);
            scene.setList(new ArrayList<SceneDevice>());
        }
        ((TextView) findViewById(R.id.tv_title)).setText(scene.getSceneName());
        // The adapter receives scene.getList() itself; later code changes that list in place and
        // calls notifyDataSetChanged instead of passing a new list.
        mSceneDeviceAdapter = new SceneDeviceAdapter(getLayoutInflater(), scene.getList(),scene.getType());
        listview_scene_device.setAdapter(mSceneDeviceAdapter);
        listview_scene_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the instruction list for the tapped device; for any other type the tap
                // only shows a tip.
                if(scene.getType() == 5) {//只有5可以点击编辑设备指令
                    Intent intent = new Intent();
                    intent.setClass(SceneEditActivity.this, InstructListActivity.class);
                    intent.putExtra(InstructListActivity.KEY_SCENEDEVICE_DATA, (Serializable) scene.getList().get(position));
                    startActivity(intent);
                }else {
                    ToastUtil.show(SceneEditActivity.this,getString(R.string.scene_no_device_tip));
                }
            }
        });

        listview_scene_device.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(scene.getType() == 5) {//5可以删除设备
                    mSceneDevice = scene.getList().get(position);
                    DialogUtil.showDialog(SceneEditActivity.this, getString(R.string.scene_del_tip), getString(R.string.dialog_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog(SceneEditActivity.this);
                        }
                    }, getString(R.string.dialog_sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog(SceneEditActivity.this);
                            delSceneDeviceById();
                        }
                    });
                }
                return true;
            }
        });
    }

    /**
     * 删除场景关于设备联动控制指定数据（不同于删除当前场景）
     */
    private void delSceneDeviceById(){
        SceneController.getInstance().delSceneDevice(mSceneDevice, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorCode) {
                ToastUtil.show(SceneEditActivity.this,getString(R.string.scene_del_fail));
            }
            @Override
            public void onResponse(String response) {
                ResponseModel responseModel = new Gson().fromJson(response, ResponseModel.class);
                if("1".equals(responseModel.getStatus())) {
                    // remove(Object) finds the entry by equals, then refreshView updates the
                    // adapter and may switch to the empty tip.
                    scene.getList().remove(mSceneDevice);
                    refreshView();
                }else {
                    ToastUtil.show(SceneEditActivity.this,responseModel.getMsg());
                }

            }
        });
    }



    /**
     * Runs its work through runOnUiThread, so any thread may call it. An empty list shows the tip.
     * A null list falls into the else branch and still shows the list view.
     */
    private void refreshView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mSceneDeviceAdapter != null){
                    mSceneDeviceAdapter.notifyDataSetChanged();
                }
                // Only an empty, non-null list shows the empty tip.
                if(scene.getList() !=null && scene.getList().size() == 0) {
                    listview_scene_device.setVisibility(View.GONE);
                    tv_empty_tips.setVisibility(View.VISIBLE);
                }else {
                    tv_empty_tips.setVisibility(View.GONE);
                    listview_scene_device.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * 插入当前场景
     */
    private void insertScene(){
        SceneController.getInstance().insertScene(scene, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorCode) {
                LogUtil.w("insertScene" + errorCode);
                ToastUtil.show(SceneEditActivity.this,getString(R.string.scene_save_fail));
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("insertScene " + response);
                ResponseModel responseModel = new Gson().fromJson(response, ResponseModel.class);
                if("1".equals(responseModel.getStatus())) {
                    finish();
                }else {
                    ToastUtil.show(SceneEditActivity.this,responseModel.getMsg());
                }
            }
        });
    }

    /**
     * 更新当前场景
     */
    private void updateScene(final  boolean isFinish){
        SceneController.getInstance().updateScene(scene, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorCode) {
                LogUtil.w("updateScene" + errorCode);
                ToastUtil.show(SceneEditActivity.this,getString(R.string.scene_save_fail));
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("updateScene " + response);
                ResponseModel responseModel = new Gson().fromJson(response, ResponseModel.class);
                if("1".equals(responseModel.getStatus())) {
                    if(isFinish) {
                        finish();
                    }else {
                        queryById();
                    }
                }else {
                    ToastUtil.show(SceneEditActivity.this,responseModel.getMsg());
                }
            }
        });
    }

    /**
     * 通过id获取场景信息
     */
    private void queryById(){
        SceneController.getInstance().querySecnceById(scene, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorCode) {

            }

            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<ResponseObjModel<SceneInfo>>() {}.getType();
                ResponseObjModel<SceneInfo> responseModel = new Gson().fromJson(response, type);
                if(responseModel !=null && responseModel.getObj()!=null) {
                    SceneInfo newScene = responseModel.getObj();
                    // clear and addAll keep the same list object, so the adapter's data and
                    // notifyDataSetChanged stay in step.
                    scene.getList().clear();
                    scene.getList().addAll(newScene.getList());
                    scene.setSceneName(newScene.getSceneName());
                    refreshView();
                }else if(responseModel != null) {
                    ToastUtil.show(SceneEditActivity.this,responseModel.getMsg());
                }
                LogUtil.w("queryById " + response);
            }
        });

    }



    /**
     * 编辑场景名称时  弹出编辑名称框（已存在 、新创建）
     */
    private void showEditDialog(){
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_text_constains_title, null);
        final EditText tv_content = view.findViewById(R.id.edit_content);
        // An empty or null name is shown as the default text; for example, a cleared name
        // pre-fills with the scene_default string.
        tv_content.setText(TextUtils.isEmpty(scene.getSceneName()) ? defaultName : scene.getSceneName());
        // Puts the cursor after the last character so typing appends to the name.
        tv_content.setSelection(tv_content.getText().length());
        TextView tv_cancel = view.findViewById(R.id.btn1);
        tv_cancel.setText(getString(R.string.dialog_cancel));
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        TextView tv_queding = view.findViewById(R.id.btn2);
        tv_queding.setText(getString(R.string.dialog_sure));
        tv_queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scene.setSceneName(tv_content.getText().toString());
                ((TextView)findViewById(R.id.tv_title)).setText(scene.getSceneName());
                dismissDialog();
            }
        });
         mDialog = new CustomDialog(this, view, 0.9f);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.create();
        mDialog.show();
    }


    /**
     * Does nothing when no dialog is showing; clearing mDialog makes the next showEditDialog build
     * a new dialog.
     */
    private void dismissDialog(){
        if(mDialog!=null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }


    /**
     * Handles events posted under the tag "TAG_EDIT_SENCE". A device with a non-empty id updates
     * the matching entry; a device without one is appended. Either way the scene is refreshed and
     * saved without closing the page.
     */
    @Subscriber(tag = "TAG_EDIT_SENCE")
    public void editSence(SceneDevice sceneDevice){
        LogUtil.w("editSence " + sceneDevice.getId());
        if(!TextUtils.isEmpty(sceneDevice.getId())) {
            // The first entry whose id matches gets its device, instruction and execute fields
            // copied; if none matches, the list stays unchanged but the save below still runs.
            for (SceneDevice s : scene.getList()) {
                if (s.getId().equals(sceneDevice.getId())) {
                    s.setDeviceId(sceneDevice.getDeviceId());
                    s.setInstructId(sceneDevice.getInstructId());
                    s.setExecuteInstruct(sceneDevice.getExecuteInstruct());
                    s.setExecuteName(sceneDevice.getExecuteName());
                    break;
                }
            }
        }else {
            // Covers a scene loaded with a null list by creating a one-element list.
            if(scene.getList() ==null) {
                List<SceneDevice> newList = new ArrayList<SceneDevice>();
                newList.add(sceneDevice);
                scene.setList(newList);
            } else
                scene.getList().add(sceneDevice);
        }
        refreshView();
        save(false);
    }



    /**
     * Example: a type-5 scene with id null calls insertScene; with an id it calls
     * updateScene(isEndThisView); a scene of any other type finishes with no network call.
     */
    private void save(boolean isEndThisView){
        if(scene.getType() == 5){
            if(scene.getId() == null){
                insertScene();
            }else {
                updateScene(isEndThisView);
            }
        }else {//只有5可保存
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Created for every click but only used by the add-device case.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_scene_device_add:
                if(scene.getType() == 5){
                    intent.setClass(this, AlreadyBindDeviceActivity.class);
                    startActivity(intent);
                }else {
                    ToastUtil.show(this, getString(R.string.scene_no_fit_device));
                }
                break;
            case R.id.tv_right://保存
                // The first button saves and closes, or opens the rename dialog first when the
                // name is empty; the second button only opens the rename dialog.
                DialogUtil.showWeuiDoubleBtnDialog(SceneEditActivity.this, "", getString(R.string.scene_save_tip), getString(R.string.scene_save), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty name does not dismiss this dialog, and the save does not happen
                        // until the user confirms again.
                        if(TextUtils.isEmpty(scene.getSceneName())){//如果没有名称，强制弹出名称输入
                            showEditDialog();
                        }else {
                            DialogUtil.dismissDialog(SceneEditActivity.this);
                            save(true);
                        }
                    }
                }, getString(R.string.scene_save_as), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showEditDialog();
                    }
                });
                break;
            case R.id.tv_title://修改名称
                showEditDialog();
                break;
        }
    }
}
