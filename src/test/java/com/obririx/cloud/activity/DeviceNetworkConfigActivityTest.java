/*
 * Tests the network-config screen that provisions a BLE light and binds it to the logged-in user.
 * setUp turns the phone's radios on for "HomeNet" and advertises a WifiDevice light with that
 * network and password. Each test logs in, runs provision (the mode step, then the Wi-Fi password)
 * and waits with step for a given step view. The private until moves the main looper 16 ms per
 * try, and pass builds on it to let real time go by. Tests cover a full add with renaming, a
 * delayed join, a device bound to another user, a countdown running out, and leaving the screen
 * mid-bind.
 */
package com.obririx.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.utils.Md5Util;
import com.obririx.standin.CloudStandIn;
import com.obririx.standin.WifiDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceNetworkConfigActivityTest {
    private CloudStandIn cloud;
    /**
     * Shared by the tests, which read back the ssid and password it received or change joinDelayMs
     * before provisioning.
     */
    private WifiDevice light;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
        Phone.radiosOn("HomeNet");
        // Its network and password match radiosOn and the "pw123456" passed to provision, while
        // the tests that type "wrong-password" expect the add to fail.
        light = new WifiDevice(cloud, "Light-5A01", "Light", "a1LightPK01", "light0001", "HomeNet", "pw123456");
        light.advertise();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void addsBedsideLightFromHome() throws Exception {
        login("13800000021");
        String user = UserController.getInstance().getmUserInfo().getId();
        MainActivity main = Screens.open(MainActivity.class);
        final GridView home = main.findViewById(R.id.allDevice_listview);
        // The click reads DeviceController's list, which holds an earlier test's devices until this user's list arrives.
        until("the add cell", () -> home.getAdapter() != null && home.getAdapter().getCount() == 1
                && DeviceController.getInstance().getAllDevice().isEmpty());
        // With only the add cell in the home grid, position 0 is that cell.
        home.performItemClick(null, 0, 0);
        DeviceAddActivity add = next(main, DeviceAddActivity.class);
        ((GridView) add.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
        final DeviceNetworkConfigActivity config = next(add, DeviceNetworkConfigActivity.class);

        // The rename step is awaited before the light's received ssid and password are checked.
        provision(config, "pw123456");
        step(config, R.id.view_step_rename);
        assertEquals("HomeNet", light.ssid);
        assertEquals("pw123456", light.password);
        Screens.type(config, R.id.edit_device_name, "Bedside light");
        Screens.tap(config, R.id.btn_next_step);
        // The latest dialog must both be showing and contain the bind-success text; an earlier
        // dialog without that text does not satisfy the wait.
        until("the bound dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.has(ShadowDialog.getLatestDialog().getWindow().getDecorView(), config.getString(R.string.add_device_bind_success)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        // The cloud's record for the user holds the new nickname under deviceVO, so the rename
        // reached the cloud.
        assertEquals("Bedside light", cloud.devices.userDevices(user).get(0).getAsJsonObject("deviceVO").get("nickName").getAsString());

        // After the dialog the screen starts MainActivity, whose grid must end with one cell whose
        // view contains the new name.
        final GridView grid = next(config, MainActivity.class).findViewById(R.id.allDevice_listview);
        until("the renamed light on the home grid",
                () -> grid.getAdapter().getCount() == 1 && Screens.has(grid.getAdapter().getView(0, null, grid), "Bedside light"));
    }

    @Test
    public void bindRetriesUntilTheDeviceReportsToTheCloud() throws Exception {
        login("13800000022");
        // The join is delayed by 3000 before provisioning; the test still expects the rename step
        // and exactly one bound device, so repeated bind attempts must not add duplicates.
        light.joinDelayMs = 3000;
        DeviceNetworkConfigActivity config = provision(lightSetUp(), "pw123456");
        step(config, R.id.view_step_rename);
        assertEquals(1, cloud.devices.userDevices(UserController.getInstance().getmUserInfo().getId()).size());
    }

    @Test
    public void deviceOfAnotherUserFails() throws Exception {
        // The other account is registered with the MD5 of its password, as Md5Util gives it, and
        // owns the light before this user logs in.
        String other = cloud.accounts.register("13800000029", Md5Util.md5Decode32("secret9")).get("id").getAsString();
        cloud.devices.bind(other, "a1LightPK01", "light0001", "Light", "Their light");
        login("13800000023");
        DeviceNetworkConfigActivity config = provision(lightSetUp(), "pw123456");
        // The failure shows view_step4, whose message must be the ERR_CODE_11016 string.
        step(config, R.id.view_step4);
        assertEquals(config.getString(R.string.ERR_CODE_11016), ((TextView) config.findViewById(R.id.tv_err_msg)).getText().toString());
    }

    @Test
    public void countdownFailsWhenTheDeviceNeverGetsOnline() throws Exception {
        login("13800000024");
        DeviceNetworkConfigActivity config = lightSetUp();
        // Reflection lowers the private deaultTime field to 2 before provisioning starts; renaming
        // that field breaks this line.
        ReflectionHelpers.setField(config, "deaultTime", 2);
        // With "wrong-password" the countdown is expected to run out, showing view_step4 with the
        // set-netconfig tip and leaving no device bound.
        provision(config, "wrong-password");
        step(config, R.id.view_step4);
        assertEquals(config.getString(R.string.add_device_set_netconfig_tip), ((TextView) config.findViewById(R.id.tv_err_msg)).getText().toString());
        String user = UserController.getInstance().getmUserInfo().getId();
        assertTrue(cloud.devices.userDevices(user).isEmpty());
        // With the failure step shown the bind is not retried, so a light online after all stays unbound.
        pass(2500);
        cloud.devices.device("a1LightPK01", "light0001", "Light", null);
        pass(5000);
        assertTrue(cloud.devices.userDevices(user).isEmpty());
    }

    @Test
    public void bindStopsRetryingOnceTheScreenIsGone() throws Exception {
        login("13800000025");
        // Built with Robolectric.buildActivity instead of Screens.open, so the test keeps the
        // ActivityController and can drive pause, stop and destroy itself.
        ActivityController<DeviceNetworkConfigActivity> screen = Robolectric.buildActivity(DeviceNetworkConfigActivity.class,
                new Intent().putExtra(DeviceNetworkConfigActivity.KEY_BLE_PREFIX, "Light")).setup();
        provision(screen.get(), "wrong-password");
        // The light holding a password shows the send went through; pass(1000) then lets about a
        // second run before Back is tapped.
        until("the password on the light", () -> light.password != null);
        pass(1000);
        Screens.tap(screen.get(), R.id.iv_back);
        // The lifecycle is ended by hand; 2500 ms then pass before the light appears on the cloud,
        // and 5000 more follow, after which no device may be bound.
        screen.pause().stop().destroy();
        pass(2500);
        cloud.devices.device("a1LightPK01", "light0001", "Light", null);
        pass(5000);
        assertTrue(cloud.devices.userDevices(UserController.getInstance().getmUserInfo().getId()).isEmpty());
    }

    /** Logs in; from then on the connecting step's endless dot animation gets frames only as until moves the clock. */
    private void login(String account) throws Exception {
        Host.login(cloud, account, "secret1");
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Opens the screen directly with KEY_BLE_PREFIX "Light", the prefix of the advertised
     * "Light-5A01", without going through Main and the type grid.
     */
    private static DeviceNetworkConfigActivity lightSetUp() {
        return Screens.open(DeviceNetworkConfigActivity.class,
                new Intent().putExtra(DeviceNetworkConfigActivity.KEY_BLE_PREFIX, "Light"));
    }

    /** Next on the mode step connects to the "Light" device; then the password is sent. */
    private static DeviceNetworkConfigActivity provision(DeviceNetworkConfigActivity config, String password) throws Exception {
        Screens.tap(config, R.id.btn_next_step);
        step(config, R.id.view_step2);
        // The SSID field must already show "HomeNet", the network radiosOn joined, before the
        // password is typed.
        assertEquals("HomeNet", ((TextView) config.findViewById(R.id.edit_ssid)).getText().toString());
        Screens.type(config, R.id.edit_pwd, password);
        Screens.tap(config, R.id.btn_next_step);
        return config;
    }

    private static void step(final DeviceNetworkConfigActivity config, final int view) throws Exception {
        // The label uses the view's resource entry name, so a timeout reads "timed out waiting for
        // step view_step4", for example.
        until("step " + config.getResources().getResourceEntryName(view),
                () -> config.findViewById(view).getVisibility() == View.VISIBLE);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // If no activity was started the intent is null, and intent.getComponent() throws a
        // NullPointerException instead of failing the assertion; Screens.open is handed the
        // started intent itself.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Screens.open(screen, intent);
    }

    /** Lets that many milliseconds of real time pass, moving the clock as until does. */
    private static void pass(long ms) throws Exception {
        // Real time, not the looper clock, decides the end. Each try sleeps at least 20 ms, so
        // pass(5000) takes at most 250 tries, within until's 500, while the looper moves at most
        // 250 × 16 = 4000 ms.
        final long end = System.currentTimeMillis() + ms;
        until(ms + " ms", () -> System.currentTimeMillis() >= end);
    }

    /** Moves the clock a frame at a time, so the looping animation runs but never holds the looper. */
    private static void until(String what, Callable<Boolean> condition) throws Exception {
        // 500 tries move the looper at most 8 s, and with the 20 ms sleep a timeout takes at least
        // 10 s of real time. The clock moves before the first check, so even a condition that is
        // already true costs one 16 ms step.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
