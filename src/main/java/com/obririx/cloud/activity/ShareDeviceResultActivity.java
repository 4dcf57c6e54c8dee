/*
 * Shows the state of one device share passed in through the intent and lets the user act on it.
 * onCreate reads the ShareDeviceData extra, binds the views, then initData sets the icon, texts
 * and button label from the share status, closing the screen if the data or its device is missing.
 * The action button opens a confirm dialog. Confirming goes through onNextBtnClick, which deletes
 * the share when it is waiting or accepted and creates it again when it has stopped. After a
 * successful call, showOpResult shows a toast, posts a list-refresh event and closes the screen
 * after a short delay.
 */
package com.obririx.cloud.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.bean.ShareDeviceData;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.net.NetCallBack;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simple.eventbus.EventBus;

public class ShareDeviceResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key; the caller must put a Serializable ShareDeviceData under it, otherwise
     * initData finishes the screen at once.
     */
    public static final String KEY_SHARE_DATA = "key_share_data";

    /**
     * Read once in onCreate and never replaced; every later switch on the share status reads this
     * same object.
     */
    private ShareDeviceData mShareDeviceData;

    private TextView tv_result_wait, tv_result_fail, tv_result_success_time, tv_device_name, tv_account;
    private View layout_result_success;
    private ImageView iv_device, iv_head, iv_share_state;
    private Button btn_next_op;

    /**
     * Pattern gives year, month and day joined by dots, then 24-hour time; SimpleDateFormat is not
     * thread-safe, and here it is only used from initData on the UI thread.
     */
    private SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device_result);
        // getSerializableExtra returns null when the extra is absent, which initData checks before
        // touching any field.
        mShareDeviceData = (ShareDeviceData) getIntent().getSerializableExtra(KEY_SHARE_DATA);
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.share_device));
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_next_op).setOnClickListener(this);

        tv_result_wait = findViewById(R.id.tv_result_wait);
        tv_result_fail = findViewById(R.id.tv_result_fail);
        layout_result_success = findViewById(R.id.layout_result_success);
        tv_result_success_time = findViewById(R.id.tv_result_success_time);

        iv_device = findViewById(R.id.iv_device);
        tv_device_name = findViewById(R.id.tv_device_name);
        iv_head = findViewById(R.id.iv_head);
        tv_account = findViewById(R.id.tv_account);


        iv_share_state = findViewById(R.id.iv_share_state);
        btn_next_op = findViewById(R.id.btn_next_op);
        btn_next_op.setOnClickListener(this);
    }

    private void initData(){
        // finish() does not stop this method, so the return is needed to keep the code below from
        // dereferencing null data.
        if (mShareDeviceData == null || mShareDeviceData.getDeviceVO() == null){
            finish();
            return;
        }

        tv_device_name.setText(mShareDeviceData.getDeviceVO().getNickName());

        // The three states decide which result block is visible and what the action button says; a
        // status matching none of them leaves the layout's default visibility and button text.
        switch (mShareDeviceData.getShareStatus()) {
            //分享中（待接收）
            case ShareDeviceData.STATE_WAIT:
                iv_share_state.setImageDrawable(getDrawable(R.mipmap.iv_share_device_result_wait));
                layout_result_success.setVisibility(View.GONE);
                tv_result_fail.setVisibility(View.GONE);
                tv_result_wait.setVisibility(View.VISIBLE);
                btn_next_op.setText(getString(R.string.share_device_cancel));
                break;
            //接收分享
            case ShareDeviceData.STATE_SUCCESS:
                iv_share_state.setImageDrawable(getDrawable(R.mipmap.iv_share_device_result_success));
                // createTs is passed to Date as milliseconds since the epoch.
                tv_result_success_time.setText(dataFormat.format(new Date(mShareDeviceData.getCreateTs())));
                layout_result_success.setVisibility(View.VISIBLE);
                tv_result_fail.setVisibility(View.GONE);
                tv_result_wait.setVisibility(View.GONE);
                btn_next_op.setText(getString(R.string.share_device_stop));
                break;
            //分享停止
            case ShareDeviceData.STATE_FAIL:
                iv_share_state.setImageDrawable(getDrawable(R.mipmap.iv_share_device_result_fail));
                layout_result_success.setVisibility(View.GONE);
                tv_result_fail.setVisibility(View.VISIBLE);
                tv_result_wait.setVisibility(View.GONE);
                btn_next_op.setText(getString(R.string.share_device_reshare));
                break;
        }

        // The recipient's avatar arrives as a Base64 string and is decoded into a Bitmap here.
        Bitmap bitmap = ImageUtil.getBitmapFromBase64Str(mShareDeviceData.getRecipientVO().getHeadBasesf());
        iv_head.setImageBitmap(bitmap);
        tv_account.setText(mShareDeviceData.getRecipientVO().getNickName());

        // Only "SmartDoor" gets the lock icon; "Light" and every other type share the same default
        // icon.
        switch (mShareDeviceData.getDeviceVO().getDeviceType()){
            case "SmartDoor":
                iv_device.setImageDrawable(getDrawable(R.mipmap.item_device_wifi_lock));
                break;
            case "Light":
                iv_device.setImageDrawable(getDrawable(R.mipmap.item_device_mbd));
                break;
            default:
                iv_device.setImageDrawable(getDrawable(R.mipmap.item_device_mbd));
                break;
        }
    }

    /**
     * Both waiting and accepted shares fall through to the cancel tip, and any other status gets
     * the reshare tip. Only the confirm button goes on to run the network call, after closing the
     * dialog; cancel only closes it.
     */
    private void showOpDialog(){

        // The initial value is always overwritten by the switch below, since it has a default
        // branch.
        int tipRes = R.string.share_device_tip_cancel;
        switch (mShareDeviceData.getShareStatus()) {
            //分享中（待接收）
            case ShareDeviceData.STATE_WAIT:
                //接收分享
            case ShareDeviceData.STATE_SUCCESS:
                tipRes = R.string.share_device_tip_cancel;
                break;
            default:
                tipRes = R.string.share_device_tip_reshare;
        }

        DialogUtil.showWeuiDoubleBtnDialog(this,
                null,
                getString(tipRes),
                getString(R.string.dialog_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(ShareDeviceResultActivity.this);
                    }
                },
                getString(R.string.dialog_sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(ShareDeviceResultActivity.this);
                        onNextBtnClick();
                    }
                }
        );
    }

    /**
     * STATE_WAIT falls through to STATE_SUCCESS, so both delete the share by its id; STATE_FAIL
     * creates it again; any other status does nothing.
     */
    private void onNextBtnClick(){
        switch (mShareDeviceData.getShareStatus()) {
            //分享中（待接收）
            case ShareDeviceData.STATE_WAIT:
                //接收分享
            case ShareDeviceData.STATE_SUCCESS:
                delShareDevice(mShareDeviceData);
                break;
            //分享停止
            case ShareDeviceData.STATE_FAIL:
                reCreateShareDevice(mShareDeviceData);
                break;
        }
    }

    /**
     * The loading dialog is closed in both callbacks. On failure nothing else is shown and the
     * screen stays open, unlike reCreateShareDevice, which shows the message.
     */
    private void delShareDevice(ShareDeviceData shareDeviceData){
        DialogUtil.showLoadingDialog(this, getString(R.string.please_wait));
        DeviceController.getInstance().smc_delShareDevice(this, shareDeviceData.getId(), new NetCallBack<ShareDeviceData>(){
            @Override
            public void onSuccess(ShareDeviceData data) {
                DialogUtil.dismissLoadingDialog();
                showOpResult();
            }

            @Override
            public void onFail(int code, String message) {
                DialogUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * The new share goes to the same device key id. The recipient's phone is used, and their email
     * only when the phone is null or empty. On failure the message is shown in a dialog and the
     * screen stays open.
     */
    private void reCreateShareDevice(ShareDeviceData data){
        DialogUtil.showLoadingDialog(this, getString(R.string.please_wait));
        // The empty string is only a start value; one of the two branches below always replaces
        // it.
        String phoneOrEmail = "";
        if (!TextUtils.isEmpty(data.getRecipientVO().getPhone()))
            phoneOrEmail = data.getRecipientVO().getPhone();
        else
            phoneOrEmail = data.getRecipientVO().getEmail();

        DeviceController.getInstance().smc_shareDeviceCreate(this,
                data.getDeviceKeyid(),
                phoneOrEmail,
                new NetCallBack<ShareDeviceData>(){

                    @Override
                    public void onSuccess(ShareDeviceData data) {
                        DialogUtil.dismissLoadingDialog();
                        showOpResult();
                    }

                    @Override
                    public void onFail(int code, String message) {
                        DialogUtil.dismissLoadingDialog();
                        DialogUtil.showWeuiSingleBtnDialog(ShareDeviceResultActivity.this, message, getString(R.string.bind_iknow), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog(ShareDeviceResultActivity.this);
                            }
                        });
                    }
                });
    }
    
    /**
     * The empty-string event tagged "TAG_REFRESH_SHARE_DEVICE_LIST" lets any EventBus subscriber
     * for that tag reload its share list. The screen then closes after 1500 ms, so the success
     * toast is visible first, and the Handler on the main looper makes finish run on the UI
     * thread.
     */
    private void showOpResult(){
        DialogUtil.showToastSuc(this, getString(R.string.share_device_op_success));

        EventBus.getDefault().post("","TAG_REFRESH_SHARE_DEVICE_LIST");

        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the screen at once; the action button only opens the confirm
        // dialog, and never acts directly.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_next_op:
                showOpDialog();
                break;
        }
    }
}
