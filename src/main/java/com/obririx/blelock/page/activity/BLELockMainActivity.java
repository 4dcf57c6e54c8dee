/*
 * Lock home page. It takes the device key id from its launching intent, shows a loading dialog and
 * resolves that id through BLENetController into the device's did and name, then asks the API
 * service for a CID. The results go into static BLEUtil fields that other lock pages read. Until
 * DEVICE_DID is set, taps only show a wait toast. Event-bus tags refresh the title, reload the
 * detail or close the page, and onDestroy disconnects BLE and clears those fields.
 */
package com.obririx.blelock.page.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obririx.blelock.page.activity.manager.ShareKeyManagerActivity;
import com.obririx.blelock.util.BLENetController;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.cloud.net.retrofit.RetrofitClient;
import com.obririx.cloud.net.retrofit.RetrofitFactory;
import com.obririx.cloud.net.retrofit.SimpleSubscriber;
import com.obririx.cloud.utils.DeviceTools;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.ToastUtil;
import com.smc.cloud.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class BLELockMainActivity extends BaseBLELockActivity implements View.OnClickListener {

    //锁主页面

    private ImageView lockStatusIv;
    private TextView lockHintTv;
    private LinearLayout lockSettingLl;
    private LinearLayout openDoorRecordLl;
    private LinearLayout lockShareLl;

    // index页传来的deviceKeyId
    private String deviceKeyId;

    /**
     * The extra key "deviceKeyId" must match the one read back in initData.
     */
    public static Intent initIntent(Context context, String deviceKeyId) {
        Intent intent = new Intent(context, BLELockMainActivity.class);
        intent.putExtra("deviceKeyId", deviceKeyId);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        //把状态栏改成深色
        DeviceTools.setLightStatusBar(this, false);
        leftBtnIv.setImageResource(R.mipmap.blelock_icon_back_white);
        titleTv.setTextColor(ContextCompat.getColor(this, R.color.white_ffffff));
        lockStatusIv.setOnClickListener(this);
        lockSettingLl.setOnClickListener(this);
        openDoorRecordLl.setOnClickListener(this);
        lockShareLl.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        deviceKeyId = getIntent().getStringExtra("deviceKeyId");
        // 需要一个等待状态
        DialogUtil.showLoadingDialog(BLELockMainActivity.this, "");
        // The empty string is ignored; the same method also runs on the
        // EVENT_BUS_TAG_GET_DEVICE_DETAIL event.
        getDeviceDetail("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭BLE
        BLEUtil.disConnect();
        // Clearing these shared statics after disconnecting means the next lock page starts
        // without this lock's ids, name or config.
        BLEUtil.DEVICE_CID = "";
        BLEUtil.DEVICE_DID = "";
        BLEUtil.DEVICE_KEY_ID = "";
        BLEUtil.DEVICE_CONFIG = "";
        BLEUtil.DEVICE_NAME = "";
    }

    @Override
    public void onClick(View v) {

        // DEVICE_DID is set in onResponse before the CID request starts, so this gate opens while
        // DEVICE_CID may still be empty.
        if (TextUtils.isEmpty(BLEUtil.DEVICE_DID)) {
            ToastUtil.show(this, getString(R.string.please_wait));
            return;
        }

        switch (v.getId()) {
            case R.id.iv_lock_status: // 开锁
                // WakeUpLockActivity gets a distinct mode code for each action; the share page
                // opens directly without one.
                startActivity(WakeUpLockActivity.initIntent(this, 4));
                break;
            case R.id.ll_lock_setting: // 锁基本设置
                startActivity(WakeUpLockActivity.initIntent(this, 1));
                break;
            case R.id.ll_lock_open_door_record: // 开门记录
                startActivity(WakeUpLockActivity.initIntent(this, 3));
                break;
            case R.id.ll_lock_share: // 钥匙分享管理
                startActivity(ShareKeyManagerActivity.class);
                break;
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "EVENT_BUS_TAG_ON_CHANGE_BLE_NICKNAME")
    private void changeName(String name) {
        // The passed name is ignored and the title is read from BLEUtil.DEVICE_NAME, so that field
        // must already hold the new name when the event is posted.
        setTitleText(BLEUtil.DEVICE_NAME);
    }

    @Subscriber(tag = "EVENT_BUS_TAG_RESET_DATA")
    private void resetData(String data) {
        finish();
    }

    @Subscriber(tag = "EVENT_BUS_TAG_GET_DEVICE_DETAIL")
    private void getDeviceDetail(String data) {
        // 把锁的keyId转化成did(deviceId)
        BLENetController.selectDetailById(deviceKeyId, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int code) {
                LogUtil.w("selectDetailById onFailure:" + code);
                DialogUtil.dismissLoadingDialog();
                DialogUtil.showToastFail(BLELockMainActivity.this, getString(R.string.get_detail_by_device_key_id_fail));

            }

            @Override
            public void onResponse(String response) {
                LogUtil.w("selectDetailById onResponse:" + response);
                // The key id is stored before the status check, so it is set even when the lookup
                // fails.
                BLEUtil.DEVICE_KEY_ID = deviceKeyId;
                try {
                    JSONObject object = new JSONObject(response);
                    // 如果status不等于0,返回不成功页面提示用户
                    if (object.getInt("status") == 0) {
                        // The name is kept only when it is non-empty and not the text "null",
                        // which getString returns for a JSON null; otherwise DEVICE_NAME keeps its
                        // previous value.
                        if (!TextUtils.isEmpty(object.getJSONObject("data").getString("nxpDeviceName"))
                                && !(object.getJSONObject("data").getString("nxpDeviceName")).equals("null")) {
                            BLEUtil.DEVICE_NAME = object.getJSONObject("data").getString("nxpDeviceName");
                        }
                        // getString throws JSONException if data or did is missing, which leads to
                        // the catch below: the loading dialog is closed and the failure toast is
                        // shown.
                        BLEUtil.DEVICE_DID = object.getJSONObject("data").getString("did");
                        getDeviceCID();

                    } else {
                        DialogUtil.dismissLoadingDialog();
                        DialogUtil.showToastFail(BLELockMainActivity.this, getString(R.string.get_detail_by_device_key_id_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.dismissLoadingDialog();
                    DialogUtil.showToastFail(BLELockMainActivity.this, getString(R.string.get_detail_by_device_key_id_fail));

                }
            }
        });
    }

    private void getDeviceCID() {
        RetrofitFactory.getApiService(this).getDeviceCID(BLEUtil.DEVICE_USER_ID)
                .compose(RetrofitClient.schedulersTransformer()).subscribe(new SimpleSubscriber<String>() {
            @Override
            public void onSuccess(String s) {
                DialogUtil.dismissLoadingDialog();
                // The loading dialog closes here only once the CID arrives. The title update is
                // posted to the main looper so that it runs on the UI thread.
                BLEUtil.DEVICE_CID = s;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setTitleText(BLEUtil.DEVICE_NAME);
                    }
                });

            }
        });
    }

    @Override
    protected void findViews() {
        super.findViews();
        lockStatusIv = findViewById(R.id.iv_lock_status);
        lockHintTv = findViewById(R.id.tv_lock_hint);
        lockSettingLl = findViewById(R.id.ll_lock_setting);
        openDoorRecordLl = findViewById(R.id.ll_lock_open_door_record);
        lockShareLl = findViewById(R.id.ll_lock_share);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.blelock_activity_lock_main;
    }


    // 锁状态变化事件，暂不处理
    @Subscriber(tag = "EVENT_BUS_TAG_lOCK_STATUS_CHANGE")
    private void addBLELockSuccess(boolean b) {

    }

}
