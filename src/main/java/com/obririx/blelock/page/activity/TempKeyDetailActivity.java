/*
 * Shows one time-limited shared password: it loads the password record from the server, then sends
 * it to a second request that returns its validity window and open type, and fills the views from
 * that. The two requests are chained, so the decrypt call starts only after the detail response
 * parses with status 0. The detail response also builds shareContent, which the copy button sends
 * through the system share chooser. The right title button asks for confirmation, deletes the
 * password on the server, announces the deletion on the EventBus and closes the screen.
 */
package com.obririx.blelock.page.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obririx.blelock.util.BLENetController;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.smc.cloud.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 时效密码详情页面
 */
public class TempKeyDetailActivity extends BaseBLELockActivity implements View.OnClickListener {
    /**
     * Server id of the shared password, read from the launch intent in initData and used by both
     * the detail request and the delete request.
     */
    private String passwordId;
    private String passwordNickname;    //密钥昵称，显示在标题
    private TextView shareContentTv;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private TextView validCountTv;
    private TextView copyToShareTv;
    /**
     * Built in the detail response and null until then, so tapping share before that response puts
     * a null text extra in the share intent.
     */
    private String shareContent;        //用于分享的文字内容
    /**
     * Formats epoch milliseconds as year / month / day, then hours and minutes; used for both
     * validity times.
     */
    private SimpleDateFormat spf = new SimpleDateFormat("yyyy / MM / dd   HH:mm");

    /**
     * The extra keys written here must match the ones initData reads back.
     */
    public static Intent initIntent(Context context, String passwordId, String passwordNickname) {
        Intent intent = new Intent(context, TempKeyDetailActivity.class);
        intent.putExtra("passwordId", passwordId);
        intent.putExtra("passwordNickname", passwordNickname);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        // Uses copyToShareTv, so findViews must already have run when this is called.
        copyToShareTv.setOnClickListener(this);
        rightBtnIv.setImageResource(R.mipmap.blelock_icon_delete);
    }

    @Override
    protected void initData() {
        super.initData();
        passwordId = getIntent().getStringExtra("passwordId");
        passwordNickname = getIntent().getStringExtra("passwordNickname");
        setTitleText(passwordNickname);
        // Runs after the intent extras are read, because the request needs passwordId.
        getDetail();
    }

