/*
 * Lists a lock's key-added or key-deleted events as a list that refreshes on pull-down and loads
 * more pages on pull-up. Each request to WifiLockController's getEventList carries the selected
 * key_type, a 30-day time window and a page size. Each returned event's output data is parsed with
 * Gson into a WifiLockUser, stamped with the event time and appended to the list the adapter
 * shows. endTime moves back to the reply's next time after each page, so load-more fetches older
 * events. isFirst decides whether rows are cleared and whether the header or the footer is closed.
 * Picking the other key type in the drop-down resets the window and reloads.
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
import com.obririx.cloud.utils.LogUtil;
import com.obririx.wifilock.WifiLockController;
import com.obririx.wifilock.adapter.WifiLockUserListAdapter;
import com.obririx.wifilock.bean.WifiLockUser;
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
 * @Description 智能门锁-用户列表
 **/
public class WifiLockUserListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private WifiLockUserListAdapter mAdapter;
    private SmartRefreshLayout refresh_layout;

    private AliEventRespone mAliEventRespone;
    private Long startTime, endTime;
    /**
     * The adapter holds this same list, so pages are added in place and announced through
     * notifyDataSetChanged.
     */
    private ArrayList<WifiLockUser> data = new ArrayList<>();
    private Gson mGson = new Gson();

    /**
     * Sent as the page size of every request.
     */
    private int pageSize = 10;
    /**
     * True while the next reply answers a fresh window. initTime sets it and refreshFinish clears
     * it.
     */
    boolean isFirst = true;

    public static final String KEY_DATA = "data";

    private SmcUserDevice mSmcUserDevice;
    private TextView tv_title;

    // 选择密钥类型
    private View view_select_bar;
    private View view_key_type;
    /**
     * Drop-down holding the add and delete choices. Tapping tv_key_type toggles it, and choosing
     * either option hides it.
     */
    private View popwindow_key_type;

    // 密钥类型（添加/删除）
    private String key_type = "KeyAddedNotification";
    private TextView tv_key_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wifilock_activity_userlist);

        mSmcUserDevice = (SmcUserDevice) getIntent().getSerializableExtra(KEY_DATA);
        // Views are set up first because any reply ends in refreshFinish, which needs
        // refresh_layout. initTime must come before initData, which sends the window.
        initView();
        initTime();
        initData();
    }

    private void initView() {
        DeviceTools.setLightStatusBar(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.wifilock_userlist));

        mRecyclerView = findViewById(R.id.recycleView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new WifiLockUserListAdapter(this, data);
        mRecyclerView.setAdapter(mAdapter);


        findViewById(R.id.tv_key_del).setOnClickListener(this);
        findViewById(R.id.tv_key_add).setOnClickListener(this);

        tv_key_type = findViewById(R.id.tv_key_type);
        tv_key_type.setOnClickListener(this);
        tv_key_type.setText(getString(R.string.wifilock_key_add));

        view_select_bar = findViewById(R.id.view_select_bar);
        // This screen switches the key-type bars on. The record list uses the same layout and
        // leaves them as the layout defines them.
        view_select_bar.setVisibility(View.VISIBLE);

        view_key_type = findViewById(R.id.view_key_type);
        view_key_type.setVisibility(View.VISIBLE);

        popwindow_key_type = findViewById(R.id.popwindow_key_type);

        // 刷新动画
        refresh_layout = findViewById(R.id.refresh_layout);
        refresh_layout.setRefreshHeader(new ClassicsHeader(this));
        refresh_layout.setRefreshFooter(new ClassicsFooter(this));
        refresh_layout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Restarts the window at now for the current key type.
                initTime();
                initData();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Reuses the window whose endTime the last reply moved back.
                initData();
            }
        });
    }

    /**
     * Example: if now is T, endTime is T and startTime is 30 calendar days earlier, normally
     * 2,592,000,000 ms, or an hour off across a daylight-saving change.
     */
    private void initTime() {
        endTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        startTime = calendar.getTimeInMillis();
        isFirst = true;
    }

    private void initData() {
        if (null == mSmcUserDevice) {
            finish();
            return;
        }

        WifiLockController.getInstance().getEventList(this,
                mSmcUserDevice.getDeviceVO().getProductVO().getProductKey(),
                mSmcUserDevice.getDeviceVO().getDeviceName(), key_type, startTime, endTime, pageSize,
                new NetCallBack<AliEventRespone>() {
                    @Override
                    public void onSuccess(AliEventRespone data) {
                        LogUtil.w("getEventList onSuccess");
                        // A failed reply only closes the running gesture as failed and leaves the
                        // list untouched. Unlike the record list, this screen shows and dismisses
                        // no loading dialog.
                        if (data.isSuccess() && data.getInfo().isSuccess()) {
                            mAliEventRespone = data;
                            aliEventData2User();
                        } else {
                            refreshFinish(false, false);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        LogUtil.w("getEventList onFail");
                        refreshFinish(false, false);
                    }
                });
    }

    private void aliEventData2User() {
        if (mAliEventRespone.getInfo().getData() != null && mAliEventRespone.getInfo().getData().getList() != null) {
            if (isFirst) {
                data.clear();
            }

            ArrayList<AliEventData> list = mAliEventRespone.getInfo().getData().getList();
            for (AliEventData e : list) {
                // An entry whose output data parses to null is left out.
                WifiLockUser wifiLock = mGson.fromJson(e.getOutputData(), WifiLockUser.class);
                if (wifiLock != null) {
                    wifiLock.setTime(e.getTime());
                    data.add(wifiLock);
                }
            }

            // Example: nextValid true with nextTime N makes the next load-more ask for startTime
            // to N. nextValid false passes no-more-data to the layout, which stops further
            // load-more.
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
        // Views are updated on the main thread whichever thread delivered the reply.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess && null != mAdapter) {
                    mAdapter.notifyDataSetChanged();
                }

                // A first reply, successful or failed, closes the header and clears isFirst. Later
                // replies close the footer.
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
            case R.id.tv_key_del: // 删除密钥
                tv_key_type.setText(getString(R.string.wifilock_key_del));
                key_type = "KeyDeletedNotification";
                popwindow_key_type.setVisibility(View.GONE);
                // Switching type starts over. initTime sets isFirst, so the new type's first page
                // replaces the old type's rows instead of being appended to them.
                initTime();
                initData();
                break;
            case R.id.tv_key_add: // 添加密钥
                tv_key_type.setText(getString(R.string.wifilock_key_add));
                key_type = "KeyAddedNotification";
                popwindow_key_type.setVisibility(View.GONE);
                initTime();
                initData();
                break;
            case R.id.tv_key_type:
                // Each tap on the current type label opens or closes the drop-down.
                if (popwindow_key_type.getVisibility() == View.GONE) {
                    popwindow_key_type.setVisibility(View.VISIBLE);
                } else {
                    popwindow_key_type.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

}
