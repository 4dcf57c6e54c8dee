/*
 * Drives the home screen: a header with the user's avatar, name, city and weather, a grid of the
 * account's bound devices, and a collapsible grid of virtual devices. Each resume queries devices,
 * user info and weather through the shared DeviceController, UserController and HomeController
 * singletons. Views are then redrawn from those singletons by refreshView and refreshListView,
 * always on the main thread. For devices whose third type is "passWord", a background chain of
 * three requests attaches temp key data, which a later tap needs. Long press unbinds a device and
 * reloads everything. The device-change listener added in initView is removed in onDestroy.
 */
package com.obririx.cloud.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obririx.bedsidelight.activity.BedsideLightActivity;
import com.obririx.blelock.bean.TempKeyData;
import com.obririx.blelock.page.activity.BLELockMainActivity;
import com.obririx.blelock.page.activity.TempKeyOpenActivity;
import com.obririx.blelock.util.BLEModel;
import com.obririx.blelock.util.BLENetController;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.cloud.R;
import com.obririx.cloud.activity.DeviceAddActivity;
import com.obririx.cloud.activity.ManagerActivity;
import com.obririx.cloud.activity.device.BathHeaterActivity;
import com.obririx.cloud.activity.device.DishWashingMachineActivity;
import com.obririx.cloud.activity.device.GasStoveActivity;
import com.obririx.cloud.activity.device.InductionCookerActivity;
import com.obririx.cloud.activity.device.PanelLightActivity;
import com.obririx.cloud.activity.device.RangeHoodActivity;
import com.obririx.cloud.activity.device.ShowerHeadActivity;
import com.obririx.cloud.activity.device.SteamOvenActivity;
import com.obririx.cloud.activity.device.SterilizerCabinetActivity;
import com.obririx.cloud.activity.device.TowelRackActivity;
import com.obririx.cloud.activity.device.WaterPurifierActivity;
import com.obririx.cloud.adapter.DeviceListAdapter;
import com.obririx.cloud.adapter.SmcDeviceListAdapter;
import com.obririx.cloud.base.BaseFragment;
import com.obririx.cloud.controller.ApiController;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.controller.HomeController;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.entity.BaseListRespone;
import com.obririx.cloud.entity.BaseRespone;
import com.obririx.cloud.model.DeviceInfo;
import com.obririx.cloud.model.DeviceMode;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.model.SmcUserInfo;
import com.obririx.cloud.model.WeatherInfo;
import com.obririx.cloud.net.retrofit.RetrofitClient;
import com.obririx.cloud.net.retrofit.RetrofitFactory;
import com.obririx.cloud.net.retrofit.SimpleSubscriber;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.ImageUtil;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.NetClient;
import com.obririx.cloud.utils.ToastUtil;
import com.obririx.cloud.widget.CircleImageView;
import com.obririx.cloud.widget.MyGridView;
import com.obririx.wifilock.activity.WifiLockDeviceActivity;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * Implements the hot water device change callbacks, so it is registered with DeviceController in
 * initView and must be unregistered in onDestroy to stop the singleton from keeping this fragment
 * alive.
 */
public class FragmentHome extends BaseFragment implements View.OnClickListener, DeviceController.HotWaterDeviceChangeListener {
    /**
     * Local copy of DeviceController's device list, and the same list object handed to the
     * bound-device adapter. It is refilled in place with clear and addAll, so the adapter sees new
     * contents without being rebuilt.
     */
    private List<SmcUserDevice> data = new ArrayList<SmcUserDevice>();
    private MyGridView listview;
    private MyGridView virtual_listview;

    /**
     * Adapter for the bound-device grid, created in initView over the data list.
     */
    private SmcDeviceListAdapter adapter;
    /**
     * Adapter for the virtual grid, built directly on DeviceController's virtual device list, so
     * changes made by toggleDevice show after notifyDataSetChanged.
     */
    private DeviceListAdapter VirtualAdapter;


    private LinearLayout addDeviceLL;


    private CircleImageView iv_head;
    private TextView tv_home_name;
    private TextView tv_suffix;
    private TextView tv_address;
    private TextView tv_weather;
    private TextView tv_temp;
    private TextView tv_pm25;
    private FrameLayout headFl;

    /**
     * Last weather values written by refreshView. They keep these placeholders until
     * UserController has weather info.
     */
    private String temp = "--";
    private String pm_level = "-";
    private String weather = "-";

