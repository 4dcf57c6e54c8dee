/*
 * Shows a lock's door-open records as a list that refreshes on pull-down and loads more pages on
 * pull-up. onCreate reads the device from the intent, sets a 30-day time window and asks
 * WifiLockController for one page. The callback parses each event's output data with Gson into a
 * WifiLockRecord, and the adapter shows the growing data list. After each page, endTime moves back
 * to the reply's next time, so load-more fetches the older part of the same window; pull-down
 * starts a new window. The isFirst flag decides whether rows are cleared and whether the header or
 * the footer is closed.
 */
package com.obririx.wifilock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.entity.AliEventRespone;
import com.obririx.cloud.model.AliEventData;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.net.NetCallBack;
import com.obririx.cloud.utils.DeviceTools;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.wifilock.WifiLockController;
import com.obririx.wifilock.adapter.WifiLockRecordAdapter;
import com.obririx.wifilock.bean.WifiLockRecord;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.smc.cloud.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * @Description 智能门锁-开锁记录
 **/
public class WifiLockRecordListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private WifiLockRecordAdapter mAdapter;
    private SmartRefreshLayout refresh_layout;

    private AliEventRespone mAliEventRespone;
    /**
     * Window bounds in epoch milliseconds. startTime stays fixed while paging, and endTime walks
     * back toward it.
     */
    private Long startTime, endTime;
    /**
     * The adapter holds this same list object, so pages are cleared and appended in place rather
     * than replaced.
     */
    private ArrayList<WifiLockRecord> data = new ArrayList<>();
    private Gson mGson = new Gson();

    private int pageSize = 10;
    /**
     * True until the first reply of a window is handled; initTime sets it again.
     */
    boolean isFirst = true;

    public static final String KEY_DATA = "data";

    private SmcUserDevice mSmcUserDevice;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wifilock_activity_userlist);

        mSmcUserDevice = (SmcUserDevice) getIntent().getSerializableExtra(KEY_DATA);
        // Both initTime and initView must run before initData. initData sends the window, and
        // every reply ends in refreshFinish, which uses refresh_layout.
        initTime();
        initView();
        // The dialog is dismissed in both the success and the failure callback.
        DialogUtil.showLoadingDialog(this, getString(R.string.please_wait));
        initData();
    }

    /**
     * Example: if now is T, endTime is T and startTime is 30 calendar days earlier, normally
     * 2,592,000,000 ms, or an hour off if a daylight-saving change falls inside.
     */
    private void initTime() {
        endTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        startTime = calendar.getTimeInMillis();
        isFirst = true;
    }

    private void initView() {
        DeviceTools.setLightStatusBar(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.wifilock_record_open_record));

        mRecyclerView = findViewById(R.id.recycleView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new WifiLockRecordAdapter(this, data);
        mRecyclerView.setAdapter(mAdapter);

        // 刷新动画
        refresh_layout = findViewById(R.id.refresh_layout);
        refresh_layout.setRefreshHeader(new ClassicsHeader(this));
        refresh_layout.setRefreshFooter(new ClassicsFooter(this));
        refresh_layout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A new window ending now resets isFirst, so its reply replaces the list.
                initTime();
                initData();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Keeps the window, so the request uses the endTime that the last reply moved
                // back.
                initData();
            }
        });
    }

    private void initData() {
        // Without a device there is nothing to query, so the screen closes.
        if (null == mSmcUserDevice) {
            finish();
            return;
        }

        WifiLockController.getInstance().getDoorOpenRecord(this,
                mSmcUserDevice.getDeviceVO().getProductVO().getProductKey(),
                mSmcUserDevice.getDeviceVO().getDeviceName(), startTime, endTime, pageSize,
                new NetCallBack<AliEventRespone>() {
                    @Override
                    public void onSuccess(AliEventRespone data) {
                        LogUtil.w("getDoorOpenRecord onSuccess");

                        DialogUtil.dismissLoadingDialog();

                        // Both the outer response and its info must report success. Otherwise the
                        // gesture ends as failed and the list is left untouched.
                        if (data.isSuccess() && data.getInfo().isSuccess()) {
                            mAliEventRespone = data;
                            aliEventData2Record();
                        } else {
                            refreshFinish(false, false);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        LogUtil.w("getDoorOpenRecord onFail");

                        DialogUtil.dismissLoadingDialog();

                        refreshFinish(false, false);
                    }
                });
    }

    private void aliEventData2Record() {
        if (mAliEventRespone.getInfo().getData() != null && mAliEventRespone.getInfo().getData().getList() != null) {
            if (isFirst) {
                data.clear();
            }

            ArrayList<AliEventData> list = mAliEventRespone.getInfo().getData().getList();
            for (AliEventData e : list) {
                // An entry whose output data parses to null is left out.
                WifiLockRecord wifiLock = mGson.fromJson(e.getOutputData(), WifiLockRecord.class);
                if (wifiLock != null) {
                    wifiLock.setTime(e.getTime());
                    data.add(wifiLock);
                }
            }

            // Example: a reply with nextValid true and nextTime N sets endTime to N, so the next
            // load-more asks for startTime to N. Once nextValid is false, the layout is told there
            // is no more data.
            if (mAliEventRespone.getInfo().getData().isNextValid()) {
                endTime = mAliEventRespone.getInfo().getData().getNextTime();
            }

            // 刷新UI
            refreshFinish(true, !mAliEventRespone.getInfo().getData().isNextValid());
        } else {
            // A reply without a list is an empty page: a fresh window shows no rows, and there is
            // nothing more to load.
            if (isFirst) {
                data.clear();
            }
            refreshFinish(true, true);
        }
    }

    private void refreshFinish(final boolean isSuccess, final boolean isNoMoreData) {
        // Runs through runOnUiThread, so views are touched on the main thread whichever thread the
        // callback used.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess && null != mAdapter) {
                    mAdapter.notifyDataSetChanged();
                }

                // isFirst is cleared whatever the outcome. A failed first request also ends as a
                // refresh, and later replies close the footer.
                if (isFirst) {
                    isFirst = false;
                    refresh_layout.finishRefresh(0, isSuccess, isNoMoreData);
                } else {
                    refresh_layout.finishLoadMore(0, isSuccess, isNoMoreData);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

}
