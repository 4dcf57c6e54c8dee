package com.obririx.wifilock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.obririx.cloud.activity.MainActivity;
import com.obririx.cloud.activity.ShareDeviceChoseUserActivity;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.standin.WifiLockDevice;
import com.obririx.wifilock.activity.WifiLockAlarmListActivity;
import com.obririx.wifilock.activity.WifiLockDeviceActivity;
import com.obririx.wifilock.activity.WifiLockDeviceDetailActivity;
import com.obririx.wifilock.activity.WifiLockRecordListActivity;
import com.obririx.wifilock.activity.WifiLockUserListActivity;
import com.smc.cloud.R;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.obririx.wifilock.Rig.text;
import static com.obririx.wifilock.Rig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi lock from the home grid, against the cloud stand-in and a lock on the broker. */
@RunWith(RobolectricTestRunner.class)
public class WifiLockTest {
    /**
     * Product key shared by every lock in these tests; locks differ only by device name.
     */
    private static final String PK = "pk-lock";

    private Rig rig;
    private WifiLockDevice lock;
    private JsonObject binding;

    @Before
    public void setUp() throws Exception {
        rig = new Rig();
        // A unique name, because the broker keeps retained posts from earlier runs.
        lock = new WifiLockDevice(PK, Rig.unique("lock"), 76);
        // The binding is kept for the non-admin test, which unbinds it by its id.
        binding = rig.bind(lock, "SmartDoor", "Front door");
    }

    @After
    public void tearDown() throws Exception {
        // A test may already have taken the lock off the broker, which makes stop throw
        // MqttException; that case is ignored and the rig is stopped after.
        try {
            lock.stop();
        } catch (MqttException stoppedByTheTest) {
            // already off the broker
        }
        rig.stop();
    }

    @Test
    public void theLockScreenShowsTheStateFromTheCloudThenLiveStateAndBattery() throws Exception {
        lock.set("LockState", 1);
        // Waits until the cloud holds the new state, so the screen's first load reads it and shows
        // unlocked before any live post.
        waitFor(() -> "1".equals(rig.cloud.things.properties(PK, lock.deviceName).get("LockState")));
        // homeLive waits for the lock's battery post, so the app is already subscribed when the
        // later posts go out.
        final WifiLockDeviceActivity screen = Rig.open(rig.homeLive(), 0, WifiLockDeviceActivity.class);
        assertEquals("Front door", text(screen, R.id.tv_title));
        waitFor(() -> shows(screen, R.mipmap.wifilock_iv_unlock));

        // These two go only over MQTT; the lock icon and the 54% text show that the open screen
        // updates live.
        lock.set("LockState", 0);
        lock.set("BatteryPercentage", 54);
        waitFor(() -> shows(screen, R.mipmap.wifilock_iv_lock) && "54%".equals(text(screen, R.id.tv_battery)));
    }

    @Test
    public void aDoorRingWhileWaitingOpensTheLockAndShowsSuccess() throws Exception {
        final WifiLockDeviceActivity screen = Rig.open(rig.homeLive(), 0, WifiLockDeviceActivity.class);
        // Tapping the icon sets the app waiting for a door ring and shows the waiting dialog.
        screen.findViewById(R.id.iv_lock_state).performClick();
        waitFor(() -> screen.getString(R.string.wifilock_waiting_title).equals(title()));

        lock.ring();
        waitFor(() -> screen.getString(R.string.wifilock_door_open_title).equals(title()));
        // The lock's own LockState turns 1, so the app sent it the open command and did more than
        // change the dialog.
        assertEquals(1, lock.property("LockState").getAsInt());
        waitFor(() -> shows(screen, R.mipmap.wifilock_iv_unlock));
    }

    @Test
    public void aDoorOpenRequestShowsItsDialogOnTheHomeScreenAndOpensTheLock() throws Exception {
        MainActivity main = rig.homeLive();
        lock.requestOpen();
        // Waits for a dialog that has the sure button, as the latest dialog may first be another
        // one; its text uses the binding's nickname.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnSure) != null);
        assertEquals("Front door asks to open the door", Rig.text(ShadowDialog.getLatestDialog(), R.id.tv_content));

        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        waitFor(() -> main.getString(R.string.wifilock_door_open_title).equals(title()));
        assertEquals(1, lock.property("LockState").getAsInt());
    }

