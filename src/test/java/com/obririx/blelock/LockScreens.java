package com.obririx.blelock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.obririx.blelock.page.activity.ActivateLockActivity;
import com.obririx.blelock.page.activity.BLELockMainActivity;
import com.obririx.blelock.page.activity.WakeUpLockActivity;
import com.obririx.blelock.util.BLEModel;
import com.obririx.blelock.util.BLEUtil;
import com.obririx.blelock.util.Constants;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.standin.BleLockDevice;
import com.smc.cloud.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the lock tests share: the phone's Bluetooth, waiting on the main looper, the next screen. */
public final class LockScreens {
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private LockScreens() {
    }

    /** Bluetooth LE on and location granted; the lock state of a fresh app run (BLEUtil keeps it in statics). */
    public static void phoneReady() {
        screens.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BLEUtil.cancelScan(true);
        BleManager.getInstance().disconnectAllDevice();
        BLEUtil.resetData();
        BLEUtil.DEVICE_CID = BLEUtil.DEVICE_DID = BLEUtil.DEVICE_KEY_ID = "";
        BLEUtil.DEVICE_USER_ID = BLEUtil.DEVICE_CONFIG = BLEUtil.DEVICE_NAME = "";
        Constants.ALLOW_CIDS = new String[0];
        BLEModel.adminPasswordId = -1;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the screens the test left open (they would go on listening on the event bus) and the lock's link. */
    public static void leave() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
        screens.clear();
        BLEUtil.cancelScan(true);
        BleManager.getInstance().disconnectAllDevice();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (its clock 50 ms a step) until the condition holds; fails after 15 s.
     * Screens that finished are destroyed on the way, as Android does.
     */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (ActivityController<?> screen : new ArrayList<>(screens)) {
                if (screen.get().isFinishing()) {
                    screens.remove(screen);
                    screen.pause().stop().destroy();
                }
            }
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("never happened: " + what);
    }

    /**
     * Waits for the screen the activity starts next (system screens, such as the permission
     * request, aside), checks it and opens it from its intent as handed over (parcelled).
     */
    public static <T extends Activity> T open(final Activity from, Class<T> expected) throws Exception {
        final Intent[] next = new Intent[1];
        until(from.getClass().getSimpleName() + " opening " + expected.getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return build(expected, next[0]);
    }

    public static <T extends Activity> T build(Class<T> screen, Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent handed = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        ActivityController<T> controller = Robolectric.buildActivity(screen, handed).setup();
        screens.add(controller);
        return controller.get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Wakes the lock from a new WakeUpLockActivity of that type; returns the screen it leads to. */
    public static <T extends Activity> T wake(int wakeUpType, Class<T> expected) throws Exception {
        return open(wakePage(wakeUpType), expected);
    }

    /** A new WakeUpLockActivity of that type, as its callers start it. */
    public static WakeUpLockActivity wakePage(int wakeUpType) {
        return build(WakeUpLockActivity.class, WakeUpLockActivity.initIntent(RuntimeEnvironment.getApplication(), wakeUpType));
    }

    /** The lock page of a lock bound to the user, opened as the home grid opens it. */
    public static BLELockMainActivity lockPage(final BleLockDevice lock) throws Exception {
        BLEUtil.DEVICE_USER_ID = lock.record.get("deviceKeyid").getAsString();
        final BLELockMainActivity page = build(BLELockMainActivity.class,
                BLELockMainActivity.initIntent(RuntimeEnvironment.getApplication(), lock.record.get("id").getAsString()));
        until("the lock page loaded", () -> lock.cid.equals(BLEUtil.DEVICE_CID));
        return page;
    }

    /** Taps the view that wakes the lock, gives the admin password and returns the screen it leads to. */
    public static <T extends Activity> T through(Activity from, int id, String adminPassword, Class<T> expected) throws Exception {
        tap(from, id);
        ActivateLockActivity activate = open(open(from, WakeUpLockActivity.class), ActivateLockActivity.class);
        type(activate, R.id.edit_input_password, adminPassword);
        tap(activate, R.id.tv_submit);
        return open(activate, expected);
    }

    /** Picks the item with that text in the action sheet showing. */
    public static void pick(String item) throws Exception {
        until("an action sheet with " + item, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null);
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(find(list.getAdapter().getView(i, null, list), TextView.class).getText().toString())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no item " + item);
    }

    /** Confirms the two-button dialog showing, or enters text in the edit dialog showing and confirms. */
    public static void confirm(String text) throws Exception {
        until("a dialog", () -> DialogUtil.mDialog != null && DialogUtil.mDialog.isShowing());
        if (text != null) {
            ((TextView) DialogUtil.mDialog.findViewById(com.obririx.cloud.R.id.edit_content)).setText(text);
        }
        DialogUtil.mDialog.findViewById(com.obririx.cloud.R.id.btn2).performClick();
    }

    /** The row at position of the list, as the list binds it. */
    public static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts of the view textId in each row of the list. */
    public static List<String> rows(Activity activity, int listId, int textId) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(activity, listId, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Whether the failure toast (DialogUtil.showToastFail) shows that text. */
    public static boolean failShown(String text) {
        return DialogUtil.mLoadingDialog != null && DialogUtil.mLoadingDialog.isShowing()
                && has(DialogUtil.mLoadingDialog.getWindow().getDecorView(), text);
    }

    private static boolean has(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (has(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
