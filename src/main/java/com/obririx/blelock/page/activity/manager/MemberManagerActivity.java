/*
 * Lists the members bound to the current lock from a server call, lets the user unbind non-admin
 * members, and submits a bind through an overlay form. getMemberList parses the response's
 * data.records into list items inside the network callback and swaps them into memberList on the
 * main thread. Unbinding or binding reloads the list when its response arrives. The form keeps
 * three authorization toggles in fields that putEditView mirrors into icons. Leaving the screen
 * disconnects BLE, and a lost connection finishes it.
 */
package com.obririx.blelock.page.activity.manager;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.blelock.bean.ManagerItem;
import com.obririx.blelock.page.widget.adapter.MultipleManagerAdapter;
import com.obririx.blelock.util.BLENetController;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.ToastUtil;
import com.smc.cloud.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

public class MemberManagerActivity extends MultipleManagerActivity {

    private ImageView closeIv;
    private TextView submitTv;
    private EditText inputNameEd;
    private EditText inputPhoneNameEd;
    private ImageView cardAuthorizationIv;
    private ImageView fingerprintAuthorizationIv;
    private ImageView passwordAuthorizationIv;
    /**
     * Toggle states for the form, all reset to off each time the form opens.
     */
    private boolean isCardAuthorization;
    private boolean isPasswordAuthorization;
    private boolean isfingerprintAuthorization;
    /**
     * Backs the adapter; it is replaced only on the main thread after a full parse.
     */
    private ArrayList<ManagerItem> memberList = new ArrayList<>();

    @Override
    protected void initView() {
        super.initView();
        setTitleText(getString(R.string.blelock_lock_member_manager));
        addTv.setText(R.string.blelock_add_member);
        initAddView();
    }

    @Override
    protected void initData() {
        super.initData();
        getMemberList();
    }

    private void initAddView() {
        View addView = LayoutInflater.from(this).inflate(R.layout.blelock_layout_add_member, null);
        closeIv = addView.findViewById(R.id.iv_close);
        submitTv = addView.findViewById(R.id.tv_submit);
        inputNameEd = addView.findViewById(R.id.edit_text_input_name);
        inputPhoneNameEd = addView.findViewById(R.id.edit_text_input_phone_number);
        cardAuthorizationIv = addView.findViewById(R.id.iv_card_authorization);
        fingerprintAuthorizationIv = addView.findViewById(R.id.iv_fingerprint_authorization);
        passwordAuthorizationIv = addView.findViewById(R.id.iv_password_authorization);

        closeIv.setOnClickListener(this);
        submitTv.setOnClickListener(this);
        cardAuthorizationIv.setOnClickListener(this);
        fingerprintAuthorizationIv.setOnClickListener(this);
        passwordAuthorizationIv.setOnClickListener(this);

        addViewFl.addView(addView);
    }

    /**
     * Sets each toggle icon from its field and must be called after any field changes.
     */
    private void putEditView() {
        cardAuthorizationIv.setImageResource(isCardAuthorization ? R.mipmap.blelock_icon_open_blue :
                R.mipmap.blelock_icon_close_blue);
        fingerprintAuthorizationIv.setImageResource(isfingerprintAuthorization ? R.mipmap.blelock_icon_open_blue :
                R.mipmap.blelock_icon_close_blue);
        passwordAuthorizationIv.setImageResource(isPasswordAuthorization ? R.mipmap.blelock_icon_open_blue :
                R.mipmap.blelock_icon_close_blue);
    }

