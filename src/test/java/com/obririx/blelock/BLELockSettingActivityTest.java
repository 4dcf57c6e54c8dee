package com.obririx.blelock;

import android.app.Activity;
import android.widget.TextView;

import com.obririx.blelock.page.activity.AboutActivity;
import com.obririx.blelock.page.activity.ActivateLockActivity;
import com.obririx.blelock.page.activity.AdvanceSetupActivity;
import com.obririx.blelock.page.activity.BLELockMainActivity;
import com.obririx.blelock.page.activity.BLELockSettingActivity;
import com.obririx.cloud.Host;
import com.obririx.cloud.controller.UserController;
import com.obririx.standin.BleLockDevice;
import com.obririx.standin.CloudStandIn;
import com.smc.cloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The lock's settings, its advanced setup and its factory reset. */
@RunWith(RobolectricTestRunner.class)
public class BLELockSettingActivityTest {
    private CloudStandIn cloud;
    private BleLockDevice lock;
    private BLELockMainActivity page;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
        LockScreens.phoneReady();
        Host.login(cloud, "13900000105", "secret1");
        lock = new BleLockDevice(cloud, "ab12", "E1B2C3D4").installed("246810");
        lock.advertise();
        String deviceId = lock.record.get("deviceKeyid").getAsString();
        // The binding is made straight in the cloud, with the lock's deviceKeyid used both as
        // device id and as third key id, so tests start on the lock page without activating it.
        cloud.devices.bind(UserController.getInstance().getmUserInfo().getId(), deviceId, 1, "nxpAdmin", deviceId);
        page = LockScreens.lockPage(lock);
    }

    @After
    public void tearDown() {
        LockScreens.leave();
        cloud.stop();
    }

    @Test
    public void renamesTheLockSetsVolumeAndLanguageAndShowsItsVersion() throws Exception {
        // through taps the settings row and supplies the admin password before the settings screen
        // opens.
        final BLELockSettingActivity setting = LockScreens.through(page, R.id.ll_lock_setting, "246810", BLELockSettingActivity.class);
        LockScreens.tap(setting, R.id.tv_lock_name);
        LockScreens.confirm("Front door");
        // The new name must reach three places: the lock page still open behind the settings, the
        // lock record's nxpDeviceName and the settings row itself.
        LockScreens.until("the new name", () -> "Front door".equals(text(page, R.id.tv_title)));
        assertEquals("Front door", lock.record.get("nxpDeviceName").getAsString());
        assertEquals("Front door", text(setting, R.id.tv_lock_name));

        LockScreens.tap(setting, R.id.tv_volume);
        LockScreens.pick(setting.getString(R.string.blelock_volume_high));
        LockScreens.tap(setting, R.id.tv_language);
        LockScreens.pick(setting.getString(R.string.language_english));
        // Per the wait's label, slot 2 holds the volume (3 for high) and slot 3 the language (1
        // for English).
        LockScreens.until("volume high and English at the lock", () -> lock.config(2) == 3 && lock.config(3) == 1);

        LockScreens.tap(setting, R.id.tv_about);
        AboutActivity about = LockScreens.open(setting, AboutActivity.class);
        assertEquals("V1.2.0", text(about, R.id.tv_soft_ware_version));
        // The factory serial number is shown as "SN" followed by the lock's did.
        assertEquals("SN" + lock.did, text(about, R.id.tv_factory_serial_number));
    }

    @Test
    public void advancedSetupTogglesVirtualDigitsAndTheFactoryResetClearsTheLock() throws Exception {
        AdvanceSetupActivity advance = advanceSetup();
        LockScreens.tap(advance, R.id.iv_btn_imaginary_number);
        // Turning virtual digits on must set config slot 4 to 2. After the factory reset the slot
        // reads 1 again.
        LockScreens.until("virtual digits on at the lock", () -> lock.config(4) == 2);

        // Gives the lock keypad activity before the reset; the checks below expect no password and
        // no record left afterwards.
        lock.keypad("246810");
        LockScreens.tap(advance, R.id.tv_factory_reset);
        // The reset confirmation is accepted without typing any text.
        LockScreens.confirm(null);
        // The reset asks for the admin password again on the activation screen. It is done once
        // the lock page finishes, and the user's cloud devices must then be empty.
        ActivateLockActivity activate = LockScreens.open(advance, ActivateLockActivity.class);
        LockScreens.type(activate, R.id.edit_input_password, "246810");
        LockScreens.tap(activate, R.id.tv_submit);
        LockScreens.until("the lock page closed", () -> page.isFinishing());
        assertTrue(lock.passwords().isEmpty());
        assertEquals(0, lock.recordCount());
        assertEquals(1, lock.config(4));
        assertTrue(cloud.devices.userDevices(UserController.getInstance().getmUserInfo().getId()).isEmpty());
    }

    @Test
    public void theLatchReturnTimeIsSentOnTheLocksFiftyMillisecondSteps() throws Exception {
        AdvanceSetupActivity advance = advanceSetup();
        LockScreens.tap(advance, R.id.tv_btn_tongue_flip_oblique_time);
        LockScreens.pick("950ms");
        // 950 ms is 19 steps of 50 ms, and the lock must receive code 18 in config slot 15 for it.
        LockScreens.until("950 ms (code 18) at the lock", () -> lock.config(15) == 18);
    }

    /**
     * Shared path for the advanced tests: settings with the admin password, then the advanced
     * setup row.
     */
    private AdvanceSetupActivity advanceSetup() throws Exception {
        BLELockSettingActivity setting = LockScreens.through(page, R.id.ll_lock_setting, "246810", BLELockSettingActivity.class);
        LockScreens.tap(setting, R.id.tv_advance_setup);
        return LockScreens.open(setting, AdvanceSetupActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
