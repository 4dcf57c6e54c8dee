package com.obririx.bedsidelight;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obririx.bedsidelight.activity.BedsideLightActivity;
import com.obririx.cloud.activity.ShareDeviceChoseUserActivity;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.standin.LightDevice;
import com.obririx.wifilock.Rig;
import com.obririx.wifilock.activity.WifiLockDeviceDetailActivity;
import com.smc.cloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.obririx.wifilock.Rig.text;
import static com.obririx.wifilock.Rig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bedside light from the home grid, against the cloud stand-in and a light on the broker. */
@RunWith(RobolectricTestRunner.class)
public class BedsideLightTest {
    /**
     * Every light in these tests shares this product key; Rig.unique gives each one its own device
     * name.
     */
    private static final String PK = "pk-light";

    private Rig rig;
    private LightDevice light;
    /**
     * The binding record returned by rig.bind. Its "id" lets aFailedUnbindIsShownAsAFailure remove
     * the binding on the cloud side before the screen tries to.
     */
    private JsonObject binding;

    @Before
    public void setUp() throws Exception {
        rig = new Rig();
    }

    @After
    public void tearDown() throws Exception {
        light.stop();
        rig.stop();
    }

    /**
     * The screen is opened only once Brightness appears among the cloud's properties for this
     * device, so its first load finds the values given here.
     */
    private BedsideLightActivity open(int lightSwitch, int brightness, int colorTemperature) throws Exception {
        light = new LightDevice(PK, Rig.unique("light"), lightSwitch, brightness, colorTemperature);
        binding = rig.bind(light, "Light", "Bedside");
        waitFor(() -> rig.cloud.things.properties(PK, light.deviceName).containsKey("Brightness"));
        return Rig.open(rig.home(1), 0, BedsideLightActivity.class);
    }

    @Test
    public void openingShowsTheLightsPropertiesFromTheCloud() throws Exception {
        final BedsideLightActivity screen = open(1, 30, 5000);
        // The labels fill in asynchronously, so brightness is polled first. The other labels are
        // checked straight after it.
        waitFor(() -> "Brightness 30%".equals(text(screen, R.id.tv_brightness)));
        assertEquals("Color temperature 5000K", text(screen, R.id.tv_temp));
        assertEquals("On", text(screen, R.id.tv_state));
        assertEquals("Bedside", text(screen, R.id.tv_title));
    }

    @Test
    public void eachControlChangesTheLight() throws Exception {
        final BedsideLightActivity screen = open(1, 30, 5000);
        screen.findViewById(R.id.btn_power).performClick();
        // Starting from on (1), the first click must turn the device off and the label to Off. The
        // second click must turn it back on.
        waitFor(() -> light.property("LightSwitch").getAsInt() == 0 && "Off".equals(text(screen, R.id.tv_state)));
        screen.findViewById(R.id.btn_power).performClick();
        waitFor(() -> light.property("LightSwitch").getAsInt() == 1);

        View bar = screen.findViewById(R.id.dragProgressBar);
        // The drag runs from a quarter to three quarters of the bar's width. No exact level is
        // expected, only that the device ends above its starting 30 and matches the label.
        drag(bar, bar.getWidth() / 4f, 0, bar.getWidth() * 3 / 4f, 0);
        // The label is read once, right after the drag, and the wait then holds until the device
        // reports that same percentage.
        final String shown = text(screen, R.id.tv_brightness);
        waitFor(() -> shown.equals("Brightness " + light.property("Brightness").getAsInt() + "%"));
        assertTrue(shown, light.property("Brightness").getAsInt() > 30);

        View picker = screen.findViewById(R.id.iv_color_temperature);
        // Drags from the picker's centre up to a quarter of its height. The test expects this to
        // lower the temperature below the starting 5000K.
        drag(picker, picker.getWidth() / 2f, picker.getHeight() / 2f, picker.getWidth() / 2f, picker.getHeight() / 4f);
        waitFor(() -> text(screen, R.id.tv_temp).equals("Color temperature " + light.property("ColorTemperature").getAsInt() + "K"));
        assertTrue(light.property("ColorTemperature").getAsInt() < 5000);

        int[] scenes = {R.id.scene_sunlight, R.id.scene_night, R.id.scene_leisure, R.id.scene_work};
        // Last first: the light starts in mode 1, so each wait sees its own tap land before the next.
        for (int i = scenes.length - 1; i >= 0; i--) {
            // Scene index i maps to LightMode i + 1; for example, scene_work at index 3 must set
            // mode 4.
            final int mode = i + 1;
            screen.findViewById(scenes[i]).performClick();
            waitFor(() -> light.property("LightMode").getAsInt() == mode);
        }
        assertFalse(screen.findViewById(R.id.btn_color_matching).isClickable());
    }

