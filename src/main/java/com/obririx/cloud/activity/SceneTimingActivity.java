/*
 * Lets the user create or edit a timed scene by picking an execution time, a weekly repeat, one
 * device and one of that device's property actions, then saves it as a cron-scheduled scene with a
 * single task. When an existing scene arrives in the intent, initData parses its cron string into
 * the time and repeat fields and loads its task list. getAliPropery then takes the first task's
 * device and asks for its property action. The picker screens return through onActivityResult,
 * which updates the shared fields calendar, strCrontab, mSmcDeviceInfo and mSceneAction. Saving
 * goes through showReNameDialog, which requires time, device and action before saveScene builds
 * the cron string and sends it.
 */
package com.obririx.cloud.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.controller.SceneController;
import com.obririx.cloud.controller.UserController;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置执行任务界面(定时场景)
 */

public class SceneTimingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra holding the AliScene to edit; it is absent when a new scene is being created.
     */
    public static final String KEY_DATA = "key_data";
    private TextView tv_scene_timing_time;
    private TextView tv_device_name;
    private TextView tv_repeat;
    private TextView tv_device_action;

    /**
     * Request codes matched in onActivityResult to tell which picker screen returned.
     */
    private final int RequestCode_ChooseDeivce = 1;
    private final int RequestCode_ChooseRepeat = 2;
    private final int RequestCode_ChooseAction = 3;
    /**
     * Holds only the chosen hour and minute. It stays null until a time is picked or parsed, and
     * showReNameDialog refuses to save while it is null.
     */
    private Calendar calendar;
    /**
     * Day-of-week part of the cron: "" means run once, "*" means every day, and anything else is a
     * comma list of 1 to 7 where 1 is Sunday, e.g. "1,7" for weekends.
     */
    private String strCrontab = "";
    /**
     * Full cron string, read from the scene on load and rebuilt by saveScene.
     */
    private String strRepeat = "";
    private String[] arrCron;
    /**
     * Scene being edited; null in create mode, which decides between the create call and the two
     * update calls in saveScene.
     */
    private AliScene mAliScene;
    private SmcDeviceInfo mSmcDeviceInfo;
    /**
     * Action selected for the current device; it is cleared whenever a different device is chosen.
     */
    private SceneDeviceAction mSceneAction;

    /**
     * Tasks of the edited scene as loaded in initData; only the first is ever used.
     */
    private List<SceneAliTask> mSceneAliTasks = new ArrayList<>();
    private View layout_timing_exe_action;
    private TextView tv_right;
    /**
     * First task of the edited scene; saveScene fills this same object again rather than making a
     * new task, so the update applies to it.
     */
    private SceneAliTask aliTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_timing);
        // Null when the caller passed no scene, which leaves the screen in create mode.
        mAliScene = (AliScene) getIntent().getSerializableExtra(KEY_DATA);
        initView();
        initData();
        // Shows the repeat label even in create mode, where strCrontab is still "" and the label
        // reads run once.
        refreshRepeat();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.scene_timing_setting));
        tv_right = findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        findViewById(R.id.layout_timing_exe_time).setOnClickListener(this);
        findViewById(R.id.layout_timing_exe_repeat).setOnClickListener(this);
        findViewById(R.id.layout_timing_exe_device).setOnClickListener(this);
        layout_timing_exe_action = findViewById(R.id.layout_timing_exe_action);
        layout_timing_exe_action.setOnClickListener(this);
        tv_scene_timing_time = findViewById(R.id.tv_scene_timing_time);
        tv_device_name = findViewById(R.id.tv_device_name);
        tv_repeat = findViewById(R.id.tv_repeat);
        tv_device_action = findViewById(R.id.tv_device_action);
    }

    private void initData() {
        tv_right.setText(R.string.scene_save);
        tv_right.setTextColor(Color.parseColor("#309BD1"));
        tv_right.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_more).setVisibility(View.GONE);
        // mSmcDeviceInfo is still null on first creation, so the action row starts dimmed until a
        // device is known.
        if (mSmcDeviceInfo == null) {
            layout_timing_exe_action.setAlpha(0.5f);
        } else {
            layout_timing_exe_action.setAlpha(1f);
        }
        if (mAliScene != null) {
            strRepeat = mAliScene.getCronStr();
            if (!TextUtils.isEmpty(strRepeat)) {
                // Fields are seconds, minutes, hours, day, month, day of week, then an optional
                // year. For example "7 30 8 ? * 2,3,4,5,6" gives 8:30 with strCrontab "2,3,4,5,6".
                // A run-once string such as "7 30 8 D M ? Y" has "?" in field 5 and gives "".
                arrCron = strRepeat.split(" ");
                // A string with fewer than six fields leaves calendar null and the repeat at its
                // current value.
                if (arrCron != null && arrCron.length > 5) {
                    calendar = Calendar.getInstance();
                    // A non-numeric hour or minute field throws NumberFormatException here.
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(arrCron[2]));
                    calendar.set(Calendar.MINUTE, Integer.valueOf(arrCron[1]));
                    if ("?".equals(arrCron[5])) {
                        strCrontab = "";
                    } else if ("*".equals(arrCron[5]) || "1,2,3,4,5,6,7".equals(arrCron[5])) {
                        strCrontab = "*";
                    } else {
                        strCrontab = arrCron[5];
                    }
                    refreshTime();
                }
                refreshRepeat();
            }
            // Requests the scene's task list. An empty or null result leaves the device and action
            // unset, and a failure shows a toast.
            SceneController.getInstance().getAliTaskList(this, mAliScene.getId(), 0, 100, new NetCallBack<ListData<SceneAliTask>>() {
                @Override
                public void onSuccess(ListData<SceneAliTask> result) {
                    if (result != null && result.getRecords() != null) {
                        // The list is replaced rather than appended to, so a repeated load does
                        // not accumulate tasks.
                        mSceneAliTasks.clear();
                        mSceneAliTasks.addAll(result.getRecords());
                        getAliPropery();
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    DialogUtil.showToastFail(SceneTimingActivity.this, getString(R.string.loading_fail));
                }
            });

        }
    }

    /**
     * Treats the first task as the scene's only action. Its device is shown at once, then the
     * task's ids are sent to fetch the property action. Success also closes the loading dialog.
     * With no tasks nothing happens.
     */
    private void getAliPropery() {
        if (mSceneAliTasks.size() > 0) {
            aliTask = mSceneAliTasks.get(0);
            // The task's device object itself becomes the selected device.
            mSmcDeviceInfo = aliTask.getDeviceVO();
            // The device is given a product holding just the task's product key, replacing
            // whatever product it came with, so the device handed to the action chooser carries
            // that key.
            SmcProduct smcProduct = new SmcProduct();
            smcProduct.setProductKey(aliTask.getProductKey());
            mSmcDeviceInfo.setProductVO(smcProduct);
            refreshDevice();
            SceneController.getInstance().getAliProperty(this, mSceneAliTasks.get(0).getIds(), new NetCallBack<SceneDeviceAction>() {
                @Override
                public void onSuccess(SceneDeviceAction result) {
                    // A null result is accepted; refreshAction then clears the action text.
                    mSceneAction = result;
                    DialogUtil.dismissLoadingDialog();
                    refreshAction();
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    DialogUtil.showToastFail(SceneTimingActivity.this, getString(R.string.loading_fail));
                }
            });
        }
    }

    /**
     * Formats calendar as hour:minute with the minute padded to two digits and the hour not
     * padded, so hour 8 and minute 5 show as "8:05". Callers must have set calendar first.
     */
    private void refreshTime() {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String strMinute;
        if (minute < 10) {
            strMinute = 0 + "" + minute;
        } else {
            strMinute = String.valueOf(minute);
        }
        tv_scene_timing_time.setText(hour + ":" + strMinute);
    }

    /**
     * Maps strCrontab to a label. The fixed patterns get single labels. Anything else is split on
     * commas, and each day number from 1 (Sunday) to 7 (Saturday) becomes its short name, so "2,4"
     * shows the Monday and Wednesday names joined by a comma.
     */
    private void refreshRepeat() {
        //执行一次
        if ("".equals(strCrontab)) {
            tv_repeat.setText(getString(R.string.scene_timing_repeat_once));
        }
        // 每天
        else if ("*".equals(strCrontab)) {
            tv_repeat.setText(getString(R.string.scene_timing_repeat_everyday));
        } else if ("1,2,3,4,5,6,7".equals(strCrontab)) {
            tv_repeat.setText(getString(R.string.scene_timing_repeat_everyday));
        }
        // 周末
        else if ("1,7".equals(strCrontab)) {
            tv_repeat.setText(getString(R.string.scene_timing_repeat_weekend));
        }
        // 工作日
        else if ("2,3,4,5,6".equals(strCrontab)) {
            tv_repeat.setText(getString(R.string.scene_timing_repeat_workday));
        }
        // 自定义
        else {
            String[] weeks = strCrontab.split(",");
            StringBuffer week = new StringBuffer();
            for (String day : weeks) {
                // Empty pieces, as from a trailing comma, add nothing.
                if (!TextUtils.isEmpty(day)) {
                    if (!TextUtils.isEmpty(week)) {
                        week.append(",");
                    }
                    if (day.equals("1")) { // 周日
                        week.append(getString(R.string.scene_timing_repeat_sun));
                    } else if (day.equals("2")) { // 周一
                        week.append(getString(R.string.scene_timing_repeat_mon));
                    } else if (day.equals("3")) {
                        week.append(getString(R.string.scene_timing_repeat_tues));
                    } else if (day.equals("4")) {
                        week.append(getString(R.string.scene_timing_repeat_wed));
                    } else if (day.equals("5")) { // 周四
                        week.append(getString(R.string.scene_timing_repeat_thur));
                    } else if (day.equals("6")) {
                        week.append(getString(R.string.scene_timing_repeat_fri));
                    } else if (day.equals("7")) { // 周六
                        week.append(getString(R.string.scene_timing_repeat_sat));
                    }
                }
            }
            tv_repeat.setText(week.toString());
        }
    }

    private void refreshDevice() {
        // Posted to the UI thread because it is called from network callbacks as well as from
        // onActivityResult.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSmcDeviceInfo != null) {
                    // The action row becomes usable only once a device is set; onClick ignores it
                    // otherwise.
                    layout_timing_exe_action.setAlpha(1f);
                    tv_device_name.setText(mSmcDeviceInfo.getNickName());
                } else {
                    layout_timing_exe_action.setAlpha(0.5f);
                }
            }
        });
    }

    private void refreshAction() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSceneAction != null) {
                    tv_device_action.setText(mSceneAction.getPropertyName());
                } else {
                    tv_device_action.setText("");
                }
            }
        });
    }

    /**
     * The picker opens at the current clock time, not at the previously chosen time, and uses the
     * 24-hour format.
     */
    private void showTimerDialog() {
        final Calendar now = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Created here on the first pick in create mode, which satisfies the time check in
                // showReNameDialog.
                if (calendar == null) {
                    calendar = Calendar.getInstance();
                }
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                refreshTime();
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled pickers change nothing, and data is read only after this check.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case RequestCode_ChooseDeivce:
                SmcDeviceInfo deviceInfo = (SmcDeviceInfo) data.getSerializableExtra("data");
                if (deviceInfo != null) {
                    mSmcDeviceInfo = deviceInfo;
                    // 更换设备后需重新选择动作
                    mSceneAction = null;
                    // Both views are refreshed, so the row brightens and the old action text is
                    // cleared.
                    refreshDevice();
                    refreshAction();
                }
                break;
            case RequestCode_ChooseRepeat:
                // The repeat screen returns the new day-of-week string under "data", in the same
                // form as strCrontab.
                strCrontab = (String) data.getSerializableExtra("data");
                refreshRepeat();
                break;
            case RequestCode_ChooseAction:
                mSceneAction = (SceneDeviceAction) data.getSerializableExtra("data");
                refreshAction();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Requires calendar, mSmcDeviceInfo and mSceneAction to be non-null, which showReNameDialog
     * checks before calling. It fills the task from the action and device, builds a cron string
     * from calendar and strCrontab, stores both on the scene and sends them.
     */
    private void saveScene(String newName) {
        AliScene scene = mAliScene != null ? mAliScene : new AliScene();
        //保存后设为启用
        scene.setIsUse(1);
        SceneAliTask task = aliTask != null ? aliTask : new SceneAliTask();
        task.setIds(mSceneAction.getId());
        task.setProductKey(mSceneAction.getProductKey());
        task.setDeviceName(mSmcDeviceInfo.getDeviceName());
        Map<String, Object> map = new HashMap<>();
        // The property key maps to the value decoded by TextUtil.getFromJson. Gson serializes that
        // single-entry map, and the same JSON is set as both the thing and the property string.
        map.put(mSceneAction.getPropertyKey(), TextUtil.getFromJson(mSceneAction.getPropertyValue()));
        String paramStr = new Gson().toJson(map);
        task.setThingStr(paramStr);
        task.setPropertyStr(paramStr);
        StringBuffer stringBuffer = new StringBuffer();
        // The seconds field is a random whole number from 0 to 14, since Math.random() is below 1
        // and the cast truncates.
        stringBuffer.append((int) (Math.random() * 15) + " ");
        if ("".equals(strCrontab)) {
            // 执行一次的定时场景：秒 分 时 日 月 ? 年
            Calendar rightData = checkDateByTime();
            // Example: at 17:00, choosing 10:30 with a random 7 gives "7 30 10 D M ? Y", where D,
            // M and Y are tomorrow's day, month and year.
            stringBuffer.append(calendar.get(Calendar.MINUTE) + " ");
            stringBuffer.append(calendar.get(Calendar.HOUR_OF_DAY) + " ");
            stringBuffer.append(rightData.get(Calendar.DAY_OF_MONTH) + " ");
            // Calendar.MONTH counts from 0, so one is added to write months 1 to 12.
            stringBuffer.append((rightData.get(Calendar.MONTH) + 1) + " ");
            stringBuffer.append("?" + " ");
            stringBuffer.append(rightData.get(Calendar.YEAR));
        } else if ("*".equals(strCrontab)) {
            // 每天重复
            stringBuffer.append(calendar.get(Calendar.MINUTE) + " ");
            // Produces, for example, "3 30 10 ? * *".
            stringBuffer.append(calendar.get(Calendar.HOUR_OF_DAY) + " ");
            stringBuffer.append("?" + " ");
            stringBuffer.append("*" + " ");
            stringBuffer.append("*");
        } else {
            // 其它情况执行和用户选择一样的周期
            stringBuffer.append(calendar.get(Calendar.MINUTE) + " ");
            // Custom days go after the fixed "? *", so the list lands in field 5, where initData
            // reads it back. For example, weekends give "3 30 10 ? * 1,7".
            stringBuffer.append(calendar.get(Calendar.HOUR_OF_DAY) + " ");
            stringBuffer.append("?" + " ");
            stringBuffer.append("*" + " ");
            stringBuffer.append(strCrontab);
        }
        strRepeat = stringBuffer.toString();
        scene.setCronStr(strRepeat);
        // Ties the scene to the id of the user held by UserController.
        scene.setUserKeyid(UserController.getInstance().getmUserInfo().getId());
        scene.setSceneName(newName);
        // Marks the scene as a timed one.
        scene.setSceneType("Timing");

        // A new scene is created together with its task in one call. An existing scene is updated
        // with two calls, the scene only once its task has saved, and only the scene call's
        // success shows the confirmation.
        if (mAliScene == null) {
            // On success, a confirmation dialog appears. Its button returns RESULT_OK to the
            // caller and closes this screen.
            SceneController.getInstance().createSceneCron(this, scene, task, new NetCallBack<Object>() {
                @Override
                public void onSuccess(Object result) {
                    DialogUtil.showWeuiSingleBtnDialog(SceneTimingActivity.this, getString(R.string.scene_custom_create_success), getString(R.string.bind_iknow), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog(SceneTimingActivity.this);
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    DialogUtil.showToastFail(SceneTimingActivity.this, getString(R.string.scene_save_fail));
                }
            });
        } else {
            SceneController.getInstance().saveAliTask(this, task, new NetCallBack<Object>() {
                @Override
                public void onSuccess(Object result) {
                    saveEditedScene(scene);
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    DialogUtil.showToastFail(SceneTimingActivity.this, getString(R.string.scene_save_fail));
                }
            });
        }
    }

    /**
     * Sends the edited scene. On success, the confirmation button opens SceneTypeChooseActivity
     * with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing instance of it,
     * passes "data_finish" under "key_data", and then finishes this screen.
     */
    private void saveEditedScene(AliScene scene) {
        SceneController.getInstance().saveScene(this, scene, new NetCallBack<AliScene>() {
            @Override
            public void onSuccess(AliScene result) {
                DialogUtil.showWeuiSingleBtnDialog(SceneTimingActivity.this, getString(R.string.scene_custom_modify_success), getString(R.string.bind_iknow), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(SceneTimingActivity.this);
                        Intent intent = new Intent();
                        //跳转到我的场景界面
                        intent.setClass(SceneTimingActivity.this, SceneTypeChooseActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("key_data", "data_finish");
                        startActivity(intent);
                        finish();
                    }
                });
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                DialogUtil.showToastFail(SceneTimingActivity.this, getString(R.string.scene_save_fail));
            }
        });
    }

    /**
     * Checks time, device and action in that order and shows a tip for the first one missing. Only
     * when all three are set does it open the name dialog, prefilled with the current scene name
     * or the default.
     */
    private void showReNameDialog() {
        if (calendar == null) {
            DialogUtil.showWeuiSingleBtnDialog(this, getString(R.string.scene_custom_tips_choose_time), getString(R.string.bind_iknow), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dismissDialog(SceneTimingActivity.this);
                }
            });
            return;
        }
        if (mSmcDeviceInfo == null) {
            DialogUtil.showWeuiSingleBtnDialog(this, getString(R.string.scene_custom_tips_choose_device), getString(R.string.bind_iknow), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dismissDialog(SceneTimingActivity.this);
                }
            });
            return;
        }
        if (mSceneAction == null) {
            DialogUtil.showWeuiSingleBtnDialog(this, getString(R.string.scene_custom_tips_choose_action), getString(R.string.bind_iknow), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dismissDialog(SceneTimingActivity.this);
                }
            });
            return;
        }
        DialogUtil.showWeuiEditTextDialog(
                this,
                getString(R.string.scene_custom_create),
                mAliScene == null ? getString(R.string.scene_custom_default) : mAliScene.getSceneName(),
                getString(R.string.dialog_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(SceneTimingActivity.this);
                    }
                },
                getString(R.string.dialog_sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The confirm listener receives the dialog's EditText as its view, so the
                        // entered name is read from it.
                        final EditText et = (EditText) v;
                        // Checks the watcher's rules again (not empty, no emoji, at most 20
                        // characters) before saving. Each failure shows a toast and keeps the
                        // dialog open.
                        if (TextUtils.isEmpty(et.getText().toString())) {
                            ToastUtil.show(SceneTimingActivity.this, getString(R.string.me_nickname_null));
                            return;
                        } else if (TextUtil.isEmoji(et.getText().toString())) {
                            ToastUtil.show(SceneTimingActivity.this, getString(R.string.me_no_emoji));
                            return;
                        } else if (et.getText().toString().length() > 20) {
                            ToastUtil.show(SceneTimingActivity.this, getString(R.string.me_nickname_limit));
                            return;
                        }
                        DialogUtil.dismissDialog(SceneTimingActivity.this);
                        //保存并退出
                        saveScene(et.getText().toString());
                    }
                },
                new DialogUtil.DialogEditTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Runs on every edit and disables the confirm button, with a tip, while
                        // the name breaks a rule, e.g. a 21-character name.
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

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }
                }
        );
    }

    /**
     * 如：现在17点，选择10点，则执行在次日十点
     */
    private Calendar checkDateByTime() {
        // Starts from now and moves to tomorrow only when the chosen time has already passed
        // today. At 10:45 a choice of 10:30 gives tomorrow, while choosing 10:30 at 10:30 stays
        // today because the minute must be strictly later. Calendar.add carries into the month and
        // year at their ends.
        Calendar rightData = Calendar.getInstance();
        if (rightData.get(Calendar.HOUR_OF_DAY) > calendar.get(Calendar.HOUR_OF_DAY)) {
            rightData.add(Calendar.DAY_OF_MONTH, 1);
        } else if (rightData.get(Calendar.HOUR_OF_DAY) == calendar.get(Calendar.HOUR_OF_DAY)) {
            if (rightData.get(Calendar.MINUTE) > calendar.get(Calendar.MINUTE)) {
                rightData.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return rightData;
    }

    @Override
    public void onClick(View v) {
        // Each picker started for a result comes back through onActivityResult with its matching
        // request code.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_timing_exe_time:
                showTimerDialog();
                break;
            case R.id.layout_timing_exe_repeat:
                Intent rIntent = new Intent();
                rIntent.setClass(this, SceneTimingRepeatActivity.class);
                // Passes the current day-of-week string to the repeat screen.
                rIntent.putExtra("key_data", strCrontab);
                startActivityForResult(rIntent, RequestCode_ChooseRepeat);
                break;
            case R.id.layout_timing_exe_device:
                Intent dIntent = new Intent();
                dIntent.setClass(this, SceneTimingDeviceActivity.class);
                // OP_TIMING makes the device chooser return the picked device as a result instead
                // of opening the action screen.
                dIntent.putExtra(SceneTimingDeviceActivity.KEY_TYPE, SceneTimingDeviceActivity.OP_TIMING);
                startActivityForResult(dIntent, RequestCode_ChooseDeivce);
                break;
            case R.id.layout_timing_exe_action:
                // The action row does nothing until a device is chosen, since the device is passed
                // to the action screen below.
                if (mSmcDeviceInfo == null) {
                    return;
                }
                Intent aIntent = new Intent();
                aIntent.setClass(this, SceneTimingActionActivity.class);
                aIntent.putExtra("key_data", mSmcDeviceInfo);
                aIntent.putExtra(SceneTimingDeviceActivity.KEY_TYPE, SceneTimingDeviceActivity.OP_TIMING);
                startActivityForResult(aIntent, RequestCode_ChooseAction);
                break;
            case R.id.tv_right:
                // The save button goes through validation and naming before saveScene runs.
                showReNameDialog();
                break;
        }
    }

}
