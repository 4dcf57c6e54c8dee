/*
 * Loads both share lists when the screen is created, again after a share is accepted or refused,
 * and on a refresh event, each time replacing their contents. Each list is a field its adapter was
 * given at creation, so loadData refills that same list and notifies the adapter instead of
 * building a new one. Item taps read from the same lists by position, so they match the rows shown
 * as long as each refill ends with notifyDataSetChanged. Accepting and refusing share one callback
 * that reports the result and reloads.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obririx.cloud.R;
import com.obririx.cloud.adapter.ShareDeviceAlreadyListAdapter;
import com.obririx.cloud.adapter.ShareDeviceReceiveListAdapter;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.bean.ShareDeviceData;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.entity.ListData;
import com.obririx.cloud.net.NetCallBack;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.EventBusTags;
import com.github.library.listener.OnRecyclerItemClickListener;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;

/**
 * Device sharing overview, opened from the share item of the me tab. The upper list holds the
 * shares this user made (tap opens ShareDeviceResultActivity), the lower one the shares sent to
 * this user (tap asks to accept or refuse). The add button starts a new share.
 */
public class ShareDeviceListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only page 0 is requested, so each list shows at most the first 50 shares.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Given to alreadyAdapter and changed in place, never replaced, so the adapter always sees the
     * current rows.
     */
    private ArrayList<ShareDeviceData> alreadyData = new ArrayList<>();
    private ArrayList<ShareDeviceData> receiveData = new ArrayList<>();
    private ShareDeviceAlreadyListAdapter alreadyAdapter;
    private ShareDeviceReceiveListAdapter receiveAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_device_list);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);

        RecyclerView rv_share_already = findViewById(R.id.rv_share_already);
        rv_share_already.setLayoutManager(new LinearLayoutManager(this));
        alreadyAdapter = new ShareDeviceAlreadyListAdapter(this, alreadyData);
        alreadyAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(ShareDeviceListActivity.this, ShareDeviceResultActivity.class);
                // The tapped record itself goes into the intent, under the key
                // ShareDeviceResultActivity declares.
                intent.putExtra(ShareDeviceResultActivity.KEY_SHARE_DATA, alreadyData.get(position));
                startActivity(intent);
            }
        });
        rv_share_already.setAdapter(alreadyAdapter);

        RecyclerView rv_share_receive = findViewById(R.id.rv_share_receive);
        rv_share_receive.setLayoutManager(new LinearLayoutManager(this));
        receiveAdapter = new ShareDeviceReceiveListAdapter(this, receiveData);
        receiveAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The whole record is passed so its id can go to the agree or refuse call.
                showReceiveDialog(receiveData.get(position));
            }
        });
        rv_share_receive.setAdapter(receiveAdapter);

        loadData();
    }

    /**
     * Reloads both lists whenever an event with this tag reaches the activity; the String payload
     * is not read.
     */
    @Subscriber(tag = EventBusTags.TAG_REFRESH_SHARE_DEVICE_LIST)
    private void onRefresh(String arguments) {
        loadData();
    }

    private void loadData() {
        // The two requests are independent, so either list can update without the other and their
        // order of arrival does not matter.
        DeviceController.getInstance().smc_getShareDeviceList(this, 0, PAGE_SIZE, new NetCallBack<ListData<ShareDeviceData>>() {
            @Override
            public void onSuccess(ListData<ShareDeviceData> data) {
                alreadyData.clear();
                // clear runs before the null check, so a reply without records empties the list
                // rather than keeping old rows.
                if (data != null && data.getRecords() != null) {
                    alreadyData.addAll(data.getRecords());
                }
                alreadyAdapter.notifyDataSetChanged();
            }

            // On failure the list and its adapter stay as they were, with no message.
            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
        DeviceController.getInstance().smc_getShareDeviceReveiveList(this, 0, PAGE_SIZE, new NetCallBack<ListData<ShareDeviceData>>() {
            @Override
            public void onSuccess(ListData<ShareDeviceData> data) {
                receiveData.clear();
                if (data != null && data.getRecords() != null) {
                    receiveData.addAll(data.getRecords());
                }
                receiveAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * The left button refuses the share, the right one accepts it; either way both lists reload.
     */
    private void showReceiveDialog(final ShareDeviceData shareDeviceData) {
        DialogUtil.showWeuiDoubleBtnDialog(this, getString(R.string.share_device),
                getString(R.string.share_device_receive_tip),
                getString(R.string.share_device_disagree), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice dialog is closed and the loading dialog shown before the
                        // request, which opCallBack then answers.
                        DialogUtil.dismissDialog(ShareDeviceListActivity.this);
                        DialogUtil.showLoadingDialog(ShareDeviceListActivity.this, getString(R.string.please_wait));
                        DeviceController.getInstance().smc_disAgreeShareDevice(ShareDeviceListActivity.this, shareDeviceData.getId(), opCallBack);
                    }
                },
                getString(R.string.share_device_agree), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog(ShareDeviceListActivity.this);
                        DialogUtil.showLoadingDialog(ShareDeviceListActivity.this, getString(R.string.please_wait));
                        DeviceController.getInstance().smc_agreeShareDevice(ShareDeviceListActivity.this, shareDeviceData.getId(), opCallBack);
                    }
                });
    }

    /**
     * An instance field, so it is set at construction and ready before any dialog button can be
     * tapped. One callback serves both agree and refuse: success shows the same toast and reloads
     * both lists, failure only closes the loading dialog and leaves the lists as they are.
     */
    private final NetCallBack<ShareDeviceData> opCallBack = new NetCallBack<ShareDeviceData>() {
        @Override
        public void onSuccess(ShareDeviceData data) {
            DialogUtil.showToastSuc(ShareDeviceListActivity.this, getString(R.string.share_device_op_success));
            loadData();
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            DialogUtil.dismissLoadingDialog();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                // This screen does not reload on return; its lists refresh through onRefresh or
                // when the screen is created again.
                startActivity(new Intent(this, ShareDeviceCreateActivity.class));
                break;
        }
    }
}
