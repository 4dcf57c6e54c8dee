/*
 * Lets the user build or edit a linkage scene made of one trigger (a device plus one of its
 * "condition" properties) and a list of rows, each pairing a target device with an action. When a
 * scene arrives in the intent, its task list is fetched, then each task's properties are fetched
 * to rebuild the trigger and the rows. Picker screens are opened with startActivityForResult, and
 * their replies come back through onActivityResult, which updates the trigger fields or finds a
 * row by its id. Saving checks the trigger, the name and every row, saves the scene, then sends
 * one task per row with the shared trigger copied into each.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.adapter.SceneLinkageAdapter;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.bean.LinkAgeBean;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.controller.SceneController;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.entity.ListData;
import com.obririx.cloud.model.AliScene;
import com.obririx.cloud.model.AliTaskWithPropertyList;
import com.obririx.cloud.model.SceneAliTask;
import com.obririx.cloud.model.SceneDeviceAction;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.model.SmcProduct;
import com.obririx.cloud.model.SmcUserDevice;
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
 * 场景联动
 */
public class SceneLinkageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes 1, 3, 4 and 5 let onActivityResult tell the four picker replies apart. Replies
     * to the last two carry a "key_id" row id.
     */
    private final int RequestCode_ChooseTriggerDeivce = 1;
    private final int RequestCode_ChooseTriggerAction = 3;
    public static final int RequestCode_ChooseActionDeivce = 4;
    public static final int RequestCode_ChooseAction = 5;
    public static final String KEY_DATA = "key_data";
    /**
     * Shown only while no trigger device is set. refreshTriggerDevice keeps exactly one of this
     * and layout_trigger visible.
     */
    private View layout_trigger_add;
    private View layout_trigger;
    private TextView tv_device_name, tv_tigger_action, tv_right;
    private ImageView iv_device;
    private ListView listview_aciton;
    private SceneDeviceAction mSceneTriggerAction = null;//目前只支持一个触发动作
    /**
     * Trigger device, set from the picker or, on edit, by matching the loaded trigger against the
     * user's devices. Null blocks the trigger action picker and saving.
     */
    private SmcDeviceInfo mSmcTriggerDeviceInfo;
    private SceneLinkageAdapter mSceneLinkageAdapter;
    /**
     * Backing list shared with the adapter. Each change here is followed by notifyDataSetChanged
     * so the list view matches it.
     */
    private List<LinkAgeBean> linkAgeBeanList = new ArrayList<>();
    /**
     * Null means a new scene. Otherwise its tasks are loaded in initData and the same object is
     * reused by saveScene.
     */
    private AliScene mAliScene;
    /**
     * Next id for a new row. It starts at 0 and only ever grows.
     */
    private int nextRowId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_linkage);
        // May be null when no scene extra was given. initData, showReNameDialog and saveScene all
        // branch on that.
        mAliScene = (AliScene) getIntent().getSerializableExtra(KEY_DATA);
        initView();
        initData();
        // Shows the empty-trigger state at once, before any load reply can fill in the trigger.
        refreshTriggerDevice();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.scene_linkage_setting));
        tv_right = findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        layout_trigger_add = findViewById(R.id.layout_trigger_add);
        layout_trigger_add.setOnClickListener(this);
        layout_trigger = findViewById(R.id.layout_trigger);
        tv_device_name = findViewById(R.id.tv_device_name);
        tv_device_name.setOnClickListener(this);
        iv_device = findViewById(R.id.iv_device);
        tv_tigger_action = findViewById(R.id.tv_tigger_action);
        tv_tigger_action.setOnClickListener(this);

        listview_aciton = findViewById(R.id.listview_aciton);
        mSceneLinkageAdapter = new SceneLinkageAdapter(this, linkAgeBeanList);
        listview_aciton.setAdapter(mSceneLinkageAdapter);
        // Returning false means the long press is not consumed and nothing is done with it.
        listview_aciton.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return false;
            }
        });
    }

    private void initData() {
        // The title bar's right text serves as the save button, and the more icon is hidden.
        tv_right.setText(R.string.scene_save);
        tv_right.setTextColor(Color.parseColor("#309BD1"));
        tv_right.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_more).setVisibility(View.GONE);

        if (mAliScene != null) {
            // Runs only when editing. A null reply or null records leave the screen empty with no
            // message, while a failure shows a toast.
            SceneController.getInstance().getAliTaskList(this, mAliScene.getId(), 0, 100, new NetCallBack<ListData<SceneAliTask>>() {
                @Override
                public void onSuccess(ListData<SceneAliTask> sceneAliTaskListData) {
                    if (sceneAliTaskListData != null && sceneAliTaskListData.getRecords() != null) {
                        getTaskWithAliProperty(sceneAliTaskListData.getRecords());
                    }
                }

                @Override
                public void onFail(int i, String s) {
                    DialogUtil.showToastFail(SceneLinkageActivity.this, getString(R.string.loading_fail));
                }
            });
        }
    }


    /**
     * Sends one property request per task, so rows are appended in the order the replies arrive,
     * not the order of the list. Each successful reply adds one row. The first "condition"
     * property seen across all replies becomes the shared trigger, and later ones are ignored. Any
     * other property becomes the row's action, so if a task has several, the last one wins.
     */
    private void getTaskWithAliProperty(List<SceneAliTask> list) {
        for (SceneAliTask task : list) {
            SceneController.getInstance().getAliTaskWithAliProperty(SceneLinkageActivity.this, task.getId(), new NetCallBack<AliTaskWithPropertyList>() {
                @Override
                public void onSuccess(AliTaskWithPropertyList aliTaskWithPropertyList) {
                    if (aliTaskWithPropertyList != null) {
                        LinkAgeBean linkAgeBean = new LinkAgeBean();
                        linkAgeBean.setTaskid(task.getId());
                        // Replaces the device's product object with a new one that holds only the
                        // task's product key. Any other product fields the device had are dropped.
                        task.getDeviceVO().setProductVO(new SmcProduct());
                        task.getDeviceVO().getProductVO().setProductKey(task.getProductKey());
                        linkAgeBean.setmDevice(task.getDeviceVO());
                        for (SceneDeviceAction action : aliTaskWithPropertyList.getAliPropertyList()) {
                            if ("condition".equals(action.getPropertyDataType())) {
                                if (mSceneTriggerAction == null) {
                                    mSceneTriggerAction = action;
                                    refreshAction();
                                    // Scans every device the user owns for one whose product key
                                    // and device name equal the task's trigger. If several match,
                                    // the last one stays as the trigger.
                                    List<SmcUserDevice> devices = DeviceController.getInstance().getAllDevice();
                                    for (SmcUserDevice device : devices) {
                                        if (aliTaskWithPropertyList.getAliTaskVO().getTriggerProductKey().equals(device.getDeviceVO().getProductVO().getProductKey()) && aliTaskWithPropertyList.getAliTaskVO().getTriggerDeviceName().equals(device.getDeviceVO().getDeviceName())) {
                                            mSmcTriggerDeviceInfo = device.getDeviceVO();
                                            refreshTriggerDevice();
                                        }
                                    }
                                }
                            } else {
                                linkAgeBean.setmAction(action);
                            }
                        }

                        // Row ids run 0, 1, 2 in insertion order and are never reused after a
                        // delete. The pickers send this id back as "key_id", and onChooseDevice
                        // and onChooseAction use it to find the row.
                        linkAgeBean.setId(nextRowId++);
                        linkAgeBeanList.add(linkAgeBean);
                        refreshActionList();
                    }
                }

                @Override
                public void onFail(int i, String s) {
                    DialogUtil.showToastFail(SceneLinkageActivity.this, getString(R.string.loading_fail));
                }
            });
        }
    }

    /**
     * Posted through runOnUiThread so it can be called from network callbacks as well as from
     * onCreate. With a trigger device set, the chosen layout shows its nickname and icon.
     * Otherwise only the add layout shows, and the name is blanked.
     */
    private void refreshTriggerDevice() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSmcTriggerDeviceInfo != null) {
                    layout_trigger_add.setVisibility(View.GONE);
                    layout_trigger.setVisibility(View.VISIBLE);
                    iv_device.setVisibility(View.VISIBLE);
                    tv_device_name.setText(mSmcTriggerDeviceInfo.getNickName());
                    setDeviceIcon(mSmcTriggerDeviceInfo);
                } else {
                    tv_device_name.setText("");
                    iv_device.setVisibility(View.GONE);
                    layout_trigger_add.setVisibility(View.VISIBLE);
                    layout_trigger.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setDeviceIcon(SmcDeviceInfo mSmcDeviceInfo) {
        // A null device type is mapped to "" because switching on a null String throws. "" and
        // every unlisted type fall to the default icon, and several types share one icon.
        switch (mSmcDeviceInfo.getDeviceType() == null ? "" : mSmcDeviceInfo.getDeviceType()) {
            case "gasVirtualWaterHeater":
                iv_device.setImageDrawable(getDrawable(R.mipmap.scene_device_xdg));
                break;
            case "bathHeater":
                iv_device.setImageDrawable(getDrawable(R.mipmap.scene_device_yb));
                break;
            case "panelLight":
                iv_device.setImageDrawable(getDrawable(R.mipmap.scene_device_mbd));
                break;
            case "gasStove":
                iv_device.setImageDrawable(getDrawable(R.mipmap.scene_device_rqz));
                break;
            case "rangeHood":
                iv_device.setImageDrawable(getDrawable(R.mipmap.scene_device_yyj));
                break;
            case "steamOven":
                iv_device.setImageDrawable(getDrawable(R.mipmap.scene_device_zkx));
                break;
            case "dish_washing_machine":
                iv_device.setImageDrawable(getDrawable(R.mipmap.scene_device_xwj));
                break;
            case "waterPurifier":
                iv_device.setImageDrawable(getDrawable(R.mipmap.scene_device_jsj));
                break;
            case "sterilizerCabinet":
                iv_device.setImageDrawable(getDrawable(R.mipmap.scene_device_xdg));
                break;
            case "nxp":
                iv_device.setImageDrawable(getDrawable(R.mipmap.scene_device_blelock));
                break;
            case "SmartDoor":
                iv_device.setImageDrawable(getDrawable(R.mipmap.scene_device_wifilock));
                break;
            case "Light":
                iv_device.setImageDrawable(getDrawable(R.mipmap.scene_device_mbd));
                break;
            default:
                iv_device.setImageDrawable(getDrawable(R.mipmap.item_device_mbd));
                break;
        }
    }

    /**
     * Shows the trigger action's property name, or "----" when none is chosen, for example right
     * after a new trigger device cleared the old action.
     */
    private void refreshAction() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSceneTriggerAction != null) {
                    tv_tigger_action.setText(mSceneTriggerAction.getPropertyName());
                } else {
                    tv_tigger_action.setText("----");
                }
            }
        });
    }

    /**
     * Posted to the UI thread because callers include the property-request callbacks.
     */
    private void refreshActionList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSceneLinkageAdapter != null) {
                    mSceneLinkageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled picker returns early, which also skips the super call at the end.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case RequestCode_ChooseTriggerDeivce:
                SmcDeviceInfo smcDeviceInfo = (SmcDeviceInfo) data.getSerializableExtra("data");
                // A new trigger device clears the trigger action, because the old action was
                // picked for the previous device. A null extra leaves both unchanged.
                if (smcDeviceInfo != null) {
                    mSmcTriggerDeviceInfo = smcDeviceInfo;
                    mSceneTriggerAction = null;
                    refreshTriggerDevice();
                    refreshAction();
                }
                break;
            case RequestCode_ChooseTriggerAction:
                // There is no null check here, so a reply without "data" clears the trigger
                // action.
                SceneDeviceAction action = (SceneDeviceAction) data.getSerializableExtra("data");
                mSceneTriggerAction = action;
                refreshAction();
                break;
            case RequestCode_ChooseActionDeivce:
                // A missing "key_id" yields -1, which onChooseDevice and onChooseAction treat as a
                // request for a new row.
                int deviceRowId = data.getIntExtra("key_id", -1);
                SmcDeviceInfo rowDevice = (SmcDeviceInfo) data.getSerializableExtra("data");
                onChooseDevice(rowDevice, deviceRowId);
                break;
            case RequestCode_ChooseAction:
                int actionRowId = data.getIntExtra("key_id", -1);
                SceneDeviceAction rowAction = (SceneDeviceAction) data.getSerializableExtra("data");
                onChooseAction(rowAction, actionRowId);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finds the row by id, or appends a new one for -1, then sets its device and clears its
     * action, since that action belonged to the old device. With nextRowId at 3 and id -1, a row
     * with id 3 is added and nextRowId becomes 4. An id that matches no row changes nothing, but
     * the adapter is still notified.
     */
    private void onChooseDevice(SmcDeviceInfo smcDeviceInfo, int id) {
        LinkAgeBean linkAgeBean = null;
        if (id == -1) {
            linkAgeBean = new LinkAgeBean();
            linkAgeBean.setId(nextRowId++);
            linkAgeBeanList.add(linkAgeBean);
        } else {
            for (LinkAgeBean l : linkAgeBeanList) {
                if (l.getId() == id) {
                    linkAgeBean = l;
                }
            }
        }
        if (linkAgeBean != null) {
            linkAgeBean.setmDevice(smcDeviceInfo);
            linkAgeBean.setmAction(null);
        }
        if (mSceneLinkageAdapter != null) {
            mSceneLinkageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same row lookup as onChooseDevice but sets only the action and keeps the device. A
     * new row made for id -1 has an action and no device.
     */
    private void onChooseAction(SceneDeviceAction action, int id) {
        LinkAgeBean linkAgeBean = null;
        if (id == -1) {
            linkAgeBean = new LinkAgeBean();
            linkAgeBean.setId(nextRowId++);
            linkAgeBeanList.add(linkAgeBean);
        } else {
            for (LinkAgeBean l : linkAgeBeanList) {
                if (l.getId() == id) {
                    linkAgeBean = l;
                }
            }
        }
        if (linkAgeBean != null) {
            linkAgeBean.setmAction(action);
        }
        if (mSceneLinkageAdapter != null) {
            mSceneLinkageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks run in order, trigger device first and then trigger action, and each failure shows a
     * one-button tip and stops. Only after both pass does the name dialog open, prefilled with the
     * scene's name when editing or a default name when new.
     */
    private void showReNameDialog() {
        if (mSmcTriggerDeviceInfo == null) {
            DialogUtil.showWeuiSingleBtnDialog(this, getString(R.string.scene_custom_tips_choose_device), getString(R.string.bind_iknow), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dismissDialog(SceneLinkageActivity.this);
                }
            });
            return;
        }
        if (mSceneTriggerAction == null) {
            DialogUtil.showWeuiSingleBtnDialog(this, getString(R.string.scene_custom_tips_choose_action), getString(R.string.bind_iknow), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dismissDialog(SceneLinkageActivity.this);
                }
            });
            return;
        }

        DialogUtil.showWeuiEditTextDialog(this, getString(R.string.scene_custom_create), mAliScene == null ? getString(R.string.scene_custom_default) : mAliScene.getSceneName(), getString(R.string.dialog_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dismissDialog(SceneLinkageActivity.this);
            }
        }, getString(R.string.dialog_sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sure-button listener receives the dialog's EditText as its view, so this
                // cast reads the typed name.
                EditText et = (EditText) v;
                if (TextUtils.isEmpty(et.getText().toString())) {
                    ToastUtil.show(SceneLinkageActivity.this, getString(R.string.me_nickname_null));
                    return;
                }
                if (TextUtil.isEmoji(et.getText().toString())) {
                    ToastUtil.show(SceneLinkageActivity.this, getString(R.string.me_no_emoji));
                    return;
                }

                // The limit counts Java chars: a 20-char name passes and a 21-char name is
                // rejected.
                if (et.getText().toString().length() > 20) {
                    ToastUtil.show(SceneLinkageActivity.this, getString(R.string.me_nickname_limit));
                    return;
                }

                // The text watcher below does not run this check, so a row without an action only
                // shows up when the button is tapped.
                if (!checkAction()) {
                    ToastUtil.show(SceneLinkageActivity.this, getString(R.string.scene_action_null));
                    return;
                }
                // The dialog closes before the save request is sent. A save failure is then shown
                // as a toast on this screen, which stays open.
                DialogUtil.dismissDialog(SceneLinkageActivity.this);
                saveScene(et.getText().toString());
            }
        }, new DialogUtil.DialogEditTextWatcher() {
            // Runs the same three name checks as the sure button. The first one that fails sets
            // its tip and disables the button. When all pass, the tip is cleared and the button is
            // enabled again.
            @Override
            public void afterTextChanged(Editable s) {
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

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * True when every row has an action. An empty row list also passes, so a scene can be saved
     * with only a trigger and no tasks.
     */
    private boolean checkAction() {
        boolean havaAllAction = true;
        for (LinkAgeBean bean : linkAgeBeanList) {
            if (bean.getmAction() == null) {
                havaAllAction = false;
                break;
            }
        }
        return havaAllAction;
    }

    private void saveScene(String name) {
        // When editing, the passed-in scene is reused, so its id and other fields go back with the
        // new name. A new scene starts from a fresh object.
        AliScene scene = mAliScene != null ? mAliScene : new AliScene();
        scene.setIsUse(1);
        scene.setSceneType("Link");
        scene.setSceneName(name);
        scene.setUserKeyid(UserController.getInstance().getmUserInfo().getId());
        SceneController.getInstance().saveScene(this, scene, new NetCallBack<AliScene>() {
            @Override
            public void onSuccess(AliScene aliScene) {
                // A non-null reply is used so the tasks point at the scene id the server returned.
                // Otherwise the local scene object is used. This screen closes in both cases.
                if (aliScene != null) {
                    createTasks(aliScene);
                    // Returns to SceneTypeChooseActivity with FLAG_ACTIVITY_CLEAR_TOP and a
                    // "data_finish" marker under "key_data", then closes this screen.
                    Intent intent = new Intent();
                    intent.setClass(SceneLinkageActivity.this, SceneTypeChooseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("key_data", "data_finish");
                    startActivity(intent);
                    finish();
                } else {
                    createTasks(scene);
                    finish();
                }
            }

            @Override
            public void onFail(int i, String s) {
                DialogUtil.showToastFail(SceneLinkageActivity.this, getString(R.string.scene_save_fail));
            }
        });
    }

    /**
     * Builds one task per row, and every task shares the same trigger fields. The trigger action,
     * trigger device and each row action are read here without null checks. The checks in
     * showReNameDialog and checkAction run before saveScene is reached.
     */
    private void createTasks(AliScene scene) {

        for (LinkAgeBean bean : linkAgeBeanList) {
            SceneAliTask task = new SceneAliTask();
            // A row loaded from an existing task carries that task's id. A row added on this
            // screen carries whatever task id a new LinkAgeBean holds.
            task.setId(bean.getTaskid());
            task.setSceneKeyid(scene.getId());
            // Joins the trigger action id and the row action id with "!!!", so ids 7 and 12 give
            // "7!!!12".
            task.setIds(mSceneTriggerAction.getId() + "!!!" + bean.getmAction().getId());
            task.setProductKey(bean.getmAction().getProductKey());
            task.setDeviceName(bean.getmDevice().getDeviceName());
            // Builds a one-entry map from the row's property key to its value passed through
            // TextUtil.getFromJson. The same Gson string fills both thingStr and propertyStr.
            Map map = new HashMap<>();
            map.put(bean.getmAction().getPropertyKey(), TextUtil.getFromJson(bean.getmAction().getPropertyValue()));
            String s = new Gson().toJson(map);
            task.setThingStr(s);
            task.setPropertyStr(s);

            task.setTriggerAction(mSceneTriggerAction.getPropertyKey());
            task.setTriggerValue(mSceneTriggerAction.getPropertyValue());
            // The trigger always compares with "=" against the trigger action's stored property
            // value.
            task.setTriggerSign("=");
            task.setTriggerDeviceName(mSmcTriggerDeviceInfo.getDeviceName());
            task.setTriggerProductKey(mSmcTriggerDeviceInfo.getProductVO().getProductKey());

            // Each task is sent as its own request with nothing to order them. A success needs no
            // handling.
            SceneController.getInstance().saveAliTask(SceneLinkageActivity.this, task, new NetCallBack<Object>() {
                @Override
                public void onSuccess(Object o) {
                }

                @Override
                public void onFail(int i, String s) {
                    // A plain toast, as this screen may have closed by now.
                    ToastUtil.show(SceneLinkageActivity.this, getString(R.string.scene_save_fail));
                }
            });
        }
        // The dialog is closed as soon as all save requests are queued, not when they finish. A
        // failed task save is reported by a toast.
        DialogUtil.dismissDialog(SceneLinkageActivity.this);
    }

    @Override
    public void onClick(View view) {
        // Routes the title bar and trigger clicks. List rows are handled by the adapter.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Both the add layout and the device name open the device picker in "op_linkage" mode.
            // A reply comes back under RequestCode_ChooseTriggerDeivce.
            case R.id.layout_trigger_add:
            case R.id.tv_device_name://选择触发设备
                Intent chooseDeviceIntent = new Intent();
                chooseDeviceIntent.setClass(SceneLinkageActivity.this, SceneTimingDeviceActivity.class);
                chooseDeviceIntent.putExtra("type", "op_linkage");
                startActivityForResult(chooseDeviceIntent, RequestCode_ChooseTriggerDeivce);
                break;
            case R.id.tv_tigger_action://选择触发动作
                // The trigger action picker needs a device, so a tap before one is chosen does
                // nothing. The picker is asked for the "condition" properties of that device.
                if (mSmcTriggerDeviceInfo == null) return;
                Intent chooseActionIntent = new Intent();
                chooseActionIntent.setClass(SceneLinkageActivity.this, SceneTimingActionActivity.class);
                chooseActionIntent.putExtra("key_data_type", "condition");
                chooseActionIntent.putExtra("key_data", mSmcTriggerDeviceInfo);
                chooseActionIntent.putExtra("type", "op_linkage");
                startActivityForResult(chooseActionIntent, RequestCode_ChooseTriggerAction);
                break;
            case R.id.tv_right:
                // Saving starts with the checks and the name dialog, not with a direct request.
                showReNameDialog();
                break;
        }
    }
}