    @Test
    public void shareRenameDetailAndUnbind() throws Exception {
        final BedsideLightActivity screen = open(1, 30, 5000);
        screen.findViewById(R.id.tv_share_device).performClick();
        // Share is checked only as far as the next activity it starts.
        assertEquals(ShareDeviceChoseUserActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.tv_rename).performClick();
        ((EditText) DialogUtil.mDialog.findViewById(R.id.edit_content)).setText("Night light");
        // btn2 confirms the rename dialog. The new name must reach both the title and the cloud's
        // deviceVO.nickName for the user's first device.
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();
        waitFor(() -> "Night light".equals(text(screen, R.id.tv_title)));
        assertEquals("Night light", rig.cloud.devices.userDevices(rig.userId).get(0).getAsJsonObject("deviceVO").get("nickName").getAsString());

        screen.findViewById(R.id.tv_detail).performClick();
        // The detail screen opened here is WifiLockDeviceDetailActivity; the product name and
        // firmware version come from the bound light.
        final WifiLockDeviceDetailActivity detail = Rig.next(screen, WifiLockDeviceDetailActivity.class);
        waitFor(() -> "Bedside light".equals(text(detail, R.id.tv_product)));
        assertEquals("2.0.1", text(detail, R.id.tv_version));

        screen.findViewById(R.id.tv_del).performClick();
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();
        // A confirmed unbind must finish the screen and leave the user with no devices in the
        // cloud.
        waitFor(screen::isFinishing);
        assertTrue(rig.cloud.devices.userDevices(rig.userId).isEmpty());
    }

    @Test
    public void aLightThatIsOffOpensOnThePowerOffScreen() throws Exception {
        final BedsideLightActivity screen = open(0, 30, 5000);
        waitFor(() -> "Off".equals(text(screen, R.id.tv_state)));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_scene).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_power_off).getVisibility());
    }

    @Test
    public void aFailedUnbindIsShownAsAFailure() throws Exception {
        final BedsideLightActivity screen = open(1, 30, 5000);
        // Removing the binding first makes the screen's own unbind fail at the cloud.
        rig.cloud.devices.unbind(binding.get("id").getAsString());
        screen.findViewById(R.id.tv_del).performClick();
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();
        // The failure shows in the latest dialog. The wait holds until that dialog has its icon
        // view and the unbind-failure text.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv) != null
                && screen.getString(R.string.wifilock_unbind_fail).equals(text(ShadowDialog.getLatestDialog(), R.id.tv)));
        // Drawable instances differ, so the icon is matched to the load-fail image by constant
        // state.
        assertTrue(screen.getDrawable(R.mipmap.weui_toast_load_fail).getConstantState().equals(
                ((android.widget.ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv)).getDrawable().getConstantState()));
        // After a failed unbind the screen stays open.
        assertFalse(screen.isFinishing());
    }

    /** A finger put down at one point, moved to another and lifted there. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        // All three events share one down time. The move and the lift are stamped 50 and 100 ms
        // after it, with no meta keys.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
