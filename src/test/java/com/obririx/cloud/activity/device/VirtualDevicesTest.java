/*
 * Tests the virtual-device grid on home tab 0: each cell opens its own screen, the screen's
 * controls change what it shows, and power changes stay on the virtual cell. HomeScreens.login and
 * HomeScreens.main give a logged-in MainActivity, HomeScreens.open takes the screen a click
 * started, and until polls for a condition. clickEachControl collects the clickable views of a
 * screen and compares look snapshots taken before and after each click. powerIcon rebuilds a cell
 * and reads the resource id of its power drawable.
 */
package com.obririx.cloud.activity.device;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.activity.MainActivity;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.fragment.HomeScreens;
import com.obririx.cloud.model.DeviceInfo;
import com.obririx.standin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.obririx.cloud.fragment.HomeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VirtualDevicesTest {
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
    public void everyVirtualCellOpensItsScreenAndItsControlsChangeIt() throws Exception {
        // Maps each virtual device type to the screen its cell must open; there are eleven
        // entries.
        Map<String, Class<? extends Activity>> screens = new HashMap<>();
        screens.put("sterilizerCabinet", SterilizerCabinetActivity.class);
        screens.put("dish_washing_machine", DishWashingMachineActivity.class);
        screens.put("towelRack", TowelRackActivity.class);
        screens.put("panelLight", PanelLightActivity.class);
        screens.put("waterPurifier", WaterPurifierActivity.class);
        screens.put("steamOven", SteamOvenActivity.class);
        screens.put("gasStove", GasStoveActivity.class);
        screens.put("rangeHood", RangeHoodActivity.class);
        screens.put("bathHeater", BathHeaterActivity.class);
        screens.put("inductionCooker", InductionCookerActivity.class);
        screens.put("showerHead", ShowerHeadActivity.class);
        HomeScreens.login(cloud, "330000", "330100");
        MainActivity main = HomeScreens.main();
        GridView grid = HomeScreens.tab(main, 0).getView().findViewById(R.id.virtual_listview);

        List<String> opened = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String type = ((DeviceInfo) grid.getAdapter().getItem(i)).getDeviceType();
            // A null view is passed because the grid's item listener is driven by position.
            grid.performItemClick(null, i, i);
            Activity screen = HomeScreens.open(main, screens.get(type));
            // The water purifier screen has a title bar only.
            if (!type.equals("waterPurifier")) {
                assertTrue(type + ": no control changed the screen", clickEachControl(screen) > 0);
            }
            opened.add(type);
        }
        // Compared as sets, so the test fails if the grid lacks a mapped type or shows an unmapped
        // one.
        assertEquals(screens.keySet(), new java.util.HashSet<>(opened));
    }

    @Test
    public void powerOnAVirtualScreenShowsOnItsVirtualCellNotOnABoundDevice() throws Exception {
        String userId = HomeScreens.login(cloud, "330000", "330100").get("id").getAsString();
        cloud.devices.bind(userId, "pkPanel", "panel-1", "panelLight", "Kitchen panel");
        MainActivity main = HomeScreens.main();
        View home = HomeScreens.tab(main, 0).getView();
        GridView bound = home.findViewById(R.id.allDevice_listview);
        GridView grid = home.findViewById(R.id.virtual_listview);
        // Waits until the bound panel light is in both DeviceController and the bound grid, so the
        // later check on it is not vacuous.
        until("the bound panel light", () -> DeviceController.getInstance().getAllDevice().size() == 1
                && bound.getAdapter().getCount() == 1);
        int panel = position(grid, "panelLight");
        // Captures the panel cell's power state and icon before the toggle.
        boolean wasOn = ((DeviceInfo) grid.getAdapter().getItem(panel)).isPowerOn();
        int iconBefore = powerIcon(grid, panel);

        grid.performItemClick(null, panel, panel);
        PanelLightActivity screen = HomeScreens.open(main, PanelLightActivity.class);
        screen.findViewById(R.id.tv_bottom_btn_left_1).performClick();
        // Cells are rebuilt on each read, so the icon changes only once the adapter's data
        // changes.
        until("the cell redrawn", () -> powerIcon(grid, panel) != iconBefore);

        // If the cell was on, the icon must now be icon_power_off, and the reverse.
        assertEquals(wasOn ? R.mipmap.icon_power_off : R.mipmap.icon_power_on, powerIcon(grid, panel));
        // The bound panel light still reports power off, so the toggle touched only the virtual
        // cell.
        assertFalse(DeviceController.getInstance().getAllDevice().get(0).getDeviceVO().isPowerOn());
    }

    @Test
    public void theVirtualCellPowerButtonTogglesItsCell() throws Exception {
        HomeScreens.login(cloud, "330000", "330100");
        GridView grid = HomeScreens.tab(HomeScreens.main(), 0).getView().findViewById(R.id.virtual_listview);
        int towel = position(grid, "towelRack");
        int before = powerIcon(grid, towel);

        // The click goes to a freshly built cell; powerIcon then builds another one from the
        // adapter's data, so the change must have reached that data.
        grid.getAdapter().getView(towel, null, grid).findViewById(R.id.btn_pownon).performClick();

        assertNotEquals(before, powerIcon(grid, towel));
    }

    private static int position(GridView grid, String type) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (type.equals(((DeviceInfo) grid.getAdapter().getItem(i)).getDeviceType())) {
                return i;
            }
        }
        throw new AssertionError("no virtual " + type);
    }

    private static int powerIcon(GridView grid, int position) {
        // A null convertView makes the adapter build a new cell from its current data.
        ImageView power = grid.getAdapter().getView(position, null, grid).findViewById(R.id.btn_pownon);
        // Robolectric's shadow gives the resource id the drawable was created from.
        return shadowOf(power.getDrawable()).getCreatedFromResId();
    }

    /** Clicks every control of the screen but back, in order; counts those after which the screen looks different. */
    private static int clickEachControl(Activity screen) {
        // Controls are collected once beforehand, so views that appear after a click are not
        // clicked.
        List<View> controls = new ArrayList<>();
        collectControls(screen.getWindow().getDecorView(), controls);
        int changed = 0;
        for (View control : controls) {
            String before = look(screen.getWindow().getDecorView());
            control.performClick();
            // Runs posted work so the screen is redrawn before it is compared.
            shadowOf(Looper.getMainLooper()).idle();
            if (!before.equals(look(screen.getWindow().getDecorView()))) {
                changed++;
            }
        }
        return changed;
    }

    private static void collectControls(View view, List<View> controls) {
        // The back view is skipped so the screen does not finish halfway through.
        if (view.hasOnClickListeners() && view.getId() != R.id.iv_back) {
            controls.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectControls(((ViewGroup) view).getChildAt(i), controls);
            }
        }
    }

    /** What the screen shows: each view's visibility, selection, text, image and background. */
    private static String look(View view) {
        StringBuilder look = new StringBuilder().append(view.getVisibility()).append(view.isSelected())
                .append(System.identityHashCode(view.getBackground()));
        if (view instanceof TextView) {
            look.append(((TextView) view).getText());
        }
        if (view instanceof ImageView) {
            look.append(System.identityHashCode(((ImageView) view).getDrawable()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are appended depth first with '|' separators, so a change anywhere in
                // the tree alters the string.
                look.append('|').append(look(((ViewGroup) view).getChildAt(i)));
            }
        }
        return look.toString();
    }
}
