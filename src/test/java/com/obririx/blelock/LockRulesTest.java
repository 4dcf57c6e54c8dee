/*
 * Checks that the lock screens refuse bad passwords, bad keys and the wrong lock, by driving real
 * activities under Robolectric against a CloudStandIn server and BleLockDevice locks. Each test
 * starts from setUp, which resets the phone's Bluetooth state, logs a user in and builds one lock,
 * and it ends in tearDown, which closes every screen LockScreens opened before the cloud stops.
 * Tests move between screens with LockScreens.open and wait with LockScreens.until, which advances
 * the main looper 50 ms per step and fails after 15 s of real time. Outcomes are read from toasts,
 * from the lock's own state (stored passwords, bluetoothOpens, inSession) and from the open
 * records the cloud keeps.
 */
package com.obririx.blelock;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.obririx.blelock.bean.TempKeyData;
import com.obririx.blelock.page.activity.ActivateLockActivity;
import com.obririx.blelock.page.activity.BLELockMainActivity;
import com.obririx.blelock.page.activity.BLELockSettingActivity;
import com.obririx.blelock.page.activity.SetAdminPasswordActivity;
import com.obririx.blelock.page.activity.TempKeyOpenActivity;
import com.obririx.blelock.page.activity.WakeUpLockActivity;
import com.obririx.blelock.util.BLENetController;
import com.obririx.cloud.Host;
import com.obririx.cloud.activity.MainActivity;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.utils.NetClient;
import com.obririx.standin.BleLockDevice;
import com.obririx.standin.CloudStandIn;
import com.smc.cloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules and error paths the lock jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {
    /**
     * Built anew in setUp for each test; tests also read the shares and open records it keeps.
     */
    private CloudStandIn cloud;
    /**
     * Not advertising until a test calls advertise, and with no admin password unless
     * installed(...) is called first.
     */
    private BleLockDevice lock;

    /**
     * Host.start comes first because the cloud is taken from it, and the lock is built only after
     * login.
     */
    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
        LockScreens.phoneReady();
        Host.login(cloud, "13900000110", "secret1");
        lock = new BleLockDevice(cloud, "ab12", "K1B2C3D4");
    }

    /**
     * leave runs before the cloud stops, so the screens and the Bluetooth link close while the
     * cloud still answers.
     */
    @After
    public void tearDown() {
        LockScreens.leave();
        cloud.stop();
    }

    /** The new password must be confirmed and fit the length range the lock reports (6 to 12 here), or nothing reaches the lock. */
    @Test
    public void anUnconfirmedOrTooShortAdminPasswordIsNotSent() throws Exception {
        // This lock has no installed admin password, and waking it with type 0 leads to
        // SetAdminPasswordActivity, as LockScreens.wake checks.
        lock.advertise();
        SetAdminPasswordActivity set = LockScreens.wake(0, SetAdminPasswordActivity.class);
        LockScreens.type(set, R.id.edit_text_input_text_1, "135790");
        // The two entries differ only in the last digit, so the mismatch check is hit before any
        // length check.
        LockScreens.type(set, R.id.edit_text_input_text_2, "135791");
        LockScreens.tap(set, R.id.tv_submit);
        assertEquals(set.getString(R.string.blelock_two_new_password_different), ShadowToast.getTextOfLatestToast());
        // Now the entries match but are 5 digits, one short of the minimum of 6.
        LockScreens.type(set, R.id.edit_text_input_text_1, "13579");
        LockScreens.type(set, R.id.edit_text_input_text_2, "13579");
        LockScreens.tap(set, R.id.tv_submit);
        assertEquals(set.getString(R.string.blelock_password_range, "6", "12"), ShadowToast.getTextOfLatestToast());
        // A condition already true still runs one 50 ms looper step, so anything queued for the
        // lock gets a chance to arrive before the check below.
        LockScreens.until("a while", () -> true);
        assertTrue(lock.passwords().isEmpty());
    }

    /** Opening by Bluetooth needs a manager password of the lock; another one is refused by the lock. */
    @Test
    public void aWrongAdminPasswordDoesNotOpenTheLock() throws Exception {
        // The lock's admin password is 246810, so the 999999 typed below is wrong.
        lock.installed("246810").advertise();
        BLELockMainActivity page = lockPage();
        LockScreens.tap(page, R.id.iv_lock_status);
        ActivateLockActivity activate = LockScreens.open(LockScreens.open(page, WakeUpLockActivity.class), ActivateLockActivity.class);
        LockScreens.type(activate, R.id.edit_input_password, "999999");
        LockScreens.tap(activate, R.id.tv_submit);
        String refused = activate.getString(R.string.blelock_open_lock_fail);
        // The lock's refusal arrives asynchronously, so the toast is waited for rather than read
        // at once.
        LockScreens.until("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, lock.bluetoothOpens);
    }

    /** Once the lock page knows its lock, waking links that lock only, not another lock nearby. */
    @Test
    public void theLockPageLinksItsOwnLockOnly() throws Exception {
        // Both locks share the first argument and advertise together; they differ only in the
        // second argument and the admin password.
        BleLockDevice neighbour = new BleLockDevice(cloud, "ab12", "N1B2C3D4").installed("112233");
        neighbour.advertise();
        lock.installed("246810").advertise();
        BLELockMainActivity page = lockPage();
        LockScreens.tap(page, R.id.iv_lock_status);
        LockScreens.open(LockScreens.open(page, WakeUpLockActivity.class), ActivateLockActivity.class);
        // Only the lock the page loaded is linked after waking.
        assertTrue(lock.inSession());
        assertFalse(neighbour.inSession());
    }

    /** With no lock nearby the scan gives up after 30 s, says so and closes the screen. */
    @Test
    public void withNoLockNearbyTheScanStopsAfterThirtySeconds() throws Exception {
        // No lock advertises, so the scan can only end by its timeout.
        final WakeUpLockActivity wake = LockScreens.wakePage(0);
        String stopped = wake.getString(R.string.blelock_stop_scan);
        // At 50 ms of looper time per step, 30 s is 600 steps, which fits inside until's 15 s
        // real-time limit.
        LockScreens.until("the scan given up", () -> wake.isFinishing() && stopped.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A copied key outside its time, or a single-use key already used, is refused and cleared from the clipboard. */
    @Test
    public void aCopiedKeyOutOfTimeOrUsedUpIsRefused() throws Exception {
        // Seconds since the epoch, the unit share takes for a key's start and end.
        long now = System.currentTimeMillis() / 1000;
        // Valid from two hours ago (7200 s) to one hour ago (3600 s), so it is already out of time
        // when offered.
        JsonObject expired = cloud.locks.share(lock.record, "246810", now - 7200, now - 3600, true, "Old");
        MainActivity main = offer(expired);
        String outOfTime = main.getString(R.string.blelock_temp_kep_not_in_valid_time);
        LockScreens.until("the expired key refused", () -> outOfTime.equals(ShadowToast.getTextOfLatestToast()));
        // The refused key's share text has been replaced by empty text on the clipboard.
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());

        // Valid from a minute ago to an hour ahead, so only its use count can make it fail.
        final JsonObject used = cloud.locks.share(lock.record, "246810", now - 60, now + 3600, false, "Once");
        // Records one open of this key for a guest; the result is checked on the cloud below, not
        // through the callback.
        BLENetController.saveTempPasswordRecord(used.get("id").getAsString(), "guest", new Ignored());
        LockScreens.until("the key used", () -> cloud.locks.opens(used.get("id").getAsString()).size() == 1);
        // A new MainActivity reads the clipboard again; the first one is kept only for getString.
        offer(used);
        String usedUp = main.getString(R.string.blelock_temp_kep_out_valid_count);
        LockScreens.until("the used key refused", () -> usedUp.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A key made with a wrong admin password reaches the lock, which refuses it: no open, no record. */
    @Test
    public void aKeyMadeWithAWrongAdminPasswordDoesNotOpenTheLock() throws Exception {
        lock.installed("246810").advertise();
        long now = System.currentTimeMillis() / 1000;
        // The key carries 999999 while the lock's admin password is 246810.
        JsonObject key = cloud.locks.share(lock.record, "999999", now - 60, now + 3600, false, "Guest");
        TempKeyOpenActivity open = tempKeyOpen(key, now);
        LockScreens.tap(open, R.id.iv_lock_status);
        final WakeUpLockActivity wake = LockScreens.open(open, WakeUpLockActivity.class);
        String refused = wake.getString(R.string.blelock_open_lock_fail);
        // The wake screen both shows the refusal and finishes.
        LockScreens.until("the refusal", () -> wake.isFinishing() && refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, lock.bluetoothOpens);
        // The cloud has no open recorded for this key.
        assertTrue(cloud.locks.opens(key.get("id").getAsString()).isEmpty());
    }

    /** A key deleted by its owner after it was taken gets no session from the server, so the lock stays shut. */
    @Test
    public void aDeletedKeyGetsNoSessionToOpenTheLock() throws Exception {
        lock.installed("246810").advertise();
        long now = System.currentTimeMillis() / 1000;
        // The key carries the right admin password, so only the deletion can stop it.
        JsonObject key = cloud.locks.share(lock.record, "246810", now - 60, now + 3600, true, "Guest");
        TempKeyOpenActivity open = tempKeyOpen(key, now);
        // Marked deleted only after the screen was built with the key's data, so the screen starts
        // as it would for a valid key.
        key.addProperty("isDeleted", "1");
        LockScreens.tap(open, R.id.iv_lock_status);
        LockScreens.open(open, WakeUpLockActivity.class);
        String failed = open.getString(R.string.get_session_key_fail);
        // This failure shows in DialogUtil's loading dialog, not as a toast, so failShown is
        // polled.
        LockScreens.until("the failed session", () -> LockScreens.failShown(failed));
        assertEquals(0, lock.bluetoothOpens);
    }

    /** The home key drops the lock's link (HomeKeyEventReceiver), and the lock screens that need it close. */
    @Test
    public void theHomeKeyDropsTheLink() throws Exception {
        lock.installed("246810").advertise();
        // through taps the setting entry, wakes the lock, gives 246810 and returns the setting
        // screen with the link open.
        final BLELockSettingActivity setting = LockScreens.through(lockPage(), R.id.ll_lock_setting, "246810", BLELockSettingActivity.class);
        assertTrue(lock.inSession());
        // The broadcast Android sends when system dialogs close, with the reason homekey, as a
        // home key press produces.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        LockScreens.until("the link dropped", () -> !lock.inSession() && setting.isFinishing());
    }

    /**
     * Binds the lock's device record to the logged-in user, then opens its page;
     * LockScreens.lockPage returns once BLEUtil.DEVICE_CID holds this lock's cid.
     */
    private BLELockMainActivity lockPage() throws Exception {
        String deviceId = lock.record.get("deviceKeyid").getAsString();
        cloud.devices.bind(UserController.getInstance().getmUserInfo().getId(), deviceId, 1, "nxpAdmin", deviceId);
        return LockScreens.lockPage(lock);
    }

    /** The temporary-key screen of a key taken by the user, as the home grid opens it. */
    private TempKeyOpenActivity tempKeyOpen(JsonObject key, long now) {
        // The same window the tests share the key with, a minute back to an hour ahead, turned
        // from seconds to milliseconds, e.g. (now - 60) * 1000.
        TempKeyData data = new TempKeyData((now - 60) * 1000, (now + 3600) * 1000, false, false, key.get("id").getAsString(),
                key.get("password").getAsString(), lock.record.get("deviceKeyid").getAsString());
        // Opened with the intent TempKeyOpenActivity.initIntent builds, parcelled by
        // LockScreens.build.
        return LockScreens.build(TempKeyOpenActivity.class, TempKeyOpenActivity.initIntent(RuntimeEnvironment.getApplication(), data));
    }

    /**
     * Puts the share text on the clipboard, five comma-joined fields: the share tag, the key's
     * password, the lock's cid and did, and 1. It then builds a fresh MainActivity, which reads
     * the clipboard.
     */
    private MainActivity offer(JsonObject key) {
        clipboard().setPrimaryClip(ClipData.newPlainText(null, String.join(",", Arrays.asList("NXP_SHARE",
                key.get("password").getAsString(), lock.cid, lock.did, "1"))));
        return LockScreens.build(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * The application's clipboard, the one MainActivity reads and clears.
     */
    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * A do-nothing callback for calls whose effect is checked on the cloud instead.
     */
    private static class Ignored implements NetClient.MyCallBack {
        @Override
        public void onFailure(int errorCode) {
        }

        @Override
        public void onResponse(String response) {
        }
    }
}
