/*
 * Tests the home fragment, tab 0 of MainActivity, against `cloud`: the device grid, the weather
 * header for the logged-in user's city, refresh, unbinding by long press, the add cell and strip,
 * and the foldable virtual grid. Each test logs in with HomeScreens.login, binds devices in
 * cloud.devices, and reads the grid through names, which builds every cell and skips the add cell.
 * Expected weather is asked from cloud's /api/?city= endpoint by weatherServiceFor rather than
 * written into the test. A later device binding shows only after SmartRefreshLayout.autoRefresh
 * reloads the list.
 */
package com.obririx.cloud.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obririx.bedsidelight.activity.BedsideLightActivity;
import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.activity.DeviceAddActivity;
import com.obririx.cloud.activity.MainActivity;
import com.obririx.cloud.activity.ManagerActivity;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.standin.CloudStandIn;
import com.obririx.wifilock.activity.WifiLockDeviceActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.obririx.cloud.fragment.HomeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void homeShowsTheUsersDevicesAndTheWeatherOfTheirCityAndRefreshReloads() throws Exception {
        String userId = HomeScreens.login(cloud, "330000", "330100").get("id").getAsString();
        cloud.devices.bind(userId, "pkDoor", "door-1", "SmartDoor", "Front door");
        cloud.devices.bind(userId, "pkLight", "light-1", "Light", "Bedside");
        View home = HomeScreens.tab(HomeScreens.main(), 0).getView();
        GridView grid = home.findViewById(R.id.allDevice_listview);

        // The grid keeps the binding order: door first, then light.
        until("the two devices", () -> names(grid).equals(Arrays.asList("Front door", "Bedside")));
        JsonObject weather = weatherServiceFor(cloud, "杭州");
        until("the weather", () -> text(home, R.id.tv_weather).equals(weather.get("wea").getAsString()));
        // The header shows "tem" with "°C" appended, and "air_level" in the PM2.5 field.
        assertEquals(weather.get("tem").getAsString() + "°C", text(home, R.id.tv_temp));
        assertEquals(weather.get("air_level").getAsString(), text(home, R.id.tv_pm25));
        assertEquals("杭州市", text(home, R.id.tv_address));
        assertEquals(cloud.accounts.user(userId).get("nickName").getAsString(), text(home, R.id.tv_home_name));

        // Bound after the grid has loaded, so it appears only after the refresh.
        cloud.devices.bind(userId, "pkLight", "light-2", "Light", "Hall");
        ((SmartRefreshLayout) home.findViewById(R.id.refresh_layout)).autoRefresh();
        until("the new device", () -> names(grid).equals(Arrays.asList("Front door", "Bedside", "Hall")));
    }

    @Test
    public void longPressAndConfirmUnbindsTheDevice() throws Exception {
        String userId = HomeScreens.login(cloud, "330000", "330100").get("id").getAsString();
        cloud.devices.bind(userId, "pkDoor", "door-1", "SmartDoor", "Front door");
        cloud.devices.bind(userId, "pkLight", "light-1", "Light", "Bedside");
        View home = HomeScreens.tab(HomeScreens.main(), 0).getView();
        GridView grid = home.findViewById(R.id.allDevice_listview);
        until("the two devices", () -> names(grid).size() == 2);

        // Calls the long-click listener directly for position 0, the front door, with a null view.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals(home.getContext().getString(R.string.home_del_tips), dialogText(R.id.tv_content));
        // btn2 confirms the unbind; the grid then keeps only Bedside, and cloud keeps one binding.
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();

        until("the grid without it", () -> names(grid).equals(Arrays.asList("Bedside")));
        assertEquals(1, cloud.devices.userDevices(userId).size());
    }

    @Test
    public void boundWifiLockAndLightOpenTheirScreens() throws Exception {
        String userId = HomeScreens.login(cloud, "330000", "330100").get("id").getAsString();
        cloud.devices.bind(userId, "pkDoor", "door-1", "SmartDoor", "Front door");
        cloud.devices.bind(userId, "pkLight", "light-1", "Light", "Bedside");
        MainActivity main = HomeScreens.main();
        GridView grid = HomeScreens.tab(main, 0).getView().findViewById(R.id.allDevice_listview);
        until("the two devices", () -> names(grid).size() == 2);

        // Position 0 is the SmartDoor, which opens the Wi-Fi lock screen; its "data" extra carries
        // the SmcUserDevice whose device name is checked.
        grid.performItemClick(null, 0, 0);
        WifiLockDeviceActivity lock = HomeScreens.open(main, WifiLockDeviceActivity.class);
        assertEquals("door-1", ((SmcUserDevice) lock.getIntent().getSerializableExtra("data")).getDeviceVO().getDeviceName());
        grid.performItemClick(null, 1, 1);
        BedsideLightActivity light = HomeScreens.open(main, BedsideLightActivity.class);
        assertEquals("light-1", ((SmcUserDevice) light.getIntent().getSerializableExtra("data")).getDeviceVO().getDeviceName());
    }

    @Test
    public void headerScenesAndManagerAndTheAddCellsOpenDeviceAdd() throws Exception {
        String userId = HomeScreens.login(cloud, "510000", "510100").get("id").getAsString();
        MainActivity main = HomeScreens.main();
        View home = HomeScreens.tab(main, 0).getView();
        GridView grid = home.findViewById(R.id.allDevice_listview);
        // With no devices the grid holds only the add cell, which names leaves out, and the add
        // strip above stays hidden.
        until("the add cell alone", () -> grid.getAdapter().getCount() == 1 && names(grid).isEmpty());
        assertEquals(View.GONE, home.findViewById(R.id.view_add).getVisibility());
        grid.performItemClick(null, 0, 0);
        assertEquals(DeviceAddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        cloud.devices.bind(userId, "pkLight", "light-1", "Light", "Bedside");
        ((SmartRefreshLayout) home.findViewById(R.id.refresh_layout)).autoRefresh();
        // Once a device exists, the add strip shows and also opens DeviceAddActivity.
        until("the add strip", () -> home.findViewById(R.id.view_add).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.view_add).performClick();
        assertEquals(DeviceAddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.btn_leave_home).performClick();
        // The leave-home button shows the scene-set toast and changes FragmentSmart's static
        // selected scene type.
        assertEquals(main.getString(R.string.scene_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals(2, FragmentSmart.selectedDefaultSceneType);

        home.findViewById(R.id.fl_head).performClick();
        ManagerActivity manager = HomeScreens.open(main, ManagerActivity.class);
        // The manager screen repeats the home name and the city shown for this login.
        assertEquals(text(home, R.id.tv_home_name), ((TextView) manager.findViewById(R.id.tv_home_name)).getText().toString());
        assertEquals("成都市", ((TextView) manager.findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void theWeatherIsForTheCityOfTheUserWhoLoggedInLast() throws Exception {
        HomeScreens.login(cloud, "330000", "330100");
        View first = HomeScreens.tab(HomeScreens.main(), 0).getView();
        String hangzhou = weatherServiceFor(cloud, "杭州").get("tem").getAsString() + "°C";
        until("Hangzhou's weather", () -> text(first, R.id.tv_temp).equals(hangzhou));

        // A second login; the new MainActivity must show the second user's city and weather, not
        // those of the first.
        HomeScreens.login(cloud, "510000", "510700");
        View home = HomeScreens.tab(HomeScreens.main(), 0).getView();
        String mianyang = weatherServiceFor(cloud, "绵阳").get("tem").getAsString() + "°C";
        until("Mianyang's weather", () -> text(home, R.id.tv_temp).equals(mianyang) && text(home, R.id.tv_address).equals("绵阳市"));
    }

    @Test
    public void anOfflineLockIsDimmedAndAnOnlineLightIsNot() throws Exception {
        String userId = HomeScreens.login(cloud, "330000", "330100").get("id").getAsString();
        String doorId = cloud.devices.bind(userId, "pkDoor", "door-1", "SmartDoor", "Front door").get("deviceKeyid").getAsString();
        // The door's record in cloud is marked offline before the grid loads.
        cloud.devices.device(doorId).addProperty("status", "offline");
        cloud.devices.bind(userId, "pkLight", "light-1", "Light", "Bedside");
        GridView grid = HomeScreens.tab(HomeScreens.main(), 0).getView().findViewById(R.id.allDevice_listview);
        until("the two devices", () -> names(grid).size() == 2);

        // An offline cell is drawn at alpha 0.6 and an online one at 1.
        assertEquals(0.6f, cell(grid, 0).findViewById(R.id.view_item).getAlpha(), 0.001f);
        assertEquals(1f, cell(grid, 1).findViewById(R.id.view_item).getAlpha(), 0.001f);
    }

    @Test
    public void aRefusedUnbindKeepsTheDeviceInTheGrid() throws Exception {
        String userId = HomeScreens.login(cloud, "330000", "330100").get("id").getAsString();
        // The binding's own "id" is taken here, since unbind takes it rather than the device id.
        String bindingId = cloud.devices.bind(userId, "pkLight", "light-1", "Light", "Bedside").get("id").getAsString();
        View home = HomeScreens.tab(HomeScreens.main(), 0).getView();
        GridView grid = home.findViewById(R.id.allDevice_listview);
        until("the device", () -> names(grid).size() == 1);

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // The binding is removed in cloud before the user confirms, so the app's unbind request
        // finds nothing to remove.
        cloud.devices.unbind(bindingId);
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();
        // There is no UI change to wait for, so this keeps the looper running for one second of
        // wall time to let the reply be handled.
        long replied = System.currentTimeMillis() + 1000;
        until("the reply handled", () -> System.currentTimeMillis() > replied);

        assertEquals(Arrays.asList("Bedside"), names(grid));
    }

    @Test
    public void theArrowFoldsAndUnfoldsTheVirtualGrid() throws Exception {
        HomeScreens.login(cloud, "330000", "330100");
        View home = HomeScreens.tab(HomeScreens.main(), 0).getView();
        View virtual = home.findViewById(R.id.virtual_listview);
        until("the header drawn", () -> virtual.getVisibility() == View.VISIBLE);

        home.findViewById(R.id.view_pullup).performClick();
        until("folded", () -> virtual.getVisibility() == View.GONE);
        home.findViewById(R.id.view_pullup).performClick();
        until("unfolded", () -> virtual.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anUnlistedCityFallsBackToACityOfTheUsersOwnProvince() throws Exception {
        HomeScreens.login(cloud, "330000", "330100");
        // The second login's city is expected to fall back to 南京, with 南京市 shown as the address.
        HomeScreens.login(cloud, "320000", "320400");
        View home = HomeScreens.tab(HomeScreens.main(), 0).getView();
        String nanjing = weatherServiceFor(cloud, "南京").get("tem").getAsString() + "°C";
        until("the weather of Nanjing, Jiangsu's first city", () -> text(home, R.id.tv_temp).equals(nanjing) && text(home, R.id.tv_address).equals("南京市"));
    }

    @Test
    public void aDeviceListArrivingAfterTheMainScreenClosedIsDropped() throws Exception {
        HomeScreens.login(cloud, "330000", "330100");
        // The controller is kept so the screen can be destroyed while a reload is pending.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        View home = HomeScreens.tab(screen.get(), 0).getView();
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch closed = new CountDownLatch(1);
        // Replaces the device-list endpoint: it signals that it was asked, blocks for up to 10 s
        // until the screen is closed, then returns an empty list.
        cloud.route("/anon/wifiblueuserdevice/forapp/get_UserDevice_list_product.smcc", call -> {
            asked.countDown();
            closed.await(10, TimeUnit.SECONDS);
            return CloudStandIn.list(new ArrayList<>(), call);
        });
        ((SmartRefreshLayout) home.findViewById(R.id.refresh_layout)).autoRefresh();
        until("the reload asked for", () -> asked.getCount() == 0);
        // Destroys the screen while the reply is held, then lets the reply through; the test
        // passes if handling that late reply throws nothing.
        screen.pause().stop().destroy();
        closed.countDown();
        Host.settle();
    }

    /** The names the grid shows, add cell left out. */
    static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = cell(grid, i);
            // The add cell hides view_item, which is how it is left out.
            if (cell.findViewById(R.id.view_item).getVisibility() == View.VISIBLE) {
                names.add(((TextView) cell.findViewById(R.id.tv_nickname)).getText().toString());
            }
        }
        return names;
    }

    static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) DialogUtil.mDialog.findViewById(id)).getText().toString();
    }

    /** What the weather service answers for the city. */
    static JsonObject weatherServiceFor(CloudStandIn cloud, String city) throws Exception {
        // The city is URL-encoded as UTF-8, since the names are Chinese.
        URL url = new URL(cloud.url() + "/api/?city=" + URLEncoder.encode(city, "UTF-8"));
        // try-with-resources closes the stream once the reply is parsed.
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
