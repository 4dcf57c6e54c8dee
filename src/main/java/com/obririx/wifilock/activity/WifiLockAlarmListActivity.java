/*
 * Shows a paged list of one lock's alarm events of a chosen type from the last 30 days. The device
 * arrives as an intent extra. initTime sets the query window and marks the next load as fresh.
 * initData asks WifiLockController.getEventList for one page. aliEventData2Alarm parses each
 * event's JSON outputData into a WifiLockAlarm, appends it, and moves endTime back to the server's
 * next time. refreshFinish then ends the pull-to-refresh or load-more on the UI thread. Picking a
 * type in the pop-up resets the window and reloads. Tapping a hijacking alarm opens a detail
 * dialog.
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
import com.obririx.wifilock.adapter.WifiLockAlarmListAdapter;
import com.obririx.wifilock.bean.WifiLockAlarm;
import com.github.library.listener.OnRecyclerItemClickListener;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.smc.cloud.R;

import java.util.ArrayList;
import java.util.Calendar;

public class WifiLockAlarmListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key; the value must be a Serializable SmcUserDevice.
     */
    public static final String KEY_DATA = "data";
    private SmcUserDevice mSmcUserDevice;

    private ArrayList<WifiLockAlarm> data = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private WifiLockAlarmListAdapter mAdapter;
    private SmartRefreshLayout refresh_layout;
    /**
     * Query window in epoch milliseconds; startTime stays 30 days back until reset, while endTime
     * moves back after each page that reports more data.
     */
    private Long startTime, endTime;
    private Gson mGson = new Gson();
    /**
     * Number of events asked for per request.
     */
    private int pageSize = 10;
    /**
     * True means the next response starts a fresh list: it clears the old entries and ends the
     * pull-to-refresh instead of a load-more; refreshFinish sets it back to false.
     */
    boolean isFirst = true;
    /**
     * Last successful response, read by aliEventData2Alarm.
     */
    private AliEventRespone mAliEventRespone;

    private TextView tv_title, tv_alarm_type;
    private View view_alarm_type, view_select_bar, popwindow_alarm;
    /**
     * Event identifier being queried; the tamper default matches the label set in initView.
     */
    private String alrm_type = WifiLockController.Event_TamperAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifilock_activity_userlist);
        // Null when the extra is missing; initData then closes the activity.
        mSmcUserDevice = (SmcUserDevice) getIntent().getSerializableExtra(KEY_DATA);
        initTime();
        initView();
        initData();
    }

    /**
     * Window ends now and starts 30 calendar days earlier (Calendar handles month lengths);
     * resetting isFirst makes the next response replace the list.
     */
    private void initTime() {
        endTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -30);
        startTime = cal.getTimeInMillis();
        isFirst = true;
    }

    private void initView() {
        DeviceTools.setLightStatusBar(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.wifilock_record_alarmlist));

        mRecyclerView = findViewById(R.id.recycleView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new WifiLockAlarmListAdapter(this, data);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes data directly, which is the list the adapter was given.
                showAlarmDetail(data.get(position));
            }
        });

        refresh_layout = findViewById(R.id.refresh_layout);
        refresh_layout.setRefreshHeader(new ClassicsHeader(this));
        refresh_layout.setRefreshFooter(new ClassicsFooter(this));
        refresh_layout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Load-more keeps startTime and the moved-back endTime, so it fetches the next
                // older page.
                initData();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Pull-to-refresh resets the window so the list is rebuilt from the newest events.
                initTime();
                initData();
            }
        });

        popwindow_alarm = findViewById(R.id.popwindow_alarm);
        view_alarm_type = findViewById(R.id.view_alarm_type);
        tv_alarm_type = findViewById(R.id.tv_alarm_type);
        tv_alarm_type.setOnClickListener(this);
        tv_alarm_type.setText(getString(R.string.wifilock_alarm_Tamper));
        view_select_bar = findViewById(R.id.view_select_bar);

        // The type selector is always shown; its pop-up is toggled through tv_alarm_type.
        view_alarm_type.setVisibility(View.VISIBLE);
        view_select_bar.setVisibility(View.VISIBLE);

        findViewById(R.id.tv_alarm_Tamper).setOnClickListener(this);
        findViewById(R.id.tv_alarm_Hijacking).setOnClickListener(this);
        findViewById(R.id.tv_alarm_DoorUnlocked).setOnClickListener(this);
        findViewById(R.id.tv_alarm_LowElectricity).setOnClickListener(this);
        findViewById(R.id.tv_alarm_Frozen).setOnClickListener(this);
    }

    private void initData() {
        // With no device there is nothing to query, so the activity closes instead of loading.
        if (mSmcUserDevice == null) {
            finish();
            return;
        }

        // Product key and device name come from the device's nested VO objects.
        WifiLockController.getInstance().getEventList(this, mSmcUserDevice.getDeviceVO().getProductVO().getProductKey(), mSmcUserDevice.getDeviceVO().getDeviceName(), alrm_type, startTime, endTime, pageSize, new NetCallBack<AliEventRespone>() {
            @Override
            public void onSuccess(AliEventRespone aliEventRespone) {
                LogUtil.w("getEventList onSuccess");
                // Both the outer and inner success flags must be set; otherwise the load ends as
                // failed and the list is left as it was.
                if (aliEventRespone.isSuccess() && aliEventRespone.getInfo().isSuccess()) {
                    mAliEventRespone = aliEventRespone;
                    aliEventData2Alarm();
                } else {
                    refreshFinish(false, false);
                }
            }

            @Override
            public void onFail(int i, String s) {
                LogUtil.w("getEventList onFail");
                refreshFinish(false, false);
            }
        });
    }

    private void aliEventData2Alarm() {
        // A missing data block or list counts as a successful, final page; on a fresh load the
        // list is still cleared, so entries from a previously selected type vanish.
        if (mAliEventRespone.getInfo().getData() == null || mAliEventRespone.getInfo().getData().getList() == null) {
            if (isFirst) {
                data.clear();
            }
            refreshFinish(true, true);
            return;
        }
        if (isFirst) {
            data.clear();
        }

        for (AliEventData aliEventData : mAliEventRespone.getInfo().getData().getList()) {
            // Each event's outputData is parsed as JSON; a null parse result skips the entry, and
            // the time, identifier and name are copied onto the alarm from the event itself.
            WifiLockAlarm oneData = mGson.fromJson(aliEventData.getOutputData(), WifiLockAlarm.class);
            if (oneData != null) {
                oneData.setTime(aliEventData.getTime());
                oneData.setIdentifier(aliEventData.getIdentifier());
                oneData.setAlarType(aliEventData.getName());
                data.add(oneData);
            }
        }
        // When more pages exist, endTime becomes nextTime so load-more continues from there;
        // otherwise the footer is told there is no more data.
        if (mAliEventRespone.getInfo().getData().isNextValid()) {
            endTime = mAliEventRespone.getInfo().getData().getNextTime();
        }
        refreshFinish(true, !mAliEventRespone.getInfo().getData().isNextValid());
    }

    private void refreshFinish(final boolean isSuccess, final boolean noMoreData) {
        // Posted with runOnUiThread so the adapter and refresh layout are touched on the main
        // thread, whichever thread the network callback uses.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess && mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // isFirst picks which gesture to end, and flipping it makes later results end
                // load-more instead; 0 means no delay.
                if (isFirst) {
                    isFirst = false;
                    refresh_layout.finishRefresh(0, isSuccess, noMoreData);
                } else {
                    refresh_layout.finishLoadMore(0, isSuccess, noMoreData);
                }
            }
        });
    }

    private void showAlarmDetail(WifiLockAlarm wifiLockAlarm) {
        // Only hijacking alarms have a detail dialog; taps on other types do nothing.
        if (!WifiLockController.Event_HijackingAlarm.equals(wifiLockAlarm.getIdentifier())) {
            return;
        }
        // Key ID and lock type come from the parsed outputData.
        String content = getString(R.string.wifilock_err_hijacking_user) + wifiLockAlarm.getKeyID() + "  ";
        if (WifiLockController.Event_HijackingAlarm.equals(wifiLockAlarm.getIdentifier())) {
            // Lock types 0 to 9 each add a type label for the opening method; any other value
            // leaves just the user part.
            switch (wifiLockAlarm.getLockType()) {
                case 0:
                    content += getString(R.string.wifilock_err_hijacking_type) + getString(R.string.wifilock_err_hijacking_default);
                    break;
                case 1:
                    content += getString(R.string.wifilock_err_hijacking_type) + getString(R.string.wifilock_err_Hijacking_Finger);
                    break;
                case 2:
                    content += getString(R.string.wifilock_err_hijacking_type) + getString(R.string.wifilock_err_Hijacking_Pwd);
                    break;
                case 3:
                    content += getString(R.string.wifilock_err_hijacking_type) + getString(R.string.wifilock_err_Hijacking_IC);
                    break;
                case 4:
                    content += getString(R.string.wifilock_err_hijacking_type) + getString(R.string.wifilock_err_Hijacking_Key);
                    break;
                case 5:
                    content += getString(R.string.wifilock_err_hijacking_type) + getString(R.string.wifilock_err_Hijacking_Phone);
                    break;
                case 6:
                    content += getString(R.string.wifilock_err_hijacking_type) + getString(R.string.wifilock_err_Hijacking_Face);
                    break;
                case 7:
                    content += getString(R.string.wifilock_err_hijacking_type) + getString(R.string.wifilock_err_Hijacking_Palm);
                    break;
                case 8:
                    content += getString(R.string.wifilock_err_hijacking_type) + getString(R.string.wifilock_err_Hijacking_Eye);
                    break;
                case 9:
                    content += getString(R.string.wifilock_err_hijacking_type) + getString(R.string.wifilock_err_Hijacking_Temporary);
                    break;
            }
        }
        // The single button only dismisses the dialog.
        DialogUtil.showWeuiSingleBtnDialog(this, content, getString(R.string.bind_iknow), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.dismissDialog(WifiLockAlarmListActivity.this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_alarm_type:
                // Any state other than GONE, INVISIBLE included, hides the pop-up.
                if (popwindow_alarm.getVisibility() == View.GONE) {
                    popwindow_alarm.setVisibility(View.VISIBLE);
                } else {
                    popwindow_alarm.setVisibility(View.GONE);
                }
                break;
            // Each option updates the label and the queried type, hides the pop-up, then resets
            // the window so the reload replaces the list.
            case R.id.tv_alarm_Tamper:
                tv_alarm_type.setText(getString(R.string.wifilock_alarm_Tamper));
                alrm_type = WifiLockController.Event_TamperAlarm;
                popwindow_alarm.setVisibility(View.GONE);
                initTime();
                initData();
                break;
            case R.id.tv_alarm_Hijacking:
                tv_alarm_type.setText(getString(R.string.wifilock_alarm_Hijacking));
                alrm_type = WifiLockController.Event_HijackingAlarm;
                popwindow_alarm.setVisibility(View.GONE);
                initTime();
                initData();
                break;
            case R.id.tv_alarm_DoorUnlocked:
                tv_alarm_type.setText(getString(R.string.wifilock_alarm_DoorUnlocked));
                alrm_type = WifiLockController.Event_DoorUnlockedAlarm;
                popwindow_alarm.setVisibility(View.GONE);
                initTime();
                initData();
                break;
            case R.id.tv_alarm_LowElectricity:
                tv_alarm_type.setText(getString(R.string.wifilock_alarm_LowElectricity));
                alrm_type = WifiLockController.Event_LowElectricityAlarm;
                popwindow_alarm.setVisibility(View.GONE);
                initTime();
                initData();
                break;
            // The Frozen option queries the Error event identifier.
            case R.id.tv_alarm_Frozen:
                tv_alarm_type.setText(getString(R.string.wifilock_alarm_Frozen));
                alrm_type = WifiLockController.Event_Error;
                popwindow_alarm.setVisibility(View.GONE);
                initTime();
                initData();
                break;
        }
    }
}
