/*
 * Lists the unlock records of one temporary password. The list field is handed to the adapter once
 * in initOpenRecordListRv, so the response handler only appends OpenRecordData entries to that
 * same list and then asks the adapter to refresh on the main thread. The request runs once, from
 * initData, after the key id and title are read from the intent.
 */
package com.obririx.blelock.page.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.obririx.blelock.bean.OpenRecordData;
import com.obririx.blelock.page.widget.adapter.OpenRecordAdapter;
import com.obririx.blelock.util.BLENetController;
import com.obririx.cloud.utils.DensityUtil;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.ItemDecorationUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.smc.cloud.R;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 临时密码开锁记录
 */
public class TempKeyOpenRecordActivity extends BaseBLELockActivity {
    private RecyclerView openRecordRv;
    private RelativeLayout selectedBarRl;
    /**
     * Owned by this activity and shared by reference with openRecordAdapter, so entries added here
     * show up after notifyDataSetChanged.
     */
    private ArrayList<OpenRecordData> data = new ArrayList<>();
    private OpenRecordAdapter openRecordAdapter;
    private String passwordKeyId;
    private String passwordName;

    public static Intent initIntent(Context context, String passwordKeyId, String passwordName) {
        Intent intent = new Intent(context, TempKeyOpenRecordActivity.class);
        intent.putExtra("passwordKeyId", passwordKeyId);
        intent.putExtra("passwordName", passwordName);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        // Must come before initData triggers the request, since the response handler calls
        // notifyDataSetChanged on openRecordAdapter.
        initOpenRecordListRv(); //给RecyclerView注册Adapter
    }

    @Override
    protected void initData() {
        super.initData();
        passwordKeyId = getIntent().getStringExtra("passwordKeyId");
        passwordName = getIntent().getStringExtra("passwordName");
        setTitleText(passwordName);
        // Appends to data without clearing it, so each call adds its records after those already
        // in the list.
        getOpenRecordList();
    }

    private void getOpenRecordList() {
        BLENetController.getTempPasswordRecord(passwordKeyId, new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorCode) {
                LogUtil.w("getTempPasswordRecord  onFailure" + errorCode);
                DialogUtil.showToastFail(TempKeyOpenRecordActivity.this, getString(R.string.blelock_get_temp_password_open_record_fail));
            }

            @Override
            public void onResponse(String s) {
                LogUtil.w("getTempPasswordRecord  onResponse" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A non-zero status shows the failure toast and leaves the list as it was.
                    if (jsonObject.getInt("status") != 0) {
                        DialogUtil.showToastFail(TempKeyOpenRecordActivity.this, getString(R.string.blelock_get_temp_password_open_record_fail));
                    } else {
                        // An empty records array adds nothing, and the adapter is still refreshed.
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("records");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // createTs goes straight into Date, so it is read as milliseconds
                            // since the epoch; any record lacking createTs or nickName throws and
                            // ends in the failure toast.
                            long time = jsonArray.getJSONObject(i).getLong("createTs");
                            String opener = jsonArray.getJSONObject(i).getString("nickName");
                            // Every entry gets the same temporary-password label as its open
                            // method, with nickName as the opener.
                            OpenRecordData openRecordData = new OpenRecordData(new Date(time), opener, getString(R.string.blelock_temp_key_open));
                            data.add(openRecordData);
                        }
                        // Only the adapter refresh is posted to the main looper; the list itself
                        // is filled on the callback's thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                openRecordAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.showToastFail(TempKeyOpenRecordActivity.this, getString(R.string.blelock_get_temp_password_open_record_fail));
                }
            }
        });
    }

    protected void initOpenRecordListRv() {
        openRecordRv.setLayoutManager(new LinearLayoutManager(this));
        // The divider height is 2 dp converted to pixels for the current screen density.
        openRecordRv.addItemDecoration(ItemDecorationUtil.getHorDivider(0, DensityUtil.dip2px(this, 2.0F)));
        openRecordAdapter = new OpenRecordAdapter(this, data);
        openRecordRv.setAdapter(openRecordAdapter);
    }

    @Override
    protected void findViews() {
        super.findViews();
        openRecordRv = findViewById(R.id.rv_open_record);
        selectedBarRl = findViewById(R.id.rl_selected_bar);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.blelock_activity_open_record;
    }
}
