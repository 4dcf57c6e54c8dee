/*
 * Picks the account a device is shared with and sends the share request. The device arrives as a
 * serializable extra under KEY_DEVICE. Earlier recipients are loaded from shared preferences as
 * JSON and shown in a RecyclerView. Tapping a row toggles it as the only selection and copies its
 * phone, or its email when the phone is empty, into the input field; typing in that field clears
 * every selection. On share the field is validated, the request goes through DeviceController, and
 * on success a refresh event is posted and the recipient is saved if its id is new.
 */
package com.obririx.cloud.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.adapter.ShareDeviceChoseUserAdapter;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.bean.ShareDeviceData;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.model.SmcUserInfo;
import com.obririx.cloud.net.NetCallBack;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.SharePreferenceUtil;
import com.obririx.cloud.utils.TextUtil;
import com.github.library.listener.OnRecyclerItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class ShareDeviceChoseUserActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_DEVICE = "key_device";
    /**
     * Preference key for the JSON array of SmcUserInfo recipients; createLocalUser writes it and
     * initData reads it.
     */
    private static final String KEY_LOCAL_USER = "key_local_user";

    private RecyclerView rv_user_list;
    private ArrayList<SmcUserInfo> data = new ArrayList<>();//分享设备给谁
    private ShareDeviceChoseUserAdapter madapter;
    private SmcDeviceInfo deviceInfo;

    private EditText edit_share_user;
    private Gson mGson = new Gson();

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_share_device_user);
        deviceInfo = (SmcDeviceInfo) getIntent().getSerializableExtra(KEY_DEVICE);
        initView();
        initData();
    }

    private void initView() {
        TextView tvMidlle = findViewById(R.id.tv_title);
        tvMidlle.setText(getString(R.string.share_chose_user));

        findViewById(R.id.iv_back).setOnClickListener(this);

        rv_user_list = findViewById(R.id.rv_user_list);
        rv_user_list.setLayoutManager(new LinearLayoutManager(this));
        madapter = new ShareDeviceChoseUserAdapter(this, data);
        madapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override public void onItemClick(View v, int position) {
                // Only one row stays selected. The tapped row flips its state and every other row
                // is cleared, so tapping an already selected row leaves none selected and empties
                // the field.
                for (int i = 0; i < data.size(); i++) {
                    if (i == position) {
                        // The watcher is detached while the row fills the field; otherwise its
                        // afterTextChanged would clear the selection that was just switched on. It
                        // is attached again after setText.
                        edit_share_user.removeTextChangedListener(mTextWatcher);
                        data.get(position).setSelected(!data.get(position).isSelected());
                        if (data.get(position).isSelected()) {
                            if (TextUtils.isEmpty(data.get(position).getPhone())) {//显示邮箱
                                edit_share_user.setText(data.get(position).getEmail());
                            } else {
                                edit_share_user.setText(data.get(position).getPhone());
                            }
                        } else {
                            edit_share_user.setText("");
                        }
                        edit_share_user.addTextChangedListener(mTextWatcher);
                    } else {
                        data.get(i).setSelected(false);
                    }
                }
                if (madapter != null) {
                    madapter.notifyDataSetChanged();
                }
            }
        });
        rv_user_list.setAdapter(madapter);

        // The row listener above reads edit_share_user only when a row is tapped, which happens
        // after this assignment.
        edit_share_user = findViewById(R.id.edit_share_user);
        edit_share_user.addTextChangedListener(mTextWatcher);

        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    private void initData() {
        String localUserList = SharePreferenceUtil.getString(KEY_LOCAL_USER);
        if (!TextUtils.isEmpty(localUserList)) {
            // TypeToken keeps the generic ArrayList<SmcUserInfo> type, so Gson builds SmcUserInfo
            // elements instead of generic maps.
            Type type = new TypeToken<ArrayList<SmcUserInfo>>() {}.getType();
            List<SmcUserInfo> temp = mGson.fromJson(localUserList, type);
            // Clearing first makes the stored list replace the current rows rather than add to
            // them.
            data.clear();
            data.addAll(temp);
            madapter.notifyDataSetChanged();
        }
    }

    private void createShareDevice() {
        String account = edit_share_user.getText().toString();

        if (TextUtils.isEmpty(account)) {
            DialogUtil.showWeuiSingleBtnDialog(ShareDeviceChoseUserActivity.this, getString(R.string.share_device_no_account), getString(R.string.bind_iknow), new View.OnClickListener() {
                @Override public void onClick(View view) {
                    DialogUtil.dismissDialog(ShareDeviceChoseUserActivity.this);
                }
            });
            return;
        }
        // The presence of "@" decides the check: such input must pass TextUtil.isEmail, and
        // anything else is treated as a phone number.
        if (account.contains("@")) {//邮箱
            if (!TextUtil.isEmail(account)) {
                DialogUtil.showWeuiSingleBtnDialog(ShareDeviceChoseUserActivity.this, getString(R.string.login_tip_email_wrong), getString(R.string.bind_iknow), new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        DialogUtil.dismissDialog(ShareDeviceChoseUserActivity.this);
                    }
                });
                return;
            }
        } else {//手机号
            // A phone entry must be exactly 11 characters and start with "1". For example,
            // "12345678901" passes, while "1234567890" fails on length.
            if (account.length() != 11 || !account.startsWith("1")) {
                DialogUtil.showWeuiSingleBtnDialog(ShareDeviceChoseUserActivity.this, getString(R.string.login_tip_phone_wrong), getString(R.string.bind_iknow), new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        DialogUtil.dismissDialog(ShareDeviceChoseUserActivity.this);
                    }
                });
                return;
            }
        }

        // Every failed check above shows a one-button dialog and returns before this request is
        // sent.
        DeviceController.getInstance().smc_shareDeviceCreate(this, deviceInfo.getId(), account, new NetCallBack<ShareDeviceData>() {
            @Override public void onSuccess(ShareDeviceData result) {
                DialogUtil.showToastSuc(ShareDeviceChoseUserActivity.this, getString(R.string.share_device_create_success));
                // Subscribers are matched by the tag TAG_REFRESH_SHARE_DEVICE_LIST rather than by
                // the payload. Success leaves this screen open, so another share can follow.
                EventBus.getDefault().post("", "TAG_REFRESH_SHARE_DEVICE_LIST");

                if (result != null) {
                    createLocalUser(result.getRecipientVO());
                }
            }

            // On failure the message is shown in a dialog and the screen stays open.
            @Override public void onFail(int code, String msg) {
                DialogUtil.showWeuiSingleBtnDialog(ShareDeviceChoseUserActivity.this, msg, getString(R.string.bind_iknow), new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        DialogUtil.dismissDialog(ShareDeviceChoseUserActivity.this);
                    }
                });
            }
        });
    }

    /**
     * Recipients are matched by id with equals. A new one is appended to the visible list, and the
     * whole list is written back to preferences as JSON. A known id changes nothing.
     */
    private void createLocalUser(SmcUserInfo userInfo) {
        boolean isUerExist = false;
        for (SmcUserInfo user : data) {
            if (user.getId().equals(userInfo.getId())) {
                isUerExist = true;
                break;
            }
        }
        if (!isUerExist) {
            data.add(userInfo);
            madapter.notifyDataSetChanged();
            SharePreferenceUtil.putString(KEY_LOCAL_USER, mGson.toJson(data));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_share:
                createShareDevice();
                break;
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit to the field clears all selections, so a highlighted row never disagrees
            // with text the user typed.
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setSelected(false);
            }
            if (madapter != null) {
                madapter.notifyDataSetChanged();
            }
        }
    };
}
