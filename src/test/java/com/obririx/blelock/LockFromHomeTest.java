package com.obririx.blelock;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obririx.blelock.page.activity.ActivateLockActivity;
import com.obririx.blelock.page.activity.BLELockMainActivity;
import com.obririx.blelock.page.activity.TempKeyOpenActivity;
import com.obririx.blelock.page.activity.WakeUpLockActivity;
import com.obririx.blelock.util.BLENetController;
import com.obririx.cloud.Host;
import com.obririx.cloud.activity.MainActivity;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.Md5Util;
import com.obririx.cloud.utils.NetClient;
import com.obririx.standin.BleLockDevice;
import com.obririx.standin.CloudStandIn;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.smc.cloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The BLE lock on the home grid and the jobs that start there. */
@RunWith(RobolectricTestRunner.class)
public class LockFromHomeTest {
    private CloudStandIn cloud;
    private BleLockDevice lock;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
        LockScreens.phoneReady();
        // The admin password installed here is the one the tests type and share.
        lock = new BleLockDevice(cloud, "ab12", "D1B2C3D4").installed("246810");
        lock.advertise();
    }

    @After
    public void tearDown() {
        LockScreens.leave();
        cloud.stop();
    }

    /** The admin's lock opens its page, named by the server, and opens by Bluetooth with the admin password. */
    @Test
    public void theAdminOpensTheLockPageAndTheLockByBluetooth() throws Exception {
        MainActivity main = home("nxpAdmin", deviceId());
        grid(main).performItemClick(null, 0, 0);
        final BLELockMainActivity page = LockScreens.open(main, BLELockMainActivity.class);
        // The title comes from the server, so it is polled until it equals the lock's name.
        LockScreens.until("the lock's name", () -> lock.name.equals(text(page, R.id.tv_title)));
        LockScreens.tap(page, R.id.iv_lock_status);
        // Tapping the lock status goes through the wake-up screen to activation, where the admin
        // password opens the lock.
        ActivateLockActivity activate = LockScreens.open(LockScreens.open(page, WakeUpLockActivity.class), ActivateLockActivity.class);
        LockScreens.type(activate, R.id.edit_input_password, "246810");
        LockScreens.tap(activate, R.id.tv_submit);
        String opened = activate.getString(R.string.blelock_open_lock_success);
        // Success is reported in the shared DialogUtil dialog, which must be showing with the
        // open-success text.
        LockScreens.until("the open dialog", () -> DialogUtil.mDialog != null && DialogUtil.mDialog.isShowing()
                && opened.equals(((TextView) DialogUtil.mDialog.findViewById(R.id.tv_content)).getText().toString()));
        // Exactly one opening by Bluetooth must have reached the lock.
        assertEquals(1, lock.bluetoothOpens);
    }

    /** The button of the lock's cell wakes the lock to open it. */
    @Test
    public void theCellButtonWakesTheLock() throws Exception {
        MainActivity main = home("nxpAdmin", deviceId());
        GridView grid = grid(main);
        // Cell 0's view is built from the adapter and its button clicked. The wake-up screen must
        // then get wakeUpType 4 and go on to activation.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_pownon).performClick();
        WakeUpLockActivity wake = LockScreens.open(main, WakeUpLockActivity.class);
        assertEquals(4, wake.getIntent().getIntExtra("wakeUpType", 0));
        LockScreens.open(wake, ActivateLockActivity.class);
    }

    /**
     * A key shared to the user shows the temporary-key badge and opens the
     * temporary-key screen; once the single-use key was used, the used-up badge shows.
     */
    @Test
    public void aSharedKeyShowsItsBadgeUntilItIsUsed() throws Exception {
        // Times are in seconds. The key is valid from a minute ago until an hour from now.
        long now = System.currentTimeMillis() / 1000;
        final JsonObject key = cloud.locks.share(lock.record, "246810", now - 60, now + 3600, false, "Guest");
        // The user is bound through the shared key, with the key's id as third key id.
        MainActivity main = home("passWord", key.get("id").getAsString());
        final GridView grid = grid(main);
        LockScreens.until("the temporary-key badge", () -> badge(grid) == R.mipmap.blelock_home_liset_temp_en);
        grid.performItemClick(null, 0, 0);
        TempKeyOpenActivity open = LockScreens.open(main, TempKeyOpenActivity.class);
        // A fresh key shows one remaining opening.
        assertEquals(open.getString(R.string.blelock_remain_open_count, "1"), text(open, R.id.tv_valid_count));
        // Records a use of the key through BLENetController without touching the lock. The cloud
        // is then polled until the use is stored.
        BLENetController.saveTempPasswordRecord(key.get("id").getAsString(), "guest", new Ignored());
        LockScreens.until("the key used", () -> cloud.locks.opens(key.get("id").getAsString()).size() == 1);
        ((SmartRefreshLayout) main.findViewById(R.id.refresh_layout)).autoRefresh();
        LockScreens.until("the used-up badge", () -> badge(grid) == R.mipmap.blelock_home_liset_invalid_en);
        assertFalse(grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn_pownon).isEnabled());
    }

    /** A key copied to the clipboard is offered on the main screen, taken, and opens the lock once. */
    @Test
    public void aCopiedKeyIsOfferedTakenAndOpensTheLockOnce() throws Exception {
        // The owner's id and nickname go into the copied text and the offer dialog. The password
        // is stored as its MD5 form.
        JsonObject owner = cloud.accounts.register("13900000201", Md5Util.md5Decode32("secret1"));
        long now = System.currentTimeMillis() / 1000;
        JsonObject key = cloud.locks.share(lock.record, "246810", now - 60, now + 3600, false, "Guest");
        // The guest who takes the key is a different user, and its id is used to find the binding
        // it gets.
        Host.login(cloud, "13900000202", "secret1");
        String guest = UserController.getInstance().getmUserInfo().getId();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copied key text: NXP_SHARE, the key's password, the lock's cid and did, and the owner's
        // id, joined by commas.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, String.join(",", Arrays.asList("NXP_SHARE",
                key.get("password").getAsString(), lock.cid, lock.did, owner.get("id").getAsString()))));
        MainActivity main = LockScreens.build(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The offer is taken to be the latest dialog, once it is showing and has a positive
        // button.
        LockScreens.until("the offered key", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(owner.get("nickName").getAsString(), ((TextView) offer.findViewById(R.id.tv_name)).getText().toString());
        offer.findViewById(R.id.tv_positive).performClick();
        TempKeyOpenActivity open = LockScreens.open(main, TempKeyOpenActivity.class);
        // Taking the key binds the guest with thirdType passWord.
        assertEquals("passWord", cloud.devices.userDevices(guest).get(0).get("thirdType").getAsString());

        LockScreens.tap(open, R.id.iv_lock_status);
        final WakeUpLockActivity wake = LockScreens.open(open, WakeUpLockActivity.class);
        // The wake-up screen opens the lock by itself and finishes with RESULT_OK.
        LockScreens.until("the lock opened", () -> wake.isFinishing() && lock.bluetoothOpens == 1);
        assertEquals(Activity.RESULT_OK, shadowOf(wake).getResultCode());
        // The result is passed back to the temporary-key screen by hand through its shadow. The
        // remaining count must then read 0.
        shadowOf(open).receiveResult(wake.getIntent(), Activity.RESULT_OK, null);
        assertEquals(open.getString(R.string.blelock_remain_open_count, "0"), text(open, R.id.tv_valid_count));
        String nickName = UserController.getInstance().getmUserInfo().getNickName();
        LockScreens.until("the use recorded", () -> cloud.locks.opens(key.get("id").getAsString()).size() == 1);
        // The use is recorded under the guest's nickname.
        assertEquals(nickName, cloud.locks.opens(key.get("id").getAsString()).get(0).get("nickName").getAsString());
    }

    /** A copied key whose bind the server refuses opens nothing and stays on the clipboard for a retry. */
    @Test
    public void aCopiedKeyWhoseBindIsRefusedOpensNothing() throws Exception {
        JsonObject owner = cloud.accounts.register("13900000203", Md5Util.md5Decode32("secret1"));
        long now = System.currentTimeMillis() / 1000;
        JsonObject key = cloud.locks.share(lock.record, "246810", now - 60, now + 3600, false, "Guest");
        // The add-binding endpoint is overridden to fail with code 1, so taking the key is
        // refused.
        cloud.route("/anon/blueuserdevice/add_userdevice_foradmin_third.smcc", call -> CloudStandIn.fail(1, "refused"));
        Host.login(cloud, "13900000204", "secret1");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = String.join(",", Arrays.asList("NXP_SHARE", key.get("password").getAsString(), lock.cid, lock.did,
                owner.get("id").getAsString()));
        clipboard.setPrimaryClip(ClipData.newPlainText(null, copied));
        MainActivity main = LockScreens.build(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        LockScreens.until("the offered key", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        LockScreens.until("the bind-failed toast", () -> LockScreens.failShown(main.getString(R.string.blelock_bind_device_fail)));
        // Drains every started intent. None may be the temporary-key screen, and an intent with no
        // component counts as no match.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(TempKeyOpenActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        }
        // The clipboard must still hold the exact copied text.
        assertEquals(copied, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * The lock record's deviceKeyid, used as the cloud device id in bindings.
     */
    private String deviceId() {
        return lock.record.get("deviceKeyid").getAsString();
    }

    /** Logs a new user in, bound to the lock as thirdType / thirdKeyid, and opens the main screen. */
    private MainActivity home(String thirdType, String thirdKeyid) {
        // Every call logs in with the same phone number; each test calls home at most once.
        Host.login(cloud, "13900000104", "secret1");
        cloud.devices.bind(UserController.getInstance().getmUserInfo().getId(), deviceId(), 1, thirdType, thirdKeyid);
        return LockScreens.build(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Waits until both the controller's device list and the grid's adapter hold exactly one
     * device, the bound lock.
     */
    private static GridView grid(final MainActivity main) throws Exception {
        LockScreens.until("the lock in the grid", () -> main.findViewById(R.id.allDevice_listview) != null
                && DeviceController.getInstance().getAllDevice().size() == 1
                && ((GridView) main.findViewById(R.id.allDevice_listview)).getAdapter().getCount() == 1);
        return main.findViewById(R.id.allDevice_listview);
    }

    private static int badge(GridView grid) {
        ImageView corner = grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_top_right_corner);
        // Gives 0 when the corner image is hidden or empty. Otherwise it gives the resource id its
        // drawable was created from, read through Robolectric.
        return corner.getVisibility() != View.VISIBLE || corner.getDrawable() == null ? 0
                : shadowOf(corner.getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A callback that ignores both outcomes; the test checks the effect in the cloud instead.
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
