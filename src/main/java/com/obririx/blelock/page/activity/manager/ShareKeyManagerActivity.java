/*
 * Manages a lock's temporary share keys: it fetches them from the server into a list, lets the
 * user delete a key or open its record history, and creates new keys through an overlay panel.
 * Creating a key runs in this order: submit checks, then ActivateLockActivity returns a password,
 * then the server encrypts it with the chosen time window and multi-use flag, then the result is
 * saved under the typed nickname and the detail screen opens. The two calendars and the multi-use
 * flag are shared by the pickers, the panel labels and the request. initView must build the
 * dialogs and panel views before any of the clicks that use them.
 */
package com.obririx.blelock.page.activity.manager;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obririx.blelock.bean.ManagerItem;
import com.obririx.blelock.page.activity.ActivateLockActivity;
import com.obririx.blelock.page.activity.TempKeyDetailActivity;
import com.obririx.blelock.page.activity.TempKeyOpenRecordActivity;
import com.obririx.blelock.page.widget.adapter.MultipleManagerAdapter;
import com.obririx.blelock.util.BLENetController;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.ToastUtil;
import com.smc.cloud.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * Uses the base activity's addTv, addViewFl and managerListAdapter, and fills its initView,
 * initData, setAdapter and addBtnClick hooks.
 */
public class ShareKeyManagerActivity extends MultipleManagerActivity {

    /**
     * Views of the add-key panel, all assigned in initAddView, so they are null until initView has
     * run.
     */
    private ImageView closeIv;
    private TextView submitTv;
    private EditText inputNameEd;
    private TextView changeStartTimeTv;
    private TextView changeEndTimeTv;
    private ImageView openForManyTimesCheckIv;
    private LinearLayout openForManyTimesLL;

    //日期选择
    private DatePickerDialog startDateDialog;
    private TimePickerDialog startTimeDialog;
    private DatePickerDialog endDateDialog;
    private TimePickerDialog endTimeDialog;
    /**
     * Hold the validity window of the key being created; the start is sent as epoch seconds.
     * addBtnClick replaces both objects each time the panel opens.
     */
    private Calendar startCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();
    /**
     * Only formats the panel labels; the server receives epoch seconds, never this text.
     */
    private SimpleDateFormat spf = new SimpleDateFormat("yyyy / MM / dd   HH:mm");
    //是否是多次密码
    private boolean isOpenForManyTimes = false;

