/*
 * Shows the lock's open-record history as a paged list with pull-to-refresh and load-more. On
 * start it fetches the device's inner users from the server and sorts them by user type into
 * password, fingerprint and card lists, then asks the lock over BLE for page 1 of records. Record
 * pages arrive as BLE notify events; they are decoded into OpenRecordData, with user numbers
 * turned into nicknames from those lists, and appended to the shared data list the adapter shows.
 * pageCount is shared by the request, the refresh listener and refreshFinish, which uses it to
 * decide whether a refresh or a load-more is ending.
 */
package com.obririx.blelock.page.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obririx.blelock.bean.DeviceInnerUserData;
import com.obririx.blelock.bean.OpenRecordData;
import com.obririx.blelock.page.widget.adapter.OpenRecordAdapter;
import com.obririx.blelock.util.BLEModel;
import com.obririx.blelock.util.BLENetController;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.cloud.utils.DensityUtil;
import com.obririx.cloud.utils.ItemDecorationUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.smc.cloud.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * 开锁记录界面
 */

public class OpenRecordActivity extends BaseBLELockActivity {

    private RecyclerView openRecordRv;
    private SmartRefreshLayout openRecordRefreshLayout;

    /**
     * Built over the same data list that parseRecords appends to, so the list only has to be
     * changed and then notified.
     */
    private OpenRecordAdapter openRecordAdapter;


    /**
     * 所有开锁记录集合
     */
    private ArrayList<OpenRecordData> data = new ArrayList<>();
    /**
     * 所有指纹用户集合
     */
    private ArrayList<DeviceInnerUserData.Records> fingerprintList = new ArrayList<>();
    /**
     * 所有密码用户集合
     */
    private ArrayList<DeviceInnerUserData.Records> passwordList = new ArrayList<>();
    /**
     * 所有卡用户集合
     */
    private ArrayList<DeviceInnerUserData.Records> cardList = new ArrayList<>();
    /**
     * 所有蓝牙用户集合
     */
    private ArrayList<DeviceInnerUserData.Records> bleList = new ArrayList<>();
    /**
     * 本次请求的分页页数
     */
    private int pageCount = 1;
    /** 分页时每页的大小 */
    private int pageSize = 13;


    @Override protected void findViews() {
        super.findViews();
        openRecordRv = findViewById(R.id.rv_open_record);
        openRecordRefreshLayout = findViewById(R.id.refresh_layout_open_record);
    }

    @Override protected int getContentViewId() {
        return R.layout.blelock_activity_open_record;
    }


    @Override protected void initView() {
        super.initView();
        setTitleText(getString(R.string.blelock_open_record));
        initOpenRecordListRv();
    }

    @Override protected void initData() {
        super.initData();
        getInnerUserList();
    }

