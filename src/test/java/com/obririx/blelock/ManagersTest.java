/*
 * Exercises the lock's password, fingerprint and card manager screens end to end. setUp installs a
 * lock with admin password 246810, binds it to the logged-in user and enters the setting screen
 * with that password, so every test starts on BLELockSettingActivity with the lock linked. Each
 * test opens one manager from there, waits for its list to load, then acts through forms, action
 * sheets and dialogs. It checks the result in three places: the names shown in rv_manager_list,
 * the credentials stored in the lock, and the named inner users the cloud keeps.
 */
package com.obririx.blelock;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obririx.blelock.page.activity.BLELockMainActivity;
import com.obririx.blelock.page.activity.BLELockSettingActivity;
import com.obririx.blelock.page.activity.manager.CardManagerActivity;
import com.obririx.blelock.page.activity.manager.FingerprintManagerActivity;
import com.obririx.blelock.page.activity.manager.PasswordManagerActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The password, fingerprint and card managers of the lock. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {
    private CloudStandIn cloud;
    private BleLockDevice lock;
    /**
     * Reached through the admin password in setUp; every test opens its manager from here.
     */
    private BLELockSettingActivity setting;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
        LockScreens.phoneReady();
        Host.login(cloud, "13900000106", "secret1");
        lock = new BleLockDevice(cloud, "ab12", "F1B2C3D4").installed("246810");
        lock.advertise();
        String deviceId = lock.record.get("deviceKeyid").getAsString();
        // Binding comes before the lock page opens, since the page loads a lock bound to the user.
        cloud.devices.bind(UserController.getInstance().getmUserInfo().getId(), deviceId, 1, "nxpAdmin", deviceId);
        BLELockMainActivity page = LockScreens.lockPage(lock);
        setting = LockScreens.through(page, R.id.ll_lock_setting, "246810", BLELockSettingActivity.class);
    }

    @After
    public void tearDown() {
        LockScreens.leave();
        cloud.stop();
    }

    @Test
    public void addsRenamesAndDeletesAPasswordAndChangesTheAdminPassword() throws Exception {
        LockScreens.tap(setting, R.id.ll_btn_password_manager);
        final PasswordManagerActivity manager = LockScreens.open(setting, PasswordManagerActivity.class);
        // The admin password has no name, so its row shows the resource text followed by 0, the
        // slot where lock.passwords() keeps it.
        String admin = manager.getString(R.string.blelock_password) + 0;
        LockScreens.until("the admin password listed", () -> rows(manager).equals(Arrays.asList(admin)));

        LockScreens.tap(manager, R.id.tv_btn_add);
        // The normal type, picked from the action sheet the add button shows.
        LockScreens.pick(manager.getString(R.string.blelock_normal));
        LockScreens.type(manager, R.id.edit_text_input_text_1, "Nanny");
        LockScreens.type(manager, R.id.edit_text_input_text_2, "112233");
        LockScreens.type(manager, R.id.edit_text_input_text_3, "112233");
        LockScreens.tap(manager, R.id.tv_submit);
        LockScreens.until("the named password", () -> rows(manager).equals(Arrays.asList(admin, "Nanny")));
        // The lock stores the new password in slot 2, not slot 1.
        assertEquals("112233", lock.passwords().get(2));

        // Tapping the row opens a dialog with a text field; confirm enters the new name and
        // accepts.
        row(manager, 1).findViewById(R.id.rl_parent).performClick();
        LockScreens.confirm("Nanny Lee");
        LockScreens.until("the new name", () -> rows(manager).equals(Arrays.asList(admin, "Nanny Lee")));

        // The admin row's second button opens the change form: old password, then the new one
        // twice.
        row(manager, 0).findViewById(R.id.iv_right_btn_2).performClick();
        LockScreens.type(manager, R.id.edit_text_input_text_1, "246810");
        LockScreens.type(manager, R.id.edit_text_input_text_2, "135791");
        LockScreens.type(manager, R.id.edit_text_input_text_3, "135791");
        LockScreens.tap(manager, R.id.tv_submit);
        LockScreens.until("the admin password changed", () -> "135791".equals(lock.passwords().get(0)));

        // The first button of the named row deletes it; confirm(null) only accepts the dialog.
        row(manager, 1).findViewById(R.id.iv_right_btn_1).performClick();
        LockScreens.confirm(null);
        LockScreens.until("the password deleted", () -> rows(manager).equals(Arrays.asList(admin)));
        // Only the admin password remains in the lock.
        assertEquals(1, lock.passwords().size());
        // The name given earlier is gone from the cloud too.
        assertTrue(cloud.locks.innerUsers(lock.record.get("id").getAsString()).isEmpty());
    }

    @Test
    public void aTooLongNameLeftInTheAddFormDoesNotBlockAPasswordChange() throws Exception {
        LockScreens.tap(setting, R.id.ll_btn_password_manager);
        final PasswordManagerActivity manager = LockScreens.open(setting, PasswordManagerActivity.class);
        LockScreens.until("the admin password listed", () -> rows(manager).size() == 1);
        LockScreens.tap(manager, R.id.tv_btn_add);
        LockScreens.pick(manager.getString(R.string.blelock_normal));
        // More than 13 characters, then the add form is closed with the name still in it.
        LockScreens.type(manager, R.id.edit_text_input_text_1, "A name of more than 13");
        LockScreens.tap(manager, R.id.iv_close);

        // The change form shares the submit button and the name hint with the add form, so it must
        // not carry over the rejected name's state.
        row(manager, 0).findViewById(R.id.iv_right_btn_2).performClick();
        assertTrue(manager.findViewById(R.id.tv_submit).isEnabled());
        assertEquals(View.GONE, manager.findViewById(R.id.tv_illegal_name_hint).getVisibility());
    }

    @Test
    public void aWrongOldPasswordLeavesTheAdminPasswordAsItWas() throws Exception {
        LockScreens.tap(setting, R.id.ll_btn_password_manager);
        final PasswordManagerActivity manager = LockScreens.open(setting, PasswordManagerActivity.class);
        LockScreens.until("the admin password listed", () -> rows(manager).size() == 1);
        row(manager, 0).findViewById(R.id.iv_right_btn_2).performClick();
        // Wrong old password; the matching new entries would pass on their own.
        LockScreens.type(manager, R.id.edit_text_input_text_1, "999999");
        LockScreens.type(manager, R.id.edit_text_input_text_2, "135791");
        LockScreens.type(manager, R.id.edit_text_input_text_3, "135791");
        LockScreens.tap(manager, R.id.tv_submit);
        LockScreens.until("the wrong password told", () -> manager.getString(R.string.blelock_password_error).equals(ShadowToast.getTextOfLatestToast()));
        // Slot 0 still holds the installed password.
        assertEquals("246810", lock.passwords().get(0));
    }

    @Test
    public void enrolsAFingerprintAtTheLockNamesItAndDeletesIt() throws Exception {
        LockScreens.tap(setting, R.id.ll_btn_fingerprint_manager);
        final FingerprintManagerActivity manager = LockScreens.open(setting, FingerprintManagerActivity.class);
        // The add button is enabled only once the list has loaded, so both are awaited.
        LockScreens.until("an empty list", () -> manager.findViewById(R.id.tv_btn_add).isEnabled() && rows(manager).isEmpty());
        LockScreens.tap(manager, R.id.tv_btn_add);
        LockScreens.pick(manager.getString(R.string.blelock_normal));
        // Three touches of the same finger at the lock, after which the name field appears.
        for (int touch = 0; touch < 3; touch++) {
            lock.placeFinger("right thumb");
        }
        LockScreens.until("the name field", () -> manager.findViewById(R.id.edit_text_fingerprint_name).getVisibility() == View.VISIBLE);
        LockScreens.type(manager, R.id.edit_text_fingerprint_name, "Thumb");
        LockScreens.tap(manager, R.id.tv_save);
        LockScreens.until("the named fingerprint", () -> rows(manager).equals(Arrays.asList("Thumb")));
        // The enrolled fingerprint sits in slot 2 of the lock.
        assertEquals("right thumb", lock.fingerprints().get(2));
        // The first inner user the cloud keeps for this lock is the fingerprint's name.
        JsonObject named = cloud.locks.innerUsers(lock.record.get("id").getAsString()).get(0);
        assertEquals("3", named.get("userType").getAsString());

        row(manager, 0).findViewById(R.id.iv_right_btn_1).performClick();
        LockScreens.confirm(null);
        LockScreens.until("the fingerprint deleted", () -> rows(manager).isEmpty() && lock.fingerprints().isEmpty());
    }

    @Test
    public void enrolsACardAtTheLockNamesItAndDeletesIt() throws Exception {
        LockScreens.tap(setting, R.id.ll_btn_card_manager);
        final CardManagerActivity manager = LockScreens.open(setting, CardManagerActivity.class);
        LockScreens.until("an empty list", () -> rows(manager).isEmpty());
        LockScreens.tap(manager, R.id.tv_btn_add);
        // Cards are added here with the manager type, not the normal one.
        LockScreens.pick(manager.getString(R.string.blelock_manager));
        // A single presentation of the card completes enrolment, unlike the three touches a
        // fingerprint needs.
        lock.presentCard("card 0451");
        LockScreens.until("the name field", () -> manager.findViewById(R.id.edit_text_card_name).getVisibility() == View.VISIBLE);
        LockScreens.type(manager, R.id.edit_text_card_name, "Blue card");
        LockScreens.tap(manager, R.id.tv_save);
        LockScreens.until("the named card", () -> rows(manager).equals(Arrays.asList("Blue card")));
        // The card sits in slot 0 of the lock.
        assertEquals("card 0451", lock.cards().get(0));

        row(manager, 0).findViewById(R.id.iv_right_btn_1).performClick();
        LockScreens.confirm(null);
        LockScreens.until("the card deleted", () -> rows(manager).isEmpty() && lock.cards().isEmpty());
    }

    /**
     * Binds the row as the list's adapter would, so its buttons can be clicked directly.
     */
    private static View row(Activity manager, int position) {
        return LockScreens.row(manager, R.id.rv_manager_list, position);
    }

    /**
     * The name text of each row, in list order.
     */
    private static List<String> rows(Activity manager) {
        return LockScreens.rows(manager, R.id.rv_manager_list, R.id.tv_left_text);
    }
}