    /**
     * Starts empty, so the list shows nothing until the first fetch started in initData completes.
     */
    private ArrayList<ManagerItem> shareKeyList = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        setTitleText(getString(R.string.blelock_lock_share_key));
        addTv.setText(R.string.blelock_create_temp_share_key);
        // The dialogs must exist before addBtnClick or a time-label click, because both call
        // updateDate, updateTime or show on them.
        initDateTimeDialog();
        initAddView();
    }

    @Override
    protected void initData() {
        super.initData();
        // Loads the share-key list once on start; later loads come after a create, a delete or a
        // delete event.
        getSharePasswordList();
    }

    private void initAddView() {
        View addView = LayoutInflater.from(this).inflate(R.layout.blelock_layout_add_temp_share, null);
        closeIv = addView.findViewById(R.id.iv_close);
        submitTv = addView.findViewById(R.id.tv_submit);
        inputNameEd = addView.findViewById(R.id.edit_text_input_name);
        changeStartTimeTv = addView.findViewById(R.id.tv_change_start_time);
        changeEndTimeTv = addView.findViewById(R.id.tv_change_end_time);
        openForManyTimesCheckIv = addView.findViewById(R.id.iv_open_for_many_times_check);
        openForManyTimesLL = addView.findViewById(R.id.ll_open_for_many_times);

        // Every panel view reports to this activity, and onClick dispatches on the view id.
        closeIv.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        changeStartTimeTv.setOnClickListener(this);
        changeEndTimeTv.setOnClickListener(this);
        openForManyTimesLL.setOnClickListener(this);

        // The panel lives inside addViewFl, so showing or hiding it means toggling addViewFl's
        // visibility.
        addViewFl.addView(addView);
    }

    private void putEditView() {
        changeStartTimeTv.setText(spf.format(startCalendar.getTime()));
        changeEndTimeTv.setText(spf.format(endCalendar.getTime()));
        // Resource 0 leaves the check box with no image, which is how the unchecked state is
        // drawn.
        openForManyTimesCheckIv.setImageResource(isOpenForManyTimes ?
                R.mipmap.blelock_icon_checkbox_selected : 0);
    }

    private void initDateTimeDialog() {
        // Picking a date keeps the calendar's hour and minute, then opens the matching time
        // dialog. The label text is refreshed only after a time is picked.
        startDateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                startDateDialog.dismiss();
                // The listener reads the startCalendar field when it runs, so it follows the new
                // object that addBtnClick assigns.
                startCalendar.set(year, month, day);
                startTimeDialog.show();
            }
        }, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                startCalendar.get(Calendar.DAY_OF_MONTH));

        startTimeDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                startCalendar.set(Calendar.HOUR_OF_DAY, hour);
                startCalendar.set(Calendar.MINUTE, minute);
                startTimeDialog.dismiss();
                putEditView();
            }
        }, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true);

        // Mirrors the start chain for the end of the window, writing to endCalendar and then
        // showing endTimeDialog.
        endDateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                endDateDialog.dismiss();
                endCalendar.set(year, month, day);
                endTimeDialog.show();
            }
        }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
                endCalendar.get(Calendar.DAY_OF_MONTH));


        endTimeDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                endCalendar.set(Calendar.HOUR_OF_DAY, hour);
                endCalendar.set(Calendar.MINUTE, minute);
                endTimeDialog.dismiss();
                putEditView();
            }
        }, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), true);
    }

    private void getSharePasswordList() {
        // Lists the records stored under BLEUtil.DEVICE_USER_ID. Each failure path shows the same
        // toast and leaves the current list unchanged.
        BLENetController.getSharePasswordList(BLEUtil.DEVICE_USER_ID, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int reason) {
                LogUtil.w("getSharePasswordList  onFailure" + reason);
                DialogUtil.showToastFail(ShareKeyManagerActivity.this, getString(R.string.blelock_get_share_password_list_fail));
            }

            @Override
            public void onResponse(String jsonStr) {
                LogUtil.w("getSharePasswordList  onResponse" + jsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Only status 0 is treated as success; any other status shows the failure
                    // toast.
                    if (jsonObject.getInt("status") == 0) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("records");
                        // shareKeyList is the same list handed to the adapter in setAdapter. It is
                        // cleared and refilled in place together with the notification, and the
                        // field must not be reassigned, or the adapter stops seeing updates.
                        final ArrayList<ManagerItem> newList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A record with a null or absent passwordNickname is shown under the
                            // unknown-user label. A missing "id" throws, which aborts the whole
                            // list.
                            String name = getString(R.string.blelock_unknown_user);
                            if (!jsonArray.getJSONObject(i).isNull("passwordNickname")) {
                                name = jsonArray.getJSONObject(i).getString("passwordNickname");
                            }
                            String id = jsonArray.getJSONObject(i).getString("id");
                            ManagerItem item = new ManagerItem(5, name, id);
                            newList.add(item);
                        }
                        // The list and the adapter are changed only inside this main-looper post,
                        // so the UI thread never sees a half-built list.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                shareKeyList.clear();
                                shareKeyList.addAll(newList);
                                managerListAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        DialogUtil.showToastFail(ShareKeyManagerActivity.this, getString(R.string.blelock_get_share_password_list_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.showToastFail(ShareKeyManagerActivity.this, getString(R.string.blelock_get_share_password_list_fail));
                }
            }
        });
    }

    private void addSharePassword() {
        // Submit first checks that a name is typed and that the window is not empty. For example,
        // with the defaults from addBtnClick the end is one day after the start, so the check
        // passes.
        if (TextUtils.isEmpty(inputNameEd.getText().toString())) {
            ToastUtil.show(this, getString(R.string.blelock_name_empty));
            return;
        }
        // Compared in whole seconds, the unit the server receives, so a start and end within the
        // same second count as equal and are rejected.
        long startTime = startCalendar.getTimeInMillis() / 1000;
        long endTime = endCalendar.getTimeInMillis() / 1000;
        if (startTime >= endTime) {
            ToastUtil.show(this, getString(R.string.blelock_start_time_after_end_time));
            return;
        }

        // The password comes back in onActivityResult under request code 6, which then continues
        // with encryptTempPassword.
        startActivityForResult(ActivateLockActivity.initIntent(this, 6), 6);
    }

    private void encryptTempPassword(String tmpPwd) {
        String pass = null;
        // Builds a string of "1C", the password length in lowercase hex, and then each character
        // prefixed by "0". A length under 16 gets a leading 0 to make two hex digits. For example,
        // "1234" gives "1C04" + "01020304", and a length of 10 gives "1C0a".
        if (tmpPwd.length() < 16) {
            pass = "1C0" + Integer.toString(tmpPwd.length(), 16);
        } else {
            pass = "1C" + Integer.toString(tmpPwd.length(), 16);
        }
        for (int i = 0; i < tmpPwd.length(); i++) {
            pass += "0" + tmpPwd.substring(i, i + 1);
        }

        // The times are read from the calendars again at this point rather than carried over from
        // addSharePassword.
        long startTime = startCalendar.getTimeInMillis() / 1000;
        long endTime = endCalendar.getTimeInMillis() / 1000;

        // Sends the encoded password with BLEUtil.DEVICE_CID and BLEUtil.DEVICE_DID, the window
        // and the multi-use flag. The "data" string in a success response is the encrypted
        // password that gets saved.
        BLENetController.encryptTempPassword(pass, BLEUtil.DEVICE_CID, BLEUtil.DEVICE_DID,
                startTime, endTime, isOpenForManyTimes, new NetClient.MyCallBack() {
                    @Override
                    public void onFailure(int reason) {
                        LogUtil.w("encryptTempPassword  onFailure:" + reason);
                        DialogUtil.showToastFail(ShareKeyManagerActivity.this, getString(R.string.blelock_encrypt_share_password_fail));
                    }

                    @Override
                    public void onResponse(String jsonStr) {
                        LogUtil.w("encryptTempPassword  onResponse:" + jsonStr);
                        try {
                            JSONObject json = new JSONObject(jsonStr);
                            if (json.getInt("status") == 0) {
                                String password = json.getString("data");
                                // The nickname is read from the field when this response arrives,
                                // not when submit was pressed.
                                String name = inputNameEd.getText().toString();
                                // commit to server
                                BLENetController.changeSharePassword(BLEUtil.DEVICE_USER_ID, name, password,
                                        new NetClient.MyCallBack() {
                                            @Override
                                            public void onFailure(int reason) {
                                                LogUtil.w("changeSharePassword  onFailure:" + reason);
                                                DialogUtil.showToastFail(ShareKeyManagerActivity.this, getString(R.string.blelock_save_share_password_fail));

                                            }

                                            @Override
                                            public void onResponse(String jsonStr) {
                                                LogUtil.w("changeSharePassword  onResponse:" + jsonStr);
                                                // show detail
                                                try {
                                                    JSONObject json = new JSONObject(jsonStr);
                                                    if (json.getInt("status") == 0) {
                                                        String id = json.getJSONObject("data").getString("id");
                                                        String name = json.getJSONObject("data").getString("passwordNickname");
                                                        startActivity(TempKeyDetailActivity.initIntent(ShareKeyManagerActivity.this, id, name));
                                                    } else {
                                                        DialogUtil.showToastFail(ShareKeyManagerActivity.this, getString(R.string.blelock_save_share_password_fail));
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    DialogUtil.showToastFail(ShareKeyManagerActivity.this, getString(R.string.blelock_save_share_password_fail));
                                                }
                                                // refresh list
                                                getSharePasswordList();
                                                // dismiss add view
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The visibility change is posted to the main
                                                        // looper.
                                                        addViewFl.setVisibility(View.GONE);
                                                    }
                                                });

                                            }
                                        });
                            } else {
                                DialogUtil.showToastFail(ShareKeyManagerActivity.this, getString(R.string.blelock_encrypt_share_password_fail));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtil.showToastFail(ShareKeyManagerActivity.this, getString(R.string.blelock_encrypt_share_password_fail));
                        }
                    }
                });
    }

    /**
     * Handles bus events with this tag. It ignores the id and reloads the full list.
     */
    @Subscriber(tag = "EVENT_BUS_TAG_DELETE_SHARE_KEY")
    private void onDeleteShareKey(String id) {
        getSharePasswordList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 6 matches addSharePassword. A cancelled activity or one that returns no
        // data stops the create flow here.
        if (requestCode == 6 && resultCode == RESULT_OK && data != null) {
            encryptTempPassword(data.getStringExtra("password"));

        }
    }

    @Override
    protected RecyclerView.Adapter setAdapter() {
        MultipleManagerAdapter adapter = new MultipleManagerAdapter(ShareKeyManagerActivity.this, shareKeyList);
        adapter.setOnItemClickListener(new MultipleManagerAdapter.OnItemClickListener() {
            @Override
            public void onRightBtn1Click(final ManagerItem item) {
                // The listener passed here does the delete; it first dismisses the dialog and then
                // calls the server.
                deleteCheckDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDialog(ShareKeyManagerActivity.this);
                        // The item's getUserId value is what identifies the share key to the
                        // server.
                        BLENetController.deleteSharePassword(item.getUserId(), new NetClient.MyCallBack() {
                            @Override
                            public void onFailure(int reason) {
                                LogUtil.w("deleteSharePassword  onFailure:" + reason);
                                DialogUtil.showToastFail(ShareKeyManagerActivity.this, getString(R.string.blelock_delete_share_password_fail));

                            }

                            @Override
                            public void onResponse(String jsonStr) {
                                LogUtil.w("deleteSharePassword  onResponse:" + jsonStr);
                                try {
                                    JSONObject json = new JSONObject(jsonStr);
                                    if (json.getInt("status") != 0) {
                                        DialogUtil.showToastFail(ShareKeyManagerActivity.this, getString(R.string.blelock_delete_share_password_fail));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DialogUtil.showToastFail(ShareKeyManagerActivity.this, getString(R.string.blelock_delete_share_password_fail));
                                }
                                // The list is reloaded after every delete reply, whatever its
                                // status, so it shows what the server holds.
                                getSharePasswordList();
                            }
                        });
                    }
                });
            }

            @Override
            public void onRightBtn2Click(ManagerItem item) {

            }

            @Override
            public void onItemClick(ManagerItem item) {
                // Tapping a row opens that key's open-record screen, passing its getUserId value
                // and name.
                startActivity(TempKeyOpenRecordActivity.initIntent(ShareKeyManagerActivity.this,
                        item.getUserId(), item.getName()));
            }
        });
        return adapter;
    }

    @Override
    protected void addBtnClick() {
        //避免大量多次点击
        if (addViewFl.getVisibility() == View.VISIBLE) return;
        // Each opening of the panel starts from a blank name, new calendars and the single-use
        // flag.
        inputNameEd.setText("");
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        // Calendar is lenient by default, so day 31 plus one rolls to the first of the next month.
        // The end keeps the same time of day as the start.
        endCalendar.set(Calendar.DAY_OF_MONTH, startCalendar.get(Calendar.DAY_OF_MONTH) + 1);
        // The dialogs were built with the values of the first calendars, so they are synced here
        // to open on the new window.
        startDateDialog.updateDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH),
                startCalendar.get(Calendar.DAY_OF_MONTH));
        startTimeDialog.updateTime(startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));
        endDateDialog.updateDate(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
                endCalendar.get(Calendar.DAY_OF_MONTH));
        endTimeDialog.updateTime(endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE));
        isOpenForManyTimes = false;
        putEditView();
        // Once this is visible, the guard above ignores further add clicks until the panel is
        // closed.
        addViewFl.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The base activity's click handling runs first for every click; the ids below are only
        // the panel's.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                // Closing only hides the panel; the typed values stay until addBtnClick resets
                // them.
                addViewFl.setVisibility(View.GONE);
                break;
            case R.id.tv_submit:
                addSharePassword();
                break;
            case R.id.tv_change_start_time:
                startDateDialog.show();
                break;
            case R.id.tv_change_end_time:
                endDateDialog.show();
                break;
            case R.id.ll_open_for_many_times:
                // The flag is toggled and the check box redrawn at once; the flag is sent only
                // with the next encrypt request.
                isOpenForManyTimes = !isOpenForManyTimes;
                putEditView();
                break;
            default:
                break;
        }
    }
}