    @Test
    public void theUsersListShowsAddedThenDeletedKeysWithLoadMoreAndRefresh() throws Exception {
        // Eleven keys are added, key11 with 2 instead of 1 as its third argument, then key3 is
        // deleted: 12 events in all, as awaited below.
        for (int i = 1; i <= 11; i++) {
            lock.key(true, "key" + i, i == 11 ? 2 : 1, 2);
        }
        lock.key(false, "key3", 1, 2);
        waitFor(() -> rig.cloud.things.events(PK, lock.deviceName).size() == 12);
        WifiLockUserListActivity users = list(R.id.bottom_btn_user, WifiLockUserListActivity.class);
        final RecyclerView rows = users.findViewById(R.id.recycleView);
        // The first page holds 10 of the 11 added keys, newest first, so key11 heads it and its 2
        // shows as Password.
        waitFor(() -> rows.getAdapter().getItemCount() == 10 && rows.getChildCount() > 0);
        assertEquals("key11", text(rows.getChildAt(0), R.id.tv_nickName));
        assertEquals("Password", text(rows.getChildAt(0), R.id.tv_type));

        // Pulling up at the end loads the 11th key. Pulling down after key12 is added reloads the
        // first page: 10 rows with key12 first.
        Rig.pull(users, false);
        waitFor(() -> rows.getAdapter().getItemCount() == 11);
        lock.key(true, "key12", 3, 2);
        Rig.pull(users, true);
        waitFor(() -> rows.getAdapter().getItemCount() == 10 && "key12".equals(text(rows.getChildAt(0), R.id.tv_nickName)));

        // Switching the type filter to deleted keys leaves only key3.
        users.findViewById(R.id.tv_key_type).performClick();
        users.findViewById(R.id.tv_key_del).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 1 && "key3".equals(text(rows.getChildAt(0), R.id.tv_nickName)));
    }

    @Test
    public void theRecordsListShowsTheDoorOpenings() throws Exception {
        lock.open("key1", 1);
        lock.open("key2", 2);
        // Waits for both events to reach the cloud before the list is opened.
        waitFor(() -> rig.cloud.things.events(PK, lock.deviceName).size() == 2);
        WifiLockRecordListActivity records = list(R.id.bottom_btn_record, WifiLockRecordListActivity.class);
        final RecyclerView rows = records.findViewById(R.id.recycleView);
        waitFor(() -> rows.getChildCount() == 2);
        // Records list newest first: key2, opened with 2, shows Password; key1, opened with 1,
        // shows Fingerprint.
        assertEquals("key2", text(rows.getChildAt(0), R.id.tv_nickName));
        assertEquals("Password", text(rows.getChildAt(0), R.id.tv_type));
        assertEquals("Fingerprint", text(rows.getChildAt(1), R.id.tv_type));
    }

    @Test
    public void theAlarmsListShowsEachTypeAndAHijackingAlarmOpensItsDetail() throws Exception {
        lock.alarm("TamperAlarm", "Lock tampered", new JsonObject());
        JsonObject hijack = new JsonObject();
        hijack.addProperty("KeyID", "key7");
        hijack.addProperty("LockType", 2);
        lock.alarm("HijackingAlarm", "Opened under duress", hijack);
        waitFor(() -> rig.cloud.things.events(PK, lock.deviceName).size() == 2);
        WifiLockAlarmListActivity alarms = list(R.id.bottom_btn_alarm, WifiLockAlarmListActivity.class);
        final RecyclerView rows = alarms.findViewById(R.id.recycleView);
        // The list opens filtered to one type: only the tamper alarm shows, not the hijacking one.
        waitFor(() -> rows.getChildCount() == 1 && "Lock tampered".equals(text(rows.getChildAt(0), R.id.tv_type)));

        alarms.findViewById(R.id.tv_alarm_type).performClick();
        alarms.findViewById(R.id.tv_alarm_Hijacking).performClick();
        // Once the hijacking filter is chosen, its one row opens a detail dialog held in
        // DialogUtil.mDialog.
        waitFor(() -> rows.getChildCount() == 1 && "Opened under duress".equals(text(rows.getChildAt(0), R.id.tv_type)));
        rows.getChildAt(0).performClick();
        String detail = text(DialogUtil.mDialog, R.id.tv_content);
        // The detail must name the key from KeyID and end with the hijacking text.
        assertTrue(detail, detail.contains("key7") && detail.endsWith(alarms.getString(R.string.wifilock_err_Hijacking_Pwd)));
    }

    @Test
    public void theDetailScreenShowsWhatTheLockReports() throws Exception {
        final WifiLockDeviceDetailActivity detail = list(R.id.tv_detail, WifiLockDeviceDetailActivity.class);
        // Waits for the product name, which arrives after the screen opens; the other fields are
        // then read as they stand.
        waitFor(() -> "Wi-Fi lock".equals(text(detail, R.id.tv_product)));
        assertEquals(lock.deviceName, text(detail, R.id.tv_device_name));
        assertEquals("1.2.0", text(detail, R.id.tv_version));
        assertEquals("127.0.0.1", text(detail, R.id.tv_ip));
        assertEquals("Online", text(detail, R.id.tv_status));
    }

    @Test
    public void shareRenameResetAndUnbind() throws Exception {
        final WifiLockDeviceActivity screen = Rig.open(rig.home(1), 0, WifiLockDeviceActivity.class);
        screen.findViewById(R.id.tv_share_device).performClick();
        // Sharing starts the user chooser with the device passed as a serializable extra.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareDeviceChoseUserActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(lock.deviceName, ((SmcDeviceInfo) share.getSerializableExtra("key_device")).getDeviceName());

        screen.findViewById(R.id.tv_rename).performClick();
        ((EditText) DialogUtil.mDialog.findViewById(R.id.edit_content)).setText("Back door");
        // btn2 confirms the rename; both the title and the cloud's nickName for the binding must
        // change.
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();
        waitFor(() -> "Back door".equals(text(screen, R.id.tv_title)));
        assertEquals("Back door", rig.cloud.devices.userDevices(rig.userId).get(0).getAsJsonObject("deviceVO").get("nickName").getAsString());

        screen.findViewById(R.id.tv_reset).performClick();
        // Reset only shows the no-function toast.
        assertEquals(screen.getString(R.string.main_no_func), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.tv_del).performClick();
        // btn2 confirms the unbind; the screen finishes and the cloud then lists no device for the
        // user.
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();
        waitFor(screen::isFinishing);
        assertTrue(rig.cloud.devices.userDevices(rig.userId).isEmpty());
    }

    @Test
    public void aDoorRingWhileNotWaitingOpensNothing() throws Exception {
        final WifiLockDeviceActivity screen = Rig.open(rig.homeLive(), 0, WifiLockDeviceActivity.class);
        lock.ring();
        // The battery post, sent after the ring, is the marker that the app has had the ring's
        // turn.
        lock.set("BatteryPercentage", 55);
        waitFor(() -> "55%".equals(text(screen, R.id.tv_battery)));
        // Waits and idles the looper once more, so any late work from the ring has run.
        Thread.sleep(300);
        waitFor(() -> true);
        // The lock stays at 0 and no titled dialog shows, since nothing was waiting.
        assertEquals(0, lock.property("LockState").getAsInt());
        assertEquals(null, title());
    }

    @Test
    public void aDoorRingAfterLeavingTheLockScreenStillOpensTheLockItWaitedFor() throws Exception {
        MainActivity main = rig.homeLive();
        WifiLockDeviceActivity screen = Rig.open(main, 0, WifiLockDeviceActivity.class);
        screen.findViewById(R.id.iv_lock_state).performClick();
        // Leaving the screen does not clear the wait: WifiLockController's single instance holds
        // it, and Rig resets it only in its constructor.
        Rig.close(screen);

        lock.ring();
        waitFor(() -> main.getString(R.string.wifilock_door_open_title).equals(title()));
        assertEquals(1, lock.property("LockState").getAsInt());
    }

    @Test
    public void aRemoteOpenOfALockGoneOfflineShowsFailure() throws Exception {
        MainActivity main = rig.homeLive();
        lock.requestOpen();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnSure) != null);
        // Taken off the broker after the dialog appears, so the confirmed open can't reach it;
        // tearDown's stop then throws and that is ignored.
        lock.stop();

        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        waitFor(() -> main.getString(R.string.wifilock_door_open_fail).equals(title()));
    }

    @Test
    public void theLockScreenIgnoresTheStateOfAnotherLock() throws Exception {
        // A second lock under the same product key, bound as Garage; tearDown does not stop it, so
        // the test stops it itself.
        WifiLockDevice other = new WifiLockDevice(PK, Rig.unique("lock"), 90);
        rig.bind(other, "SmartDoor", "Garage");
        // homeLive(2) waits until both locks' battery posts are heard.
        final WifiLockDeviceActivity screen = Rig.open(rig.homeLive(2), 0, WifiLockDeviceActivity.class);
        waitFor(() -> shows(screen, R.mipmap.wifilock_iv_lock));
        other.set("LockState", 1);
        // An event of this lock, after the other's post: a post of its own would carry its LockState too.
        lock.requestOpen();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnSure) != null);
        // The dialog shows that this lock's event came through after the other's post, yet the
        // icon still shows locked.
        assertTrue(shows(screen, R.mipmap.wifilock_iv_lock));
        other.stop();
    }

    @Test
    public void aFrozenAlarmShowsItsReason() throws Exception {
        JsonObject frozen = new JsonObject();
        frozen.addProperty("ErrorCode", 3);
        // An Error alarm whose ErrorCode is 3 is listed under the Frozen filter.
        lock.alarm("Error", "Frozen", frozen);
        waitFor(() -> rig.cloud.things.events(PK, lock.deviceName).size() == 1);
        WifiLockAlarmListActivity alarms = list(R.id.bottom_btn_alarm, WifiLockAlarmListActivity.class);
        alarms.findViewById(R.id.tv_alarm_type).performClick();
        alarms.findViewById(R.id.tv_alarm_Frozen).performClick();
        final RecyclerView rows = alarms.findViewById(R.id.recycleView);
        waitFor(() -> rows.getChildCount() == 1);
        // The row shows the app's frozen text, not the alarm's own Frozen.
        assertEquals(alarms.getString(R.string.wifilock_err_frozen_pwd), text(rows.getChildAt(0), R.id.tv_type));
    }

    @Test
    public void anAlarmWithoutOutputDataIsLeftOutOfTheList() throws Exception {
        // The first alarm has null output data, the second an empty object; only the second is
        // listed.
        lock.alarm("TamperAlarm", "Lock tampered", null);
        lock.alarm("TamperAlarm", "Lock forced", new JsonObject());
        waitFor(() -> rig.cloud.things.events(PK, lock.deviceName).size() == 2);
        WifiLockAlarmListActivity alarms = list(R.id.bottom_btn_alarm, WifiLockAlarmListActivity.class);
        final RecyclerView rows = alarms.findViewById(R.id.recycleView);
        waitFor(() -> rows.getChildCount() == 1 && "Lock forced".equals(text(rows.getChildAt(0), R.id.tv_type)));
    }

    @Test
    public void aDoorOpeningWithoutOutputDataIsLeftOutOfTheRecords() throws Exception {
        lock.open("key1", 1);
        // The door-open notification with null output data is dropped, which leaves key1 as the
        // only row.
        lock.alarm("DoorOpenNotification", "Door opened", null);
        waitFor(() -> rig.cloud.things.events(PK, lock.deviceName).size() == 2);
        WifiLockRecordListActivity records = list(R.id.bottom_btn_record, WifiLockRecordListActivity.class);
        final RecyclerView rows = records.findViewById(R.id.recycleView);
        waitFor(() -> rows.getChildCount() == 1 && "key1".equals(text(rows.getChildAt(0), R.id.tv_nickName)));
    }

    @Test
    public void aUserWhoIsNotAdminCanNeitherShareNorRename() throws Exception {
        // Rebinds through the other bind overload with 0 and two nulls, which the screen must
        // treat as a binding that is not admin.
        rig.cloud.devices.unbind(binding.get("id").getAsString());
        rig.cloud.devices.bind(rig.userId, binding.get("deviceKeyid").getAsString(), 0, null, null);
        WifiLockDeviceActivity screen = Rig.open(rig.home(1), 0, WifiLockDeviceActivity.class);
        screen.findViewById(R.id.tv_share_device).performClick();
        screen.findViewById(R.id.tv_rename).performClick();
        // Drains every started intent, so a share screen started in any order is caught.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(started.getComponent()).contains(ShareDeviceChoseUserActivity.class.getName()));
        }
        // No rename dialog opened either.
        assertEquals(null, DialogUtil.mDialog);
    }

    /** Opens the lock screen from home, then the screen that view starts. */
    private <T extends Activity> T list(int button, Class<T> screen) {
        // Each call builds a new home screen that expects one device.
        WifiLockDeviceActivity lockScreen = Rig.open(rig.home(1), 0, WifiLockDeviceActivity.class);
        lockScreen.findViewById(button).performClick();
        return Rig.next(lockScreen, screen);
    }

    private static String title() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, it is hidden or it has no title view, so waitFor keeps
        // polling instead of throwing.
        return dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.tv_title) == null ? null : text(dialog, R.id.tv_title);
    }

    private static boolean shows(Activity screen, int mipmap) {
        Drawable shown = ((ImageView) screen.findViewById(R.id.iv_lock_state)).getDrawable();
        // getDrawable gives a new object on each call, so drawables are compared by constant
        // state; no drawable yet counts as false.
        return shown != null && screen.getDrawable(mipmap).getConstantState().equals(shown.getConstantState());
    }
}