    private void getMemberList() {
        BLENetController.getMemberList(BLEUtil.DEVICE_USER_ID, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int e) {
                LogUtil.w("getMemberList onFailure:" + e);
            }

            @Override
            public void onResponse(String resultData) {
                LogUtil.w("getMemberList onResponse:" + resultData);
                try {
                    JSONObject respObject = new JSONObject(resultData);
                    // Expects {"data":{"records":[...]}}; a missing key throws JSONException,
                    // which leaves the shown list unchanged.
                    JSONArray recordsArray = respObject.getJSONObject("data").getJSONArray("records");
                    final ArrayList<ManagerItem> newList = new ArrayList<>();
                    for (int i = 0; i < recordsArray.length(); i++) {
                        // Records with a null userVO show the unknown-user label.
                        String name = getString(R.string.blelock_unknown_user);
                        if (!recordsArray.getJSONObject(i).isNull("userVO")) {
                            name = recordsArray.getJSONObject(i).getJSONObject("userVO").getString("name");
                        }
                        String id = recordsArray.getJSONObject(i).getString("id");
                        // Items are of type 4, and isAdmin 1 marks the item as a manager, which
                        // blocks unbinding.
                        ManagerItem managerItem = new ManagerItem(4, name, id
                                , recordsArray.getJSONObject(i).getInt("isAdmin") == 1);
                        newList.add(managerItem);
                    }
                    // The callback may arrive off the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            memberList.clear();
                            memberList.addAll(newList);
                            managerListAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected RecyclerView.Adapter setAdapter() {
        MultipleManagerAdapter multipleManagerAdapter = new MultipleManagerAdapter(this,
                memberList);
        multipleManagerAdapter.setOnItemClickListener(new MultipleManagerAdapter.OnItemClickListener() {
            @Override
            public void onRightBtn1Click(final ManagerItem item) {
                // Admin members cannot be unbound; the button does nothing for them.
                if (!item.isManager()) {
                    deleteCheckDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The item's user id holds the record's "id" value read in
                            // getMemberList.
                            BLENetController.unbindMember(item.getUserId(), new NetClient.MyCallBack() {
                                @Override
                                public void onFailure(int e) {
                                    LogUtil.w("unbindMember onFailure:" + e);
                                }
                                @Override
                                public void onResponse(String resultData) {
                                    // Reloads the list whatever the response contains; a failure
                                    // is only logged.
                                    getMemberList();
                                }
                            });

                        }
                    });
                }
            }

            @Override
            public void onRightBtn2Click(ManagerItem item) {

            }

            @Override
            public void onItemClick(ManagerItem item) {

            }
        });
        return multipleManagerAdapter;
    }

    @Override
    protected void addBtnClick() {
        // Ignored while the form is already open, so typed input is kept.
        if (addViewFl.getVisibility() == View.VISIBLE) {
            return;
        }
        // Each opening starts from an empty form with all toggles off.
        isCardAuthorization = false;
        isfingerprintAuthorization = false;
        isPasswordAuthorization = false;
        inputNameEd.setText("");
        inputPhoneNameEd.setText("");
        putEditView();
        addViewFl.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the BLE link when this screen is destroyed.
        BLEUtil.disConnect();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                addViewFl.setVisibility(View.GONE);
                break;
            case R.id.iv_card_authorization:
                isCardAuthorization = !isCardAuthorization;
                putEditView();
                break;
            case R.id.iv_fingerprint_authorization:
                isfingerprintAuthorization = !isfingerprintAuthorization;
                putEditView();
                break;
            case R.id.iv_password_authorization:
                isPasswordAuthorization = !isPasswordAuthorization;
                putEditView();
                break;
            case R.id.tv_submit:
                // Both fields must be non-empty, or a toast names the missing one.
                if (TextUtils.isEmpty(inputNameEd.getText().toString())) {
                    ToastUtil.show(this, getString(R.string.blelock_name_empty));
                    return;
                }
                if (TextUtils.isEmpty(inputPhoneNameEd.getText().toString())) {
                    ToastUtil.show(this, getString(R.string.blelock_phone_number_empty));
                    return;
                }
                // Sends the lock's user id, the signed-in user's id (or "" when it is null) and
                // "0"; a response reloads the list.
                BLENetController.bindMember(BLEUtil.DEVICE_USER_ID,
                        UserController.getInstance().getmUserInfo().getId() == null ? "" : UserController.getInstance().getmUserInfo().getId(),
                        "0", new NetClient.MyCallBack() {
                            @Override
                            public void onFailure(int e) {
                                LogUtil.w("bindMember onFailure:" + e);
                            }

                            @Override
                            public void onResponse(String resultData) {
                                getMemberList();
                            }
                        });
                break;
        }
    }
    /**
     * Delivered by the event bus under this tag; a disconnect finishes the screen.
     */
    @Subscriber(tag = "EVENT_BUS_TAG_BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean isConnected) {
        if (!isConnected) {
            finish();
        }
    }
}
