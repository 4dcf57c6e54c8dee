package com.obririx.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.fragment.FragmentSmart;
import com.obririx.cloud.model.SceneDeviceAction;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.standin.CloudStandIn;
import com.obririx.standin.Scenes;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the user does on the Smart tab and the scene screens, for the scene tests. */
public final class SceneSteps {
    public static final String LIGHT = "light-1", LOCK = "lock-1";

    /** Each opened screen with the screen and intent that opened it, to hand its result back. */
    private static final Map<Activity, Object[]> openers = new HashMap<>();

    private static ActivityController<MainActivity> main;

    private SceneSteps() {
    }

    /** Logs a new user in with a light and a Wi-Fi lock bound; returns the user id. */
    public static String loggedInWithDevices(CloudStandIn cloud, String account) {
        Host.start();
        Host.login(cloud, account, "secret123");
        String userId = cloud.accounts.byAccount(account).get("id").getAsString();
        cloud.devices.bind(userId, Scenes.LIGHT_PRODUCT_KEY, LIGHT, "Light", "Bed light");
        cloud.devices.bind(userId, Scenes.LOCK_PRODUCT_KEY, LOCK, "SmartDoor", "Front door");
        return userId;
    }

    /** Starts MainActivity and taps the Smart tab; returns the tab's fragment once its list loaded. */
    public static FragmentSmart smartTab() {
        SceneSteps.main = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentActivity main = SceneSteps.main.get();
        ViewGroup tabBar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1);
        tabBar.getChildAt(1).performClick();
        idle(() -> main.getSupportFragmentManager().findFragmentByTag("tab1") != null);
        FragmentSmart smart = (FragmentSmart) main.getSupportFragmentManager().findFragmentByTag("tab1");
        idle(() -> smart.getView() != null);
        idleFor(300);
        return smart;
    }

    /** Back on MainActivity (the scene screens closed): it resumes and the Smart tab reloads. */
    public static void backToMain() {
        main.pause().resume();
        idleFor(300);
    }

    /** Runs the main looper until the condition holds (fails after 10 s). */
    public static void idle(BooleanSupplier until) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) {
                return;
            }
            sleep(25);
        }
        throw new AssertionError("condition not reached");
    }

    public static void idleFor(int millis) {
        for (int i = 0; i < millis / 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(25);
        }
    }

    /** Waits for the screen that from opens, checks its class and starts it. */
    public static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent[] next = new Intent[1];
        idle(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, next[0]).setup().get();
        openers.put(activity, new Object[]{from, next[0]});
        return activity;
    }

    /** Once the screen has finished, hands its result to the screen that opened it. */
    public static void returned(Activity screen) {
        idle(screen::isFinishing);
        Object[] opener = openers.remove(screen);
        shadowOf((Activity) opener[0]).receiveResult((Intent) opener[1], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idleFor(50);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idleFor(50);
    }

    /** Taps a list row once the list has at least that many rows. */
    public static void tapRow(ListView list, int position) {
        idle(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(null, position, position);
        idleFor(50);
    }

    /** The view of a list row, as the list's adapter draws it. */
    public static View row(ListView list, int position) {
        idle(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a button of the open dialog (btn1 or btn2). */
    public static void dialogButton(int id) {
        idle(() -> DialogUtil.mDialog != null && DialogUtil.mDialog.isShowing());
        DialogUtil.mDialog.findViewById(id).performClick();
        idleFor(50);
    }

    /** Types the name into the open name dialog and confirms. */
    public static void name(String name) {
        idle(() -> DialogUtil.mDialog != null && DialogUtil.mDialog.isShowing()
                && DialogUtil.mDialog.findViewById(R.id.edit_content) != null);
        ((EditText) DialogUtil.mDialog.findViewById(R.id.edit_content)).setText(name);
        dialogButton(R.id.btn2);
    }

    /** Picks the device with that nick name in SceneTimingDeviceActivity (for a result unless manual). */
    public static void pickDevice(SceneTimingDeviceActivity screen, String nickName) {
        ListView list = screen.findViewById(R.id.listview_device);
        idle(() -> list.getAdapter().getCount() >= 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (nickName.equals(((SmcDeviceInfo) list.getAdapter().getItem(i)).getNickName())) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no device " + nickName);
    }

    /** Picks the property with that name in SceneTimingActionActivity and saves. */
    public static void pickAction(SceneTimingActionActivity screen, String propertyName) {
        ListView list = screen.findViewById(R.id.listview_aciton);
        idle(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (propertyName.equals(((SceneDeviceAction) list.getAdapter().getItem(i)).getPropertyName())) {
                tapRow(list, i);
                click(screen, R.id.tv_right);
                return;
            }
        }
        throw new AssertionError("no action " + propertyName);
    }

    /** Waits until the view shows the text. */
    public static void assertShown(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        try {
            idle(() -> text.equals(view.getText().toString()));
        } catch (AssertionError e) {
            assertEquals(text, view.getText().toString());
        }
    }

    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