    /**
     * Searched by getDeviceModeBymode.
     */
    private List<DeviceMode> allMode = new ArrayList<>();

    /**
     * Whether the virtual grid is expanded. It starts true and is flipped by the pull-up control.
     */
    private boolean isShowVirtual = true;

    private ImageView iv_pullup;

    private SmartRefreshLayout refresh_layout;


    //record all get temp ble device content
    private boolean isGetAllTempBLEDeviceContent = false;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_home;
    }


    /**
     * Binds views and click handlers, sets up pull-to-refresh, then draws the header once from
     * whatever the controllers already hold.
     */
    @Override
    protected void findViews(View view) {
        super.findViews(view);
        listview = view.findViewById(R.id.allDevice_listview);
        virtual_listview = view.findViewById(R.id.virtual_listview);
        addDeviceLL = view.findViewById(R.id.view_add);

        addDeviceLL.setOnClickListener(this);

        iv_head = view.findViewById(R.id.iv_head);
        tv_home_name = view.findViewById(R.id.tv_home_name);
        tv_suffix = view.findViewById(R.id.tv_suffix);
        tv_address = view.findViewById(R.id.tv_address);
        tv_weather = view.findViewById(R.id.tv_weather);
        tv_temp = view.findViewById(R.id.tv_temp);
        tv_pm25 = view.findViewById(R.id.tv_pm25);
        headFl = view.findViewById(R.id.fl_head);
        headFl.setOnClickListener(this);

        // The four scene buttons share onClick, which maps each to a scene type number from 1 to
        // 4.
        view.findViewById(R.id.btn_go_home).setOnClickListener(this);
        view.findViewById(R.id.btn_leave_home).setOnClickListener(this);
        view.findViewById(R.id.btn_good_morning).setOnClickListener(this);
        view.findViewById(R.id.btn_rest).setOnClickListener(this);
        view.findViewById(R.id.view_pullup).setOnClickListener(this);
        iv_pullup = view.findViewById(R.id.iv_pullup);

        refresh_layout = view.findViewById(R.id.refresh_layout);
        ClassicsHeader header = new ClassicsHeader(getContext());
        refresh_layout.setRefreshHeader(header);
        // A pull reloads only the device list. refreshFinish is called from initAllDevice's
        // callbacks to close the header.
        refresh_layout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //Get data
                initAllDevice();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            }
        });

        // Draws the header immediately from cached user, city and weather data, before any network
        // reply.
        refreshView();
    }

    /**
     * Closes the refresh header on the UI thread, because the callers run on network callback
     * threads.
     */
    private void refreshFinish(final boolean isSuccess, final boolean noMoreData) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A delay of 0 closes the header at once. The success flag selects the header's
                // success or failure state.
                refresh_layout.finishRefresh(0, isSuccess, noMoreData);
            }
        });
    }


    /**
     * Fills the device grid from DeviceController's cached list and wires the item handlers. The
     * bound grid looks devices up by position in DeviceController's list, while long press uses
     * the local data copy.
     */
    @Override
    protected void initView(View view) {
        data.clear();
        data.addAll(DeviceController.getInstance().getAllDevice());

        // The third argument tells the adapter whether the list is empty. refreshListView passes
        // the same flag after every reload.
        adapter = new SmcDeviceListAdapter(getActivity(), data, data.size() == 0);
        listview.setAdapter(adapter);

        // The virtual list is not copied. The adapter and toggleDevice both work on the
        // controller's own list.
        VirtualAdapter = new DeviceListAdapter(getActivity(), DeviceController.getInstance().getVirtualDeviceList(), false);
        virtual_listview.setAdapter(VirtualAdapter);

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A position equal to the list size is the extra cell after the last device. It
                // does not map to a device, so the press is consumed and nothing else happens.
                if (position == data.size()) {
                    return true;
                }
                final SmcUserDevice selectedDevice = data.get(position);

                // Confirm dialog. Cancel only closes it; confirm closes it and sends the unbind
                // request.
                DialogUtil.showWeuiDoubleBtnDialog(getActivity(),
                        getString(com.obririx.cloud.R.string.title_tips),
                        getString(com.obririx.cloud.R.string.home_del_tips),
                        getString(com.obririx.cloud.R.string.dialog_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog(getActivity());
                            }
                        },
                        getString(com.obririx.cloud.R.string.dialog_sure),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog(getActivity());
                                // The device was taken from data when the long press happened, so
                                // a reload while the dialog is open does not change which device
                                // is removed.
                                unbindDevice(selectedDevice);
                            }
                        });

                return true;
            }
        });


        // A tap on the cell after the last device opens the add-device screen. Other taps are
        // dispatched on the device's VO type; a device without a VO is ignored.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == DeviceController.getInstance().getAllDevice().size()) {
                    addDevice();
                    return;
                }
                SmcUserDevice clickedDevice = DeviceController.getInstance().getAllDevice().get(position);
                if (clickedDevice.getDeviceVO() == null) {
                    return;
                }
                String deviceType = clickedDevice.getDeviceVO().getDeviceType();
                // A null type becomes "" so the String switch does not throw and falls to default.
                deviceType = deviceType != null ? deviceType : "";
                switch (deviceType) {
                    case "nxp":
                        //door multi user
                        SmcUserDevice userDevice = DeviceController.getInstance().getAllDevice().get(position);
                        // For "nxp" devices the third type picks the screen. "nxpAdmin" stores the
                        // device key id in the static BLEUtil.DEVICE_USER_ID, then opens the lock
                        // screen with the VO's DIY key id. "passWord" opens the temp key screen.
                        if ("nxpAdmin".equals(userDevice.getThirdType())) {
                            BLEUtil.DEVICE_USER_ID = userDevice.getDeviceKeyid();
                            startActivity(BLELockMainActivity.initIntent(getActivityForNotNull(), userDevice.getDeviceVO().getDeviceDiyKeyid()));
                        } else if ("passWord".equals(userDevice.getThirdType())) {
                            // Temp key data is attached only by the background chain started in
                            // getTempBLEDeviceContent. A tap before that chain finishes, or after
                            // it fails, shows the fetch-failed toast instead.
                            if (userDevice.getTempKeyData() == null) {
                                ToastUtil.show(getActivityForNotNull(), getString(R.string.blelock_temp_key_message_get_fail));
                                return;
                            }
                            startActivity(TempKeyOpenActivity.initIntent(getActivityForNotNull(), userDevice.getTempKeyData()));
                        }
                        break;
                    case "bathHeater":

                        break;
                    case "gasWaterHeater":

                        break;
                    case "panelLight":

                        break;
                    case "SmartDoor":
                        SmcUserDevice deviceInfo = DeviceController.getInstance().getAllDevice().get(position);
                        // The whole device goes as the "data" extra, which requires SmcUserDevice
                        // to be Serializable or Parcelable.
                        Intent intent = new Intent(getActivity(), WifiLockDeviceActivity.class);
                        intent.putExtra("data", deviceInfo);
                        startActivity(intent);
                        break;
                    case "showerHead":

                        break;
                    case "towelRack":

                        break;
                    case "gasStove":

                        break;
                    case "rangeHood":

                        break;
                    case "inductionCooker":

                        break;
                    case "steamOven":

                        break;
                    case "dish_washing_machine":

                        break;
                    case "waterPurifier":

                        break;
                    case "sterilizerCabinet":

                        break;
                    // Same "data" extra handoff as the SmartDoor case, opening the bedside light
                    // screen.
                    case "Light":
                        SmcUserDevice device = DeviceController.getInstance().getAllDevice().get(position);
                        Intent intent1 = new Intent(getActivity(), BedsideLightActivity.class);
                        intent1.putExtra("data", device);
                        startActivity(intent1);
                        break;
                    default:
                        break;
                }

            }
        });


        // Each virtual device type opens its own screen through that activity's initIntent,
        // passing the DeviceInfo at the tapped position.
        virtual_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (DeviceController.getInstance().getVirtualDeviceList().get(position).getDeviceType()) {
                    case "bathHeater":
                        startActivity(BathHeaterActivity.initIntent(getActivityForNotNull(), DeviceController.getInstance().getVirtualDeviceList().get(position)));
                        break;
                    case "gasWaterHeater":
                        // A gasWaterHeater with a non-empty name and a status other than "ONLINE"
                        // returns early. Otherwise it only breaks, so neither path opens a screen.
                        if (!TextUtils.isEmpty(DeviceController.getInstance().getVirtualDeviceList().get(position).getDeviceName())) {
                            if (!"ONLINE".equals(DeviceController.getInstance().getVirtualDeviceList().get(position).getDeviceStatus())) {
                                return;
                            }
                        }
                        break;
                    case "panelLight":
                        startActivity(PanelLightActivity.initIntent(getActivityForNotNull(), DeviceController.getInstance().getVirtualDeviceList().get(position)));
                        break;
                    case "showerHead":
                        startActivity(ShowerHeadActivity.initIntent(getActivityForNotNull(), DeviceController.getInstance().getVirtualDeviceList().get(position)));
                        break;
                    case "towelRack":
                        startActivity(TowelRackActivity.initIntent(getActivityForNotNull(), DeviceController.getInstance().getVirtualDeviceList().get(position)));
                        break;
                    case "gasStove":
                        startActivity(GasStoveActivity.initIntent(getActivityForNotNull(), DeviceController.getInstance().getVirtualDeviceList().get(position)));
                        break;
                    case "rangeHood":
                        startActivity(RangeHoodActivity.initIntent(getActivityForNotNull(), DeviceController.getInstance().getVirtualDeviceList().get(position)));
                        break;
                    case "inductionCooker":
                        startActivity(InductionCookerActivity.initIntent(getActivityForNotNull(), DeviceController.getInstance().getVirtualDeviceList().get(position)));
                        break;
                    case "steamOven":
                        startActivity(SteamOvenActivity.initIntent(getActivityForNotNull(), DeviceController.getInstance().getVirtualDeviceList().get(position)));
                        break;
                    case "dish_washing_machine":
                        startActivity(DishWashingMachineActivity.initIntent(getActivityForNotNull(), DeviceController.getInstance().getVirtualDeviceList().get(position)));
                        break;
                    case "waterPurifier":
                        startActivity(WaterPurifierActivity.initIntent(getActivityForNotNull(), DeviceController.getInstance().getVirtualDeviceList().get(position)));
                        break;
                    case "sterilizerCabinet":
                        startActivity(SterilizerCabinetActivity.initIntent(getActivityForNotNull(), DeviceController.getInstance().getVirtualDeviceList().get(position)));
                        break;
                }

            }
        });

        // Paired with removeDeviceChangeListener in onDestroy.
        DeviceController.getInstance().addDeviceChangeListener(this);
    }

    /**
     * Fetches the user's profile by the cached user id. On success it saves the profile locally,
     * then initialises the city option, then redraws. Saving before refreshView is what lets the
     * header read the new name, avatar and city.
     */
    protected void initMyData() {
        RetrofitFactory.getApiService(getActivity())
                .smc_getUserinfo(UserController.getInstance().getmUserInfo().getId())
                .compose(RetrofitClient.schedulersTransformer())
                .compose(RetrofitClient.transformer())
                .subscribe(new SimpleSubscriber<SmcUserInfo>() {
                    @Override
                    public void onSuccess(SmcUserInfo smcUserInfo) {
                        // The transformed stream can reach onSuccess while the base response
                        // reports failure, so the flag is checked before anything is saved.
                        if (getBaseResponse().isSuccess()) {
                            UserController.getInstance().smcSaveLocalUserInfo(smcUserInfo);
                            HomeController.getInstance().initCityOption();
                            refreshView();
                        }
                    }

                    @Override
                    public void onFail(int code, String message) {
                        super.onFail(code, message);
                    }
                });
    }

    /**
     * Queries the account's devices and, once the reply arrives, copies DeviceController's list
     * into data. It then redraws the grid, starts the temp key chain and closes the refresh
     * header.
     */
    private void initAllDevice() {
        // Passes 0 and 50 to queryDeviceAll. The local copy comes from getAllDevice afterwards,
        // not from the response body, so the controller must have stored the result before this
        // callback runs.
        DeviceController.getInstance().queryDeviceAll(0, 50, new NetClient.EntityCallBack<BaseListRespone<SmcUserDevice>>() {
            @Override
            public void onFailure(int errorCode) {
                LogUtil.w("queryDeviceAll onFailure" + errorCode);
                // The fragment may be detached when the reply comes. getActivity() is then null,
                // and refreshFinish would throw on it.
                if (getActivity() == null) {
                    return;
                }
                refreshFinish(false, true);
            }

            @Override
            public void onResponse(BaseListRespone<SmcUserDevice> smcUserDeviceBaseListRespone) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Copies the list on the UI thread, because the adapter reads data during
                        // layout.
                        data.clear();
                        data.addAll(DeviceController.getInstance().getAllDevice());
                        refreshListView();
                        // Runs after data is refilled, because the chain snapshots data when it
                        // starts.
                        getTempBLEDeviceContent();
                        // Passes true for noMoreData because the load-more listener does nothing.
                        refreshFinish(true, true);

                    }
                });

            }
        });
    }

    /**
     * Tells the adapter whether the list is empty and shows the add-device row only when at least
     * one device exists. The null check covers calls made before initView has created the adapter.
     */
    private void refreshListView() {
        if (adapter != null)
            adapter.refresh(data.size() == 0);
        addDeviceLL.setVisibility(DeviceController.getInstance().getAllDevice().size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * get all ble temp device content info
     */
    private void getTempBLEDeviceContent() {
        // Resets the completion flag for this round. checkGetAllTempBLEDeviceContent sets it once
        // every "passWord" device has key data.
        isGetAllTempBLEDeviceContent = false;
        // Snapshot, so later refills of data during a reload do not disturb the loop on the worker
        // thread.
        final List<SmcUserDevice> devices = new ArrayList<SmcUserDevice>(data);
        // Worker thread that starts one request chain per "passWord" device, then waits and falls
        // back to its own redraw if the chains have not all finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int tempCount = 0;
                for (final SmcUserDevice userDevice : devices) {
                    if (userDevice.getDeviceVO() == null) {
                        continue;
                    }
                    if ("passWord".equals(userDevice.getThirdType())) {
                        tempCount++;
                        // Step one of the chain: look up the device by its VO's DIY key id. The
                        // "did" read from the reply's data object is passed on. A failure or a
                        // missing "did" only logs, leaving that device without temp key data.
                        BLENetController.selectDetailById(userDevice.getDeviceVO().getDeviceDiyKeyid(), new NetClient.MyCallBack() {

                            @Override
                            public void onFailure(int errorCode) {
                                LogUtil.w("selectDetailById onFailure:" + errorCode);
                            }

                            @Override
                            public void onResponse(String s) {
                                LogUtil.w("selectDetailById onResponse:" + s);
                                try {
                                    JSONObject j = new JSONObject(s);
                                    JSONObject jo = j.getJSONObject("data");
                                    String did = jo.getString("did");
                                    getDeviceCID(userDevice.getDeviceKeyid(), did,userDevice);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                // Waits one second per started chain: three "passWord" devices give a 3000 ms
                // sleep. With none, tempCount is 0 and it goes straight to the redraw.
                if (tempCount > 0) {
                    try {
                        Thread.sleep(tempCount * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // If every chain finished within the wait, checkGetAllTempBLEDeviceContent has
                // already posted the redraw, so this one is skipped. When no chain was started,
                // the flag is not consulted and the thread always redraws.
                if (isGetAllTempBLEDeviceContent && tempCount != 0) {
                    return;
                }

                // Fallback redraw on the main thread, which also dismisses any loading dialog, so
                // partial results still show.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.dismissLoadingDialog();
                        refreshListView();
                    }
                });


            }
        }).start();

    }

    /**
     * get device cid, then load the temp key data
     * @param deviceKeyId
     * @param did
     * @param userDevice
     */
    private void getDeviceCID(String deviceKeyId, final String did,final SmcUserDevice userDevice) {
        // Step two: exchanges the device key id for a string that step three takes as its second
        // argument. Step three fetches the temp password detail with the third key id, that
        // string, the did and the user key id.
        RetrofitFactory.getApiService(getActivityForNotNull()).getDeviceCID(deviceKeyId)
                .compose(RetrofitClient.schedulersTransformer())
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onSuccess(String s) {

                        DialogUtil.dismissLoadingDialog();

                        BLEModel.getTempPasswordDetail(userDevice.getThirdKeyid(), s, did, userDevice.getUserKeyid(), new BLEModel.GetTempKeyDataListener() {
                            @Override
                            public void onSuccess(TempKeyData tempKeyData) {
                                // Attaches the key to the shared SmcUserDevice object, which both
                                // the snapshot and data refer to, so the grid and item clicks see
                                // it.
                                userDevice.setTempKeyData(tempKeyData);
                                //check if get all ble device content info
                                checkGetAllTempBLEDeviceContent();
                            }
                        });
                    }
                });
    }

    /**
     * check if get all ble device content info
     */
    private void checkGetAllTempBLEDeviceContent() {
        // Walks the live data list. Any device with a VO, third type "passWord" and no key data
        // yet means some chain is still pending, so it returns without redrawing.
        for (SmcUserDevice userDevice : data) {
            if (userDevice.getDeviceVO() == null) {
                continue;
            }
            if ("passWord".equals(userDevice.getThirdType()) && userDevice.getTempKeyData() == null) {
                return;
            }
        }
        // Set before posting, so the worker thread, after its sleep, sees that the redraw is done.
        isGetAllTempBLEDeviceContent = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DialogUtil.dismissLoadingDialog();
                refreshListView();
            }
        });

    }

    /**
     * Redraws the header, the weather, the virtual grid's collapsed state and the add-device row
     * from the controllers.
     */
    private void refreshView() {
        // Posted to the UI thread because this is also called from network callbacks, which can
        // arrive after the screen has closed.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Assumes UserController holds a user; the name and avatar lines dereference it
                // without a check.
                final SmcUserInfo u = UserController.getInstance().getmUserInfo();
                if (HomeController.getInstance().getCityInfo2() != null) {
                    tv_address.setText(HomeController.getInstance().getCityInfo2().getName());
                }
                // The avatar is stored as Base64. When it decodes to nothing, the default head
                // image is shown.
                Bitmap bm = ImageUtil.getBitmapFromBase64Str(u.getHeadBasesf());
                if (bm != null) {
                    iv_head.setImageBitmap(bm);
                } else {
                    iv_head.setImageDrawable(getActivity().getDrawable(R.mipmap.iv_head_default));
                }

                // Falls back to the phone number only when the nickname is null; an empty nickname
                // is still shown.
                tv_home_name.setText(u.getNickName() == null ? u.getPhone() : u.getNickName());

                tv_suffix.setVisibility(View.VISIBLE);

                // The weather views are only written once weather info exists, so they keep their
                // layout text until the first successful getWeather.
                if (UserController.getInstance().getmWeatherInfo() != null) {
                    weather = UserController.getInstance().getmWeatherInfo().getWea();
                    temp = UserController.getInstance().getmWeatherInfo().getTem();
                    pm_level = UserController.getInstance().getmWeatherInfo().getAir_level();

                    tv_pm25.setText(pm_level);
                    tv_temp.setText(temp + "°C");
                    tv_weather.setText(weather);
                }

                // The arrow icon and the grid visibility follow isShowVirtual, which the pull-up
                // control flips.
                if (isShowVirtual) {
                    iv_pullup.setImageDrawable(getActivity().getDrawable(R.mipmap.iv_pull_up));
                    virtual_listview.setVisibility(View.VISIBLE);
                } else {
                    iv_pullup.setImageDrawable(getActivity().getDrawable(R.mipmap.iv_pull_down));
                    virtual_listview.setVisibility(View.GONE);
                }

                addDeviceLL.setVisibility(DeviceController.getInstance().getAllDevice().size() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Requests weather for the current city's short name at most once.
     * UserController.isInitWeather stays true after the first parsed reply, so later resumes
     * return immediately. It also returns when no city is known yet.
     */
    private void getWeather() {
        if (HomeController.getInstance().getCityInfo2() == null || UserController.getInstance().isInitWeather) {
            return;
        }
        ApiController.getInstance().getWeather(HomeController.getInstance().getCityInfo2().getShortName(), new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorCode) {
                LogUtil.w("getWeather" + errorCode);
            }

            @Override
            public void onResponse(String s) {
                LogUtil.w("getWeather" + s);
                // The flag is set only when Gson yields an object; a failed request or null result
                // lets the next resume try again.
                WeatherInfo weatherInfo = new Gson().fromJson(s, WeatherInfo.class);
                if (weatherInfo != null) {
                    UserController.getInstance().isInitWeather = true;
                    UserController.getInstance().setmWeatherInfo(weatherInfo);
                    refreshView();
                }
            }
        });
    }

    private void addDevice() {
        Intent addIntent = new Intent();
        addIntent.setClass(getActivity(), DeviceAddActivity.class);
        startActivity(addIntent);
    }

    /**
     * One handler for the add row, the avatar area, the pull-up toggle and the four scene buttons.
     * Each scene button stores its number in the static FragmentSmart.selectedDefaultSceneType: go
     * home 1, leave home 2, good morning 3, rest 4. It then shows a success toast.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.view_add:
                addDevice();
                break;
            case R.id.fl_head:
                intent.setClass(getActivity(), ManagerActivity.class);
                startActivity(intent);
                break;
            // Only the flag and the redraw change; the virtual list data is untouched.
            case R.id.view_pullup:
                isShowVirtual = !isShowVirtual;
                refreshView();
                break;
            case R.id.btn_go_home:
                FragmentSmart.selectedDefaultSceneType = 1;
                onSceneChange();
                break;
            case R.id.btn_leave_home:
                FragmentSmart.selectedDefaultSceneType = 2;
                onSceneChange();
                break;
            case R.id.btn_good_morning:
                FragmentSmart.selectedDefaultSceneType = 3;
                onSceneChange();
                break;
            case R.id.btn_rest:
                FragmentSmart.selectedDefaultSceneType = 4;
                onSceneChange();
                break;
        }
    }

    @Override
    public void onDeviceChange(String devId) {

    }

    @Override
    public void onDeviceChange(String devId, int status) {

    }

    /**
     * Only shows a toast; the chosen scene is kept solely in FragmentSmart's static field.
     */
    private void onSceneChange() {
        ToastUtil.show(getActivityForNotNull(), getString(R.string.scene_set_success));
    }

    /**
     * Every resume reloads devices, user info and weather, then redraws the header from cached
     * values. Returning from the add-device or unbind screens therefore refreshes the grid.
     */
    @Override
    public void onResume() {
        super.onResume();


        initAllDevice();


        initMyData();


        // Fetched at most once, as gated inside getWeather.
        getWeather();


        refreshView();
    }

    /**
     * Finds the device whose VO device name equals devId. Returns null for an empty id or when
     * nothing matches.
     */
    private SmcUserDevice getDeviceInfoBydeviceName(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return null;
        }
        for (SmcUserDevice device : DeviceController.getInstance().getAllDevice()) {
            if (devId.equals(device.getDeviceVO().getDeviceName())) {
                return device;
            }
        }
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initView, so the singleton stops calling back into this
        // fragment.
        DeviceController.getInstance().removeDeviceChangeListener(this);
    }

    /**
     * Returns the first mode with the given code, or null when none matches.
     */
    private DeviceMode getDeviceModeBymode(int mode) {
        for (DeviceMode m : allMode) {
            if (m.getModeCode() == mode) {
                return m;
            }
        }
        return null;
    }

    /**
     * Sends the unbind request. A status of 0 reloads the device list and user info and redraws.
     * Any other status, or a failure, only logs and leaves the grid as it is.
     */
    private void unbindDevice(SmcUserDevice userDevice) {
        DeviceController.getInstance().smc_unbindUserDevice(userDevice.getId(), new NetClient.EntityCallBack<BaseRespone<String>>() {
            @Override
            public void onFailure(int errorCode) {
                LogUtil.w("onFailure" + errorCode);
            }

            @Override
            public void onResponse(BaseRespone<String> stringBaseRespone) {
                if (stringBaseRespone.getStatus() == 0) {
                    //Execute data refresh and display logic
                    initAllDevice();
                    initMyData();
                    refreshView();
                }
            }
        });
    }

    /**
     * Receives "TOGGLE_DEVICE" events from EventBus, posted by the virtual device screens. The
     * virtual device of the same type gets the new power state.
     */
    @Subscriber(tag = "TOGGLE_DEVICE")
    private void toggleDevice(DeviceInfo di) {
        //update state
        for (DeviceInfo d : DeviceController.getInstance().getVirtualDeviceList()) {
            // Matches by device type and stops at the first match. When two virtual devices share
            // a type, only the first gets the new power state.
            if (d.getDeviceType().equals(di.getDeviceType())) {
                d.setPowerOn(di.isPowerOn());
                break;
            }
        }

        // Null until initView has run, since events can arrive before the grid is set up.
        if (VirtualAdapter != null) {
            VirtualAdapter.notifyDataSetChanged();
        }
    }
}
