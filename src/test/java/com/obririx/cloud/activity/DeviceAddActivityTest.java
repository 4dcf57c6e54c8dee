/*
 * Drives adding a device from the home screen. A logged-in user who already owns a lock opens
 * Main, taps the add strip and lands on DeviceAddActivity. There the type grid is checked before
 * and after a text search. The nearby tab is then checked against a light the test advertises on
 * the Wi-Fi name that Phone.radiosOn joined. Picking that light must start
 * DeviceNetworkConfigActivity at its network-config step.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.model.DeviceType;
import com.obririx.standin.CloudStandIn;
import com.obririx.standin.WifiDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceAddActivityTest {
    /**
     * Taken from Host after Host.start in setUp and stopped in tearDown, so devices bound in one
     * test are set up against this test's cloud only.
     */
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
    public void typeGridSearchAndNearbyLightFromHome() throws Exception {
        Host.login(cloud, "13800000011", "secret1");
        // The lock is bound directly on the cloud under the logged-in user's id, so the user
        // already owns one device when Main opens.
        cloud.devices.bind(UserController.getInstance().getmUserInfo().getId(), "a1LockPK001", "lock0001", "SmartDoor", "Front door");
        Phone.radiosOn("HomeNet");
        final MainActivity main = Screens.open(MainActivity.class);
        // The tap follows only once the strip is VISIBLE, so it never lands on a view that is not
        // yet shown.
        Screens.until("the home add strip", () -> main.findViewById(R.id.view_add).getVisibility() == View.VISIBLE);
        Screens.tap(main, R.id.view_add);
        final DeviceAddActivity add = Screens.follow(main, DeviceAddActivity.class);

        final GridView grid = add.findViewById(R.id.gridview);
        // Thirteen type cells show before any search; typing "light" narrows the same adapter to
        // the single panel-light type.
        assertEquals(13, grid.getAdapter().getCount());
        Screens.type(add, R.id.edit_search, "light");
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(add.getString(R.string.device_type_panel_light), ((DeviceType) grid.getAdapter().getItem(0)).getName());

        // The light advertises on "HomeNet", the same Wi-Fi name given to radiosOn above.
        new WifiDevice(cloud, "Light-5A01", "Light", "a1LightPK01", "light0001", "HomeNet", "pw123456").advertise();
        Screens.tap(add, R.id.tab_near_device);
        // After the tab switch the grid's adapter holds nearby devices, so a count of 1 means the
        // light was found; the recycler list must show it too.
        Screens.until("the light in the nearby list", () -> grid.getAdapter().getCount() == 1);
        assertEquals(1, ((RecyclerView) add.findViewById(R.id.recycleView)).getAdapter().getItemCount());

        // Position 0 is the light; the started intent must name DeviceNetworkConfigActivity with
        // KEY_STEP equal to STEP_NET_CONFING, read with 0 as the fallback.
        grid.performItemClick(null, 0, 0);
        Intent next = Screens.next(add);
        assertEquals(DeviceNetworkConfigActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DeviceNetworkConfigActivity.STEP_NET_CONFING, next.getIntExtra(DeviceNetworkConfigActivity.KEY_STEP, 0));
    }
}