    /**
     * 获取用户层用户信息列表，按类型分组后请求开锁记录
     */
    protected void getInnerUserList() {
        // onFailure only logs and makes no record request, so the list stays empty until the user
        // pulls to refresh.
        BLENetController.getDeviceInnerUserList(BLEUtil.DEVICE_KEY_ID, "", new NetClient.MyCallBack() {
            @Override
            public void onFailure(int error) {
                LogUtil.w("getInnerUserList  onFailure" + error);
            }

            @Override
            public void onResponse(String jsonString) {
                LogUtil.w("getInnerUserList:" + jsonString);
                try {
                    JSONObject json = new JSONObject(jsonString);
                    DeviceInnerUserData deviceInnerUserData = JSON.parseObject(json.getString("data"), DeviceInnerUserData.class);
                    if (deviceInnerUserData != null && deviceInnerUserData.getRecords() != null) {
                        for (int i = 0; i < deviceInnerUserData.getRecords().size(); i++) {
                            DeviceInnerUserData.Records records = deviceInnerUserData.getRecords().get(i);
                            // User types ending in 1 go to passwordList, in 3 to fingerprintList
                            // and in 2 to cardList; any other type is dropped. This is the same
                            // grouping getUserNameByType uses when it resolves names.
                            switch (records.getUserType()) {
                                case "1":
                                case "11":
                                case "21":
                                case "31":
                                    passwordList.add(records);
                                    break;
                                case "3":
                                case "13":
                                case "23":
                                case "33":
                                    fingerprintList.add(records);
                                    break;
                                case "2":
                                case "12":
                                case "22":
                                case "32":
                                    cardList.add(records);
                                    break;
                            }
                        }
                    }
                    // The record request is sent only after the lists are filled, so names can
                    // resolve when the reply arrives asynchronously in getBleNotify.
                    BLEModel.getOpenNote(pageCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Records are still requested on a parse error; they then show fallback names
                    // such as the password label plus the user number.
                    BLEModel.getOpenNote(pageCount);
                }
            }
        });
    }
    //=========================================== 初始化界面 =======================================

    protected void initOpenRecordListRv() {
        openRecordRv.setLayoutManager(new LinearLayoutManager(this));
        openRecordRv.addItemDecoration(ItemDecorationUtil.getHorDivider(0, DensityUtil.dip2px(this, 2)));
        openRecordAdapter = new OpenRecordAdapter(this, data);
        openRecordRv.setAdapter(openRecordAdapter);
        openRecordRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        openRecordRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        openRecordRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Clearing and resetting to page 1 makes a refresh replace the list instead of
                // appending a duplicate first page.
                data.clear();
                openRecordAdapter.notifyDataSetChanged();
                pageCount = 1;
                BLEModel.getOpenNote(pageCount);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The next page is appended to the existing data when its reply arrives.
                pageCount++;
                BLEModel.getOpenNote(pageCount);
            }
        });
    }

    /**
     * 解析开锁记录，每条记录 8 字节，从索引 3 开始：
     * 0 操作类型，1 操作人编号，2 目标类型，3 目标编号，4-7 记录时间（小端序，秒）
     *
     * @param adArray 蓝牙返回的数据
     * @param count   记录条数
     */
    private void parseRecords(byte[] adArray, int count) {
        // The loop stops after count records or when the buffer no longer holds a full 8-byte
        // record, whichever comes first. For example, a 19-byte buffer fits two records (3 + 16),
        // and a third would need 27 bytes. A negative count runs no iterations.
        for (int i = 0; i < count && 3 + (i + 1) * 8 <= adArray.length; i++) {
            byte[] recordDetailArray = new byte[8];
            System.arraycopy(adArray, 3 + i * 8, recordDetailArray, 0, 8);
            LogUtil.w("-->record:" + BLEModel.adToHex(recordDetailArray));
            LogUtil.w("-->recordDetailArray:" + Arrays.toString(recordDetailArray));
            // The time bytes are passed to adToHex in reverse order (7, 6, 5, 4), so the
            // little-endian value is read as a big-endian hex string and parsed with radix 16.
            // Parsing into a long keeps values with the top bit set positive.
            long record = Long.parseLong(BLEModel.adToHex(new byte[]{recordDetailArray[7], recordDetailArray[6], recordDetailArray[5], recordDetailArray[4]}), 16);
            LogUtil.w("-->data:" + record);
            // Seconds are converted to milliseconds in long arithmetic, so the product cannot
            // overflow int.
            Date date = new Date(record * 1000L);
            byte openType = recordDetailArray[0];
            byte openNo = recordDetailArray[1];
            byte openAction = recordDetailArray[2];
            byte targetNo = recordDetailArray[3];
            // The byte is widened to int with sign extension, so type bytes above 0x7F become
            // negative and fall to the unknown defaults.
            String mode = getMode(openType);
            String user = getUserNameByType(openType, openNo);
            // A non-zero target type adds a second party. For an open-door record, the target name
            // goes on a new line unless it equals the operator name. For other modes, the target
            // name is appended directly to the mode label, for example the add label followed by a
            // fingerprint user's name.
            if (openAction != 0) {
                String targetUser = getUserNameByType(openAction, targetNo);
                if (getString(R.string.blelock_mode_open_door).equals(mode)) {
                    if (!user.equals(targetUser)) {
                        user += "\n" + targetUser;
                    }
                } else {
                    mode += targetUser;
                }
            }
            // The adapter is not notified here; refreshFinish does that on the main thread after
            // the whole page is parsed.
            data.add(new OpenRecordData(date, user, mode));
        }
    }

    /**
     * 根据操作类型获取操作方式名称
     *
     * @param type 操作类型
     * @return 操作方式名称
     */
    private String getMode(int type) {
        // The type is matched as its decimal string. Type 14 counts as an add here, but
        // getUserNameByType gives it the first-init name.
        switch (String.valueOf(type)) {
            case "1":
            case "2":
            case "3":
            case "5":
                return getString(R.string.blelock_mode_open_door);
            case "11":
            case "12":
            case "13":
            case "14":
                return getString(R.string.blelock_mode_add);
            case "21":
            case "22":
            case "23":
                return getString(R.string.blelock_mode_delete);
            case "31":
            case "32":
            case "33":
                return getString(R.string.blelock_mode_change);
            case "4":
                return getString(R.string.blelock_mode_first_init);
            default:
                return getString(R.string.blelock_unknown_mode);
        }
    }

    /**
     * 根据类型和编号获取操作人名称
     *
     * @param type   操作类型
     * @param openNo 用户编号
     * @return 操作人名称
     */
    private String getUserNameByType(int type, int openNo) {
        // Unlisted types keep the unknown-user name, and type 4 gives an empty name. For password,
        // card and fingerprint types, the fallback is the type label plus the number; for example,
        // type 21 with number 3 and no nickname gives the password label followed by 3.
        String openUser = getString(R.string.blelock_unknown_user);
        switch (String.valueOf(type)) {
            case "1":
            case "11":
            case "21":
            case "31":
                openUser = getUserName(openNo, passwordList, getString(R.string.blelock_password) + openNo);
                break;
            case "2":
            case "12":
            case "22":
            case "32":
                openUser = getUserName(openNo, cardList, getString(R.string.blelock_card) + openNo);
                break;
            case "3":
            case "13":
            case "23":
            case "33":
                openUser = getUserName(openNo, fingerprintList, getString(R.string.blelock_fingerprint) + openNo);
                break;
            case "5":
                openUser = getString(R.string.blelock_bluetooth);
                break;
            case "14":
                openUser = getString(R.string.blelock_mode_first_init);
                break;
            case "4":
                openUser = "";
                break;
        }
        return openUser;
    }

    /**
     * 根据openNo从($list)用户列表中找对应的用户昵称
     *
     * @param openNo      操作人编号
     * @param list        用户列表集合
     * @param defaultName 找不到昵称时使用的名称
     * @return 操作人昵称
     */
    private String getUserName(int openNo, ArrayList<DeviceInnerUserData.Records> list, String defaultName) {
        // The first entry whose inneruserNo string equals the decimal openNo decides the result.
        // If that entry has an empty nickname, the default is returned without searching further.
        // An empty list or no match also returns the default.
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(openNo).equals(list.get(i).getInneruserNo())) {
                if (TextUtils.isEmpty(list.get(i).getNickName())) {
                    return defaultName;
                } else {
                    return list.get(i).getNickName();
                }
            }
        }
        return defaultName;
    }

    /**
     * 获取蓝牙返回的数据
     *
     * @param adArray 字节数组
     */
    @Subscriber(tag = "EVENT_BUS_TAG_BLE_NOTIFY")
    private void getBleNotify(byte[] adArray) {
        // Only replies whose processed byte 0 is 0x4a are handled. Byte 1 equal to 0x01 means
        // records follow, byte 2 is their count, and the records start at byte 3. A count other
        // than pageSize (13) marks the end of the data; for example, 5 records disables further
        // load-more. A count above 127 reads as negative, parses no records and also marks the
        // end.
        byte[] data = BLEModel.bleDataProcess(adArray);
        if (data[0] == (byte) 0x4a) {
            if (data[1] == (byte) 0x01) {
                byte recordCount = data[2];
                parseRecords(data, recordCount);
                refreshFinish(true, recordCount != pageSize);
            } else { // 失败
                refreshFinish(false, true);
            }
        }
    }

    /**
     * 刷新完成
     *
     * @param isSuc            是否更新成功
     * @param isNoMoreResource 是否没有更多数据
     */
    private void refreshFinish(final boolean isSuc, final boolean isNoMoreResource) {
        // Posting to the main looper makes the adapter and layout updates run on the UI thread,
        // whichever thread delivered the event. pageCount 1 ends a refresh and any later page ends
        // a load-more, with no delay.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (isSuc) {
                    openRecordAdapter.notifyDataSetChanged();
                }
                if (pageCount == 1) {
                    openRecordRefreshLayout.finishRefresh(0, isSuc, isNoMoreResource);
                } else {
                    openRecordRefreshLayout.finishLoadMore(0, isSuc, isNoMoreResource);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the record screen always drops the BLE connection.
        BLEUtil.disConnect();
    }


    /**
     * Losing the BLE connection closes this screen.
     */
    @Subscriber(tag = "EVENT_BUS_TAG_BLE_CONNECT_STATE_CHANGE")
    private void getBleConnectState(boolean isConnect) {
        if (!isConnect) {
            finish();
        }
    }
}
