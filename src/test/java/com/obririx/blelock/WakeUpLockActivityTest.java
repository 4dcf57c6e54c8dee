/*
 * Covers the wake-up page that scans for a lock, links to it, reads its details and hands over to
 * the admin-password page. The tests also cover what happens when a step fails: the lock-detail
 * call, the session-key call, Bluetooth switching off, and the corp-list load. The app keeps the
 * lock's ids and config in static BLEUtil fields. One test seeds them to show that stale values
 * are not reused, so the order of tests can matter through that state.
 */
package com.obririx.blelock;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.obririx.blelock.page.activity.SetAdminPasswordActivity;
import com.obririx.blelock.page.activity.WakeUpLockActivity;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.cloud.Host;
import com.obririx.standin.BleLockDevice;
import com.obririx.standin.CloudStandIn;
import com.smc.cloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WakeUpLockActivityTest {
    private CloudStandIn cloud;
    private BleLockDevice lock;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
        LockScreens.phoneReady();
        Host.login(cloud, "13900000101", "secret1");
        // The lock is created but not yet advertising, so each test decides when it becomes
        // visible.
        lock = new BleLockDevice(cloud, "ab12", "A1B2C3D4");
    }

    @After
    public void tearDown() {
        LockScreens.leave();
        cloud.stop();
    }

    /** A new lock is found, linked and read; having no admin password, it asks for one. */
    @Test
    public void wakesNewLockAndAsksForItsAdminPassword() throws Exception {
        lock.advertise();
        WakeUpLockActivity wake = LockScreens.wakePage(0);
        SetAdminPasswordActivity set = LockScreens.open(wake, SetAdminPasswordActivity.class);
        // The hasToReset extra is true because the lock has no admin password yet.
        assertTrue(set.getIntent().getBooleanExtra("hasToReset", false));
        assertTrue(lock.inSession());
        String id = lock.record.get("id").getAsString();
        // As the code has it, DEVICE_KEY_ID holds the record's id while DEVICE_USER_ID holds its
        // deviceKeyid.
        assertEquals(id, BLEUtil.DEVICE_KEY_ID);
        assertEquals(lock.record.get("deviceKeyid").getAsString(), BLEUtil.DEVICE_USER_ID);
        assertEquals("V1.2.0", lock.record.get("softwareVersion").getAsString());
        // The config read from the lock is saved to the cloud record as deviceInfo.
        assertEquals(BLEUtil.DEVICE_CONFIG, lock.record.get("deviceInfo").getAsString());
    }

    /** Without this lock's detail, its version and config are not saved under the key id another lock left. */
    @Test
    public void withoutItsDetailTheLockIsNotSavedUnderAnotherLocksKeyId() throws Exception {
        BleLockDevice other = new BleLockDevice(cloud, "ab12", "E1B2C3D4");
        // Leaves another lock's id in the static field, as a previous wake-up would have.
        BLEUtil.DEVICE_KEY_ID = other.record.get("id").getAsString();
        // The detail call fails with HTTP 500, so the app never learns this lock's own ids.
        cloud.route("/anon/nxpdevice/forapp/select_detail_by_did_cid.smcc", call -> {
            throw new CloudStandIn.HttpError(500, "down");
        });
        lock.advertise();
        LockScreens.wake(0, SetAdminPasswordActivity.class);
        // The other lock's record gains no softwareVersion, so the stale id was not used for
        // saving.
        assertFalse(other.record.has("softwareVersion"));
    }

    /** Bluetooth switched off while waking stops the scan; switched on again, the scan restarts and finds the lock. */
    @Test
    public void bluetoothOffAndOnStopsAndRestartsTheScan() throws Exception {
        final WakeUpLockActivity wake = LockScreens.wakePage(0);
        final ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // Waits for exactly one active scan, so the stop that follows is known to come from the
        // Bluetooth change.
        LockScreens.until("the scan", () -> scanner.getActiveScans().size() == 1);
        bluetooth(false);
        LockScreens.until("the scan stopped", () -> scanner.getActiveScans().isEmpty());
        // The lock starts advertising while Bluetooth is off, so only a restarted scan can find
        // it.
        lock.advertise();
        bluetooth(true);
        LockScreens.open(wake, SetAdminPasswordActivity.class);
    }

    /** After a failed session key request, the lock's next wake-up asks again and links it. */
    @Test
    public void theNextWakeUpAfterAFailedSessionKeyLinksTheLock() throws Exception {
        String path = "/anon/nxpdevice/forapp/do_timestampverify_and_getsessionkey_mappinglist.smcc";
        // Keeps the real session route so it can be put back after the failure.
        CloudStandIn.Route session = cloud.route(path);
        // The session-key call gets a refusal with status 1 instead of an HTTP error.
        cloud.route(path, call -> CloudStandIn.fail(1, "busy"));
        lock.advertise();
        final WakeUpLockActivity wake = LockScreens.wakePage(0);
        LockScreens.until("the session key failure", () -> LockScreens.failShown(wake.getString(R.string.get_session_key_fail)));
        cloud.route(path, session);
        // With the working route back, the lock is touched so that a new wake-up asks for the
        // session key again.
        lock.touch();
        LockScreens.open(wake, SetAdminPasswordActivity.class);
    }

    /** A corp list that cannot be loaded closes the page with the network error. */
    @Test
    public void aCorpListThatFailsClosesThePage() throws Exception {
        // An HTTP 500 on the corp list is a network failure, shown as the net_work_fail toast
        // before the page closes.
        cloud.route("/anon/productcorp/get_productcorp_list.smcc", call -> {
            throw new CloudStandIn.HttpError(500, "down");
        });
        final WakeUpLockActivity wake = LockScreens.wakePage(0);
        LockScreens.until("the page closed", wake::isFinishing);
        assertEquals(wake.getString(R.string.net_work_fail), ShadowToast.getTextOfLatestToast());
    }

    /** A corp list the server refuses closes the page too. */
    @Test
    public void aRefusedCorpListClosesThePage() throws Exception {
        // Unlike the HTTP error above, here the server answers but refuses with status 1.
        cloud.route("/anon/productcorp/get_productcorp_list.smcc", call -> CloudStandIn.fail(1, "refused"));
        final WakeUpLockActivity wake = LockScreens.wakePage(0);
        LockScreens.until("the page closed", wake::isFinishing);
    }

    /**
     * Sets the shadow adapter's state and sends the matching ACTION_STATE_CHANGED broadcast, which
     * is what receivers in the app listen for.
     */
    private static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }
}