    /**
     * Two chained requests: the detail call yields the stored password, and only on its success is
     * the decrypt call made with that password, the device values and the user id. Each step shows
     * its own failure toast for a network failure, a non-zero status or a JSON parse error.
     */
    private void getDetail() {
        BLENetController.getSharePasswordDetail(passwordId, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorCode) {
                LogUtil.w("getSharePasswordDetail onFailure:" + errorCode);
                DialogUtil.showToastFail(TempKeyDetailActivity.this, getString(R.string.blelock_get_temp_key_detail_fail));
            }

            @Override
            public void onResponse(String s) {
                LogUtil.w("getSharePasswordDetail onResponse:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A non-zero status counts as failure and the decrypt request is never
                    // started.
                    if (jsonObject.getInt("status") != 0) {
                        DialogUtil.showToastFail(TempKeyDetailActivity.this, getString(R.string.blelock_get_temp_key_detail_fail));
                        return;
                    }
                    final String password = jsonObject.getJSONObject("data").getJSONObject("password").getString("password");
                    // A null user id becomes an empty string; plain concatenation would otherwise
                    // put the text null into the share content and the decrypt request.
                    String userId = UserController.getInstance().getmUserInfo().getId() == null ? "" : UserController.getInstance().getmUserInfo().getId();
                    // Comma-joined share text: for password p1 and user id u7 it is the fixed
                    // prefix, p1, the DEVICE_CID and DEVICE_DID values, then u7, in that order.
                    shareContent = "NXP_SHARE," + password + "," + BLEUtil.DEVICE_CID + "," + BLEUtil.DEVICE_DID + "," + userId;
                    //解密密码
                    BLENetController.decryptTempPassword(password, BLEUtil.DEVICE_CID, BLEUtil.DEVICE_DID, userId, new NetClient.MyCallBack() {
                        @Override
                        public void onFailure(int errorCode) {
                            LogUtil.w("decryptTempPassword onFailure:" + errorCode);
                            DialogUtil.showToastFail(TempKeyDetailActivity.this, getString(R.string.blelock_decrypt_share_password_fail));
                        }

                        @Override
                        public void onResponse(final String s) {
                            LogUtil.w("decryptTempPassword onResponse:" + s);
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                if (jsonObject.getInt("status") != 0) {
                                    DialogUtil.showToastFail(TempKeyDetailActivity.this, getString(R.string.blelock_decrypt_share_password_fail));
                                    return;
                                }
                                // Both the validity times and the open type come from the
                                // temporaryPasswordVO object inside data.
                                JSONObject value = jsonObject.getJSONObject("data").getJSONObject("temporaryPasswordVO");
                                // The server sends seconds as strings; multiplying by 1000 gives
                                // the milliseconds Date expects, so 60 becomes 60000. A
                                // non-numeric string throws NumberFormatException, which the
                                // JSONException handler does not catch.
                                final long startTime = Long.parseLong(value.getString("effectiveTimeStart")) * 1000;
                                final long endTime = Long.parseLong(value.getString("effectiveTimeEnd")) * 1000;
                                // openType 1 means the password opens many times; any other value
                                // is shown as a single use.
                                final boolean isOpenForManyTime = value.getInt("openType") == 1;
                                // The views are changed only inside this main-looper post, so the
                                // update runs on the UI thread whichever thread delivers the
                                // callback.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Shows the password exactly as the detail response
                                        // returned it, not the decrypt result.
                                        shareContentTv.setText(password);
                                        startTimeTv.setText(getString(R.string.blelock_start_time) + "  " + spf.format(new Date(startTime)));
                                        endTimeTv.setText(getString(R.string.blelock_end_time) + "  " + spf.format(new Date(endTime)));
                                        validCountTv.setText(getString(R.string.blelock_valid_count) + (isOpenForManyTime ? "  多次" : "  1次"));
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtil.showToastFail(TempKeyDetailActivity.this, getString(R.string.blelock_decrypt_share_password_fail));
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.showToastFail(TempKeyDetailActivity.this, getString(R.string.blelock_get_temp_key_detail_fail));
                }
            }
        });
    }

    /**
     * 删除时效密码
     */
    protected void showDeleteCheckDialog() {
        // Cancel only closes the dialog; confirm closes it and then sends the delete request.
        DialogUtil.showWeuiDoubleBtnDialog(this, getString(R.string.please_check), "请确认是否删除", getString(R.string.blelock_account_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(TempKeyDetailActivity.this);
                    }
                },
                getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(TempKeyDetailActivity.this);
                        BLENetController.deleteSharePassword(passwordId, new NetClient.MyCallBack() {
                            @Override
                            public void onFailure(int errorCode) {
                                LogUtil.w("deleteSharePassword  onFailure:" + errorCode);
                                DialogUtil.showToastFail(TempKeyDetailActivity.this, getString(R.string.blelock_delete_share_password_fail));
                            }

                            @Override
                            public void onResponse(String s) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // A non-zero status keeps the screen open and shows the
                                    // failure toast.
                                    if (jsonObject.getInt("status") != 0) {
                                        DialogUtil.showToastFail(TempKeyDetailActivity.this, getString(R.string.blelock_delete_share_password_fail));
                                        return;
                                    }
                                    LogUtil.w("deleteSharePassword  onResponse:" + s);
                                    // Posts an empty payload under this tag so any subscriber
                                    // registered for the tag can react to the deletion.
                                    EventBus.getDefault().post("", "EVENT_BUS_TAG_DELETE_SHARE_KEY");
                                    // Closes the detail page only after the server has confirmed
                                    // the delete.
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DialogUtil.showToastFail(TempKeyDetailActivity.this, getString(R.string.blelock_delete_share_password_fail));
                                }
                            }
                        });
                    }
                });
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // The right title button, which initView gives the delete icon, opens the delete
        // confirmation.
        showDeleteCheckDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copy_to_share:
                Intent textIntent = new Intent();
                textIntent.setAction(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                // Sends shareContent as plain text through the system chooser, whose title is
                // empty.
                startActivity(Intent.createChooser(textIntent, ""));
                break;
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        shareContentTv = findViewById(R.id.tv_key_detail);
        startTimeTv = findViewById(R.id.tv_start_time);
        endTimeTv = findViewById(R.id.tv_end_time);
        validCountTv = findViewById(R.id.tv_valid_count);
        copyToShareTv = findViewById(R.id.tv_copy_to_share);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.blelock_acitvity_temp_key_detail;
    }
}
