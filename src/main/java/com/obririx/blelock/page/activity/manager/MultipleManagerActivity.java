/*
 * Provides the shared screen for managing a lock's inner users: a RecyclerView list, an add button
 * and an overlay panel (addViewFl) that subclasses fill with their own form. Data comes from two
 * sources. getInnerUserList fetches server records (nicknames and key ids) into recordList and
 * then calls onGetInnerUserListSuccess, where a subclass can ask the lock over BLE for its own
 * slot list. Lock replies arrive on the event bus in getBleNotify, which routes them by command
 * code to the onGetListResult, onAddResult, onDeleteResult and onCheckPasswordResult hooks.
 * saveInnerUserData writes a record back and, on success, reloads the list and hides the panel;
 * initView uses the views that findViews assigns.
 */
package com.obririx.blelock.page.activity.manager;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obririx.blelock.bean.DeviceInnerUserData;
import com.obririx.blelock.page.activity.BaseBLELockActivity;
import com.obririx.blelock.util.BLEModel;
import com.obririx.blelock.util.BLENetController;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.cloud.utils.DensityUtil;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.ItemDecorationUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.smc.cloud.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

public abstract class MultipleManagerActivity extends BaseBLELockActivity implements View.OnClickListener {
    /**
     * Server-side records for the current user type; replaced on every list response and read by
     * subclasses to attach nicknames and key ids to lock slots.
     */
    protected ArrayList<DeviceInnerUserData.Records> recordList = new ArrayList<>();
    protected RecyclerView.Adapter managerListAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.blelock_activity_multiple_manager;
    }

    @Override
    protected void initView() {
        super.initView();
        initManagerListRv();
        addTv.setOnClickListener(this);
    }

    /**
     * Read only once, in initManagerListRv, so a subclass must set these before initView runs; a
     * columnCount of 1 or less gives a vertical list, and a larger value gives a grid with that
     * many columns.
     */
    protected int columnCount = 1;
    /**
     * Item spacing in dp, converted to pixels with dip2px before it becomes the divider.
     */
    protected int lineSpace = 7;

    protected void initManagerListRv() {
        managerListRv.setLayoutManager(columnCount <= 1 ? new LinearLayoutManager(this) : new GridLayoutManager(this, columnCount));
        managerListRv.addItemDecoration(ItemDecorationUtil.getHorDivider(0, DensityUtil.dip2px(this, lineSpace)));
        // setAdapter is a factory called once here; the subclass builds an adapter over its own
        // list, and keeping it in managerListAdapter lets subclasses call notifyDataSetChanged
        // after a lock reply.
        managerListAdapter = setAdapter();
        managerListRv.setAdapter(managerListAdapter);
    }

    protected abstract RecyclerView.Adapter setAdapter();

    /**
     * Shows a loading dialog and requests the records of the given user type for
     * BLEUtil.DEVICE_KEY_ID; the dialog is dismissed in both callbacks.
     */
    protected void getInnerUserList(String userType) {
        DialogUtil.showLoadingDialog(this, "");
        BLENetController.getDeviceInnerUserList(BLEUtil.DEVICE_KEY_ID, userType, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int e) {
                LogUtil.w("getInnerUserList  onFailure" + e);
                DialogUtil.dismissLoadingDialog();
                DialogUtil.showToastFail(MultipleManagerActivity.this, getString(R.string.blelock_get_inner_user_fail));
            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("getInnerUserList:" + response);
                // Cleared before parsing, so a non-zero status or malformed JSON leaves the list
                // empty rather than holding the previous response.
                recordList.clear();
                try {
                    JSONObject bodyJson = new JSONObject(response);
                    if (bodyJson.getInt("status") == 0) {
                        // The "data" member is a nested JSON string that fastjson maps onto
                        // DeviceInnerUserData; a null result or null records adds nothing.
                        DeviceInnerUserData deviceInnerUserData = JSON.parseObject(bodyJson.getString("data"), DeviceInnerUserData.class);
                        if (deviceInnerUserData != null && deviceInnerUserData.getRecords() != null) {
                            recordList.addAll(deviceInnerUserData.getRecords());
                        }
                    } else {
                        DialogUtil.showToastFail(MultipleManagerActivity.this, getString(R.string.blelock_get_inner_user_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.showToastFail(MultipleManagerActivity.this, getString(R.string.blelock_get_inner_user_fail));
                }
                DialogUtil.dismissLoadingDialog();
                // Reached after every response that arrives in onResponse, including a non-zero
                // status or a parse error, so the subclass still queries the lock; onFailure does
                // not call it.
                onGetInnerUserListSuccess(userType);
            }
        });
    }

    protected void onGetInnerUserListSuccess(String userType) {

    }

    /**
     * The shorter overloads fill in an empty keyId and an unLinkFlag of "0"; only the
     * five-argument form lets a caller pass a different unLinkFlag.
     */
    protected void saveInnerUserData(String userType, String userId, String nickName) {
        saveInnerUserData(userType, userId, nickName, "", "0");

    }

    protected void saveInnerUserData(String userType, String userId, String nickName, String keyId) {
        saveInnerUserData(userType, userId, nickName, keyId, "0");
    }

    protected void saveInnerUserData(String userType, String userId, String nickName, String keyId, String unLinkFlag) {
        BLENetController.changeDeviceInnerUser(BLEUtil.DEVICE_KEY_ID,
                userType,
                String.valueOf(userId),
                nickName,
                keyId,
                unLinkFlag,
                new NetClient.MyCallBack() {
                    @Override
                    public void onFailure(int e) {
                        LogUtil.w("changeDeviceInnerUser   onFailure" + e);
                        DialogUtil.showToastFail(MultipleManagerActivity.this, getString(R.string.blelock_change_inner_user_fail));
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject bodyJson = new JSONObject(response);
                            if (bodyJson.getInt("status") == 0) {
                                // Only a status of 0 leads to onSaveSuccess; any other outcome
                                // shows a toast and leaves the add panel as it is.
                                onSaveSuccess(userType);
                            } else {
                                DialogUtil.showToastFail(MultipleManagerActivity.this, getString(R.string.blelock_change_inner_user_fail));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtil.showToastFail(MultipleManagerActivity.this, getString(R.string.blelock_change_inner_user_fail));
                        }
                    }
                });
    }

    protected void onSaveSuccess(String userType) {
        getInnerUserList(userType);

        // Posting to the main looper runs the visibility change on the UI thread, whichever thread
        // the network callback uses.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                addViewFl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The cancel button only dismisses the dialog; the confirm listener belongs to the caller,
     * which must dismiss the dialog itself.
     */
    protected void deleteCheckDialog(View.OnClickListener rightBtnOnClickListener) {
        DialogUtil.showWeuiDoubleBtnDialog(this,
                getString(R.string.please_check),
                getString(R.string.blelock_del_tips),
                getString(R.string.blelock_account_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(MultipleManagerActivity.this);
                    }
                },
                getString(R.string.sure),
                rightBtnOnClickListener);
    }

    /**
     * Callers rely on this item order: position 0 means manager and position 1 means normal user.
     */
    protected void showIsManagerSelectDialog(OnOperItemClickL onOperItemClick) {
        String[] stringItems = new String[]{getString(R.string.blelock_manager), getString(R.string.blelock_normal)};
        DialogUtil.showActionSheetDialog(this, getString(R.string.blelock_please_select), stringItems, onOperItemClick);
    }

    protected void showEditNameDialog(String nameStr, View.OnClickListener okClickListener, DialogUtil.DialogEditTextWatcher dialogEditTextWatcher) {
        DialogUtil.showWeuiEditTextDialog(this,
                getString(R.string.blelock_please_input_name),
                nameStr,
                getString(R.string.blelock_account_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(MultipleManagerActivity.this);
                    }
                },
                getString(R.string.sure),
                okClickListener,
                dialogEditTextWatcher);
    }


    protected FrameLayout addViewFl;

    @Override
    protected void onLeftClick() {
        // While the panel is showing, the title bar's back action is ignored, so the panel closes
        // only through its own controls or when a result hides it.
        if (addViewFl.getVisibility() == View.VISIBLE) {
            return;
        } else {
            super.onLeftClick();
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule for the system back button.
        if (addViewFl.getVisibility() == View.VISIBLE) {
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_add:
                addBtnClick();
                break;
            default:
                break;
        }
    }

    protected abstract void addBtnClick();

    protected RecyclerView managerListRv;
    protected TextView addTv;


    @Override
    protected void findViews() {
        super.findViews();
        managerListRv = findViewById(R.id.rv_manager_list);
        addTv = findViewById(R.id.tv_btn_add);
        addViewFl = findViewById(R.id.fl_add_view);
    }

    /**
     * Empty hooks, each called from getBleNotify for its group of command codes; subclasses
     * override only the ones they need.
     */
    protected void onGetListResult(byte[] result) {

    }

    protected void onAddResult(byte[] result) {

    }

    protected void onDeleteResult(byte[] result) {

    }

    protected void onCheckPasswordResult(byte[] result) {

    }


    @Subscriber(tag = "EVENT_BUS_TAG_BLE_NOTIFY")
    private void getBleNotify(byte[] data) {
        // Raw notify bytes pass through BLEModel.bleDataProcess before they are indexed.
        byte[] resultData = BLEModel.bleDataProcess(data);
        // resultData[0] is the response command code
        switch (resultData[0]) {
            case 15:
            case 31:
            case 33:
                // A list reply is passed on only when byte 1 equals 1.
                if (resultData[1] == 1) {
                    onGetListResult(resultData);
                }
                break;
            case 11:
            case 20:
            case 24:
            case 39:
                onAddResult(resultData);
                break;
            case 13:
            case 22:
            case 26:
                onDeleteResult(resultData);
                break;
            case 59:
                onCheckPasswordResult(resultData);
                break;
            default:
        }
        // Dismissed after every notification, including codes that no hook handles, so any lock
        // reply ends a loading dialog that a request opened.
        DialogUtil.dismissLoadingDialog();
    }
}
