package com.obririx.blelock;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obririx.blelock.page.activity.ActivateLockActivity;
import com.obririx.blelock.page.activity.BLELockMainActivity;
import com.obririx.blelock.page.activity.TempKeyDetailActivity;
import com.obririx.blelock.page.activity.TempKeyOpenRecordActivity;
import com.obririx.blelock.page.activity.manager.ShareKeyManagerActivity;
import com.obririx.blelock.util.BLENetController;
import com.obririx.cloud.Host;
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

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lock's share keys: create one, its detail and share text, its open records, delete it. */
@RunWith(RobolectricTestRunner.class)
public class ShareKeyManagerActivityTest {
    private CloudStandIn cloud;
    private BleLockDevice lock;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
        LockScreens.phoneReady();
        Host.login(cloud, "13900000107", "secret1");
        // The lock is installed with the admin password that the activation page will later ask
        // for.
        lock = new BleLockDevice(cloud, "ab12", "G1B2C3D4").installed("246810");
        String deviceId = lock.record.get("deviceKeyid").getAsString();
        // The user is bound as nxpAdmin, with the lock's deviceKeyid passed in both id positions,
        // so the lock page treats the user as its admin.
        cloud.devices.bind(UserController.getInstance().getmUserInfo().getId(), deviceId, 1, "nxpAdmin", deviceId);
    }

    @After
    public void tearDown() {
        LockScreens.leave();
        cloud.stop();
    }

    @Test
    public void createsAKeySharesItShowsItsOpensAndDeletesIt() throws Exception {
        BLELockMainActivity page = LockScreens.lockPage(lock);
        LockScreens.tap(page, R.id.ll_lock_share);
        final ShareKeyManagerActivity share = LockScreens.open(page, ShareKeyManagerActivity.class);
        LockScreens.tap(share, R.id.tv_btn_add);
        LockScreens.type(share, R.id.edit_text_input_name, "Guest");
        LockScreens.tap(share, R.id.tv_submit);
        ActivateLockActivity activate = LockScreens.open(share, ActivateLockActivity.class);
        LockScreens.type(activate, R.id.edit_input_password, "246810");
        LockScreens.tap(activate, R.id.tv_submit);
        // The activation page ends with RESULT_OK only when the typed password is accepted.
        assertEquals(Activity.RESULT_OK, shadowOf(activate).getResultCode());
        // Robolectric does not pass a finished activity's result back to its caller, so the result
        // is handed to the manager by hand, as Android would after the activation page closes.
        shadowOf(share).receiveResult(activate.getIntent(), Activity.RESULT_OK, shadowOf(activate).getResultIntent());

        final TempKeyDetailActivity detail = LockScreens.open(share, TempKeyDetailActivity.class);
        final JsonObject key = cloud.locks.sharePasswords(lock.record.get("deviceKeyid").getAsString()).get(0);
        LockScreens.until("the key's detail", () -> text(detail, R.id.tv_key_detail).equals(key.get("password").getAsString()));
        // A new key shows a valid count of 1.
        assertTrue(text(detail, R.id.tv_valid_count).endsWith("1次"));
        LockScreens.tap(detail, R.id.tv_copy_to_share);
        // The copy button starts a chooser, and the text to share sits in the intent wrapped under
        // EXTRA_INTENT.
        Intent sent = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is five comma-joined fields in this order: the NXP_SHARE marker, the
        // key's password, the lock's cid and did, and the sharing user's id.
        assertEquals(String.join(",", Arrays.asList("NXP_SHARE", key.get("password").getAsString(), lock.cid, lock.did,
                UserController.getInstance().getmUserInfo().getId())), sent.getStringExtra(Intent.EXTRA_TEXT));
        LockScreens.until("the key listed", () -> rows(share).equals(Arrays.asList("Guest")));

        // Records an open of the key as the guest's phone would. The callbacks are empty because
        // the test waits on the cloud's record instead.
        BLENetController.saveTempPasswordRecord(key.get("id").getAsString(), "Guest phone", new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorCode) {
            }

            @Override
            public void onResponse(String response) {
            }
        });
        // The wait ends only when exactly one open is stored for the key, so no second open was
        // recorded by mistake.
        LockScreens.until("the key used", () -> cloud.locks.opens(key.get("id").getAsString()).size() == 1);
        // Tapping the first key row's rl_parent opens that key's open records.
        LockScreens.row(share, R.id.rv_manager_list, 0).findViewById(R.id.rl_parent).performClick();
        final TempKeyOpenRecordActivity opens = LockScreens.open(share, TempKeyOpenRecordActivity.class);
        LockScreens.until("the open listed", () -> LockScreens.rows(opens, R.id.rv_open_record, R.id.tv_member)
                .equals(Arrays.asList("Guest phone")));

        // Deletes from the detail page; after the confirm the detail page finishes and the manager
        // list empties.
        LockScreens.tap(detail, R.id.iv_actionbar_right);
        LockScreens.confirm(null);
        LockScreens.until("the key gone", () -> detail.isFinishing() && rows(share).equals(Collections.emptyList()));
        assertEquals("1", key.get("isDeleted").getAsString());
    }

    /**
     * Gives the left-hand text of each row in the manager list, in list order.
     */
    private static java.util.List<String> rows(Activity share) {
        return LockScreens.rows(share, R.id.rv_manager_list, R.id.tv_left_text);
    }

    /**
     * Reads a TextView's current text by view id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
