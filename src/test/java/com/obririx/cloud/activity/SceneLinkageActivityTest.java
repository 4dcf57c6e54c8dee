/*
 * Covers linkage scenes on the Smart tab: creating one from a trigger device, a condition and
 * action rows, editing a seeded one, a task save the cloud refuses, and row identity after a
 * delete. Each test logs a user in with the light and lock from SceneSteps and walks the screens
 * with opened and returned. It then checks either the scenes and tasks in cloud.scenes or the rows
 * shown on the linkage screen and the Smart tab. A task's ids join the condition's property id and
 * the action's property id with "!!!".
 */
package com.obririx.cloud.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.fragment.FragmentSmart;
import com.obririx.standin.CloudStandIn;
import com.obririx.standin.Scenes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.obririx.cloud.activity.SceneSteps.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SceneLinkageActivityTest {
    private CloudStandIn cloud;

    /**
     * Host.start is left to loggedInWithDevices, which each test calls first.
     */
    @Before
    public void setUp() throws Exception {
        cloud = Host.cloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Trigger device and condition, an action row, name: the scene and its task are saved. */
    @Test
    public void linkageSceneIsCreatedWithItsTasks() {
        String user = loggedInWithDevices(cloud, "scn4@example.com");
        FragmentSmart smart = smartTab();
        smart.getView().findViewById(R.id.iv_scene_add).performClick();
        SceneTypeChooseActivity chooser = opened(smart.getActivity(), SceneTypeChooseActivity.class);
        click(chooser, R.id.layout_type_linkage);
        SceneLinkageActivity linkage = opened(chooser, SceneLinkageActivity.class);
        // The trigger device and condition are picked on their own screens, and each choice
        // reaches the linkage screen only through returned.
        click(linkage, R.id.layout_trigger_add);
        SceneTimingDeviceActivity trigger = opened(linkage, SceneTimingDeviceActivity.class);
        pickDevice(trigger, "Front door");
        returned(trigger);
        click(linkage, R.id.tv_tigger_action);
        SceneTimingActionActivity condition = opened(linkage, SceneTimingActionActivity.class);
        pickAction(condition, "Door unlocked");
        returned(condition);
        // Row 0 starts as a row with no device; its layout_add_action picks a device, and its
        // tv_action then picks that device's action.
        ListView rows = linkage.findViewById(R.id.listview_aciton);
        row(rows, 0).findViewById(R.id.layout_add_action).performClick();
        chooseRowDevice(linkage, "Bed light");
        row(rows, 0).findViewById(R.id.tv_action).performClick();
        chooseRowAction(linkage, "Turn on");
        // tv_right starts the save and the name dialog follows; the screen finishing is taken as
        // the save being done on the app side.
        click(linkage, R.id.tv_right);
        name("Door light");
        idle(linkage::isFinishing);

        JsonObject scene = cloud.scenes.scenesOf(user).get(0);
        assertEquals("Link", scene.get("sceneType").getAsString());
        // The wait is on the task count, so the task is read only once exactly one is stored for
        // the scene.
        idle(() -> cloud.scenes.tasksOf(scene.get("id").getAsString()).size() == 1);
        JsonObject task = cloud.scenes.tasksOf(scene.get("id").getAsString()).get(0);
        // Worked example: with condition Door unlocked on the lock and action Turn on on the
        // light, ids is the lock's property id, then "!!!", then the light's property id.
        assertEquals(cloud.scenes.propertyId(Scenes.LOCK_PRODUCT_KEY, "Door unlocked") + "!!!"
                + cloud.scenes.propertyId(Scenes.LIGHT_PRODUCT_KEY, "Turn on"), task.get("ids").getAsString());
        assertEquals(LOCK, task.get("triggerDeviceName").getAsString());
        // The condition is stored as trigger value 1 against the lock's device name, and the
        // action against the light's.
        assertEquals("1", task.get("triggerValue").getAsString());
        assertEquals(LIGHT, task.get("deviceName").getAsString());
    }

    /** An existing linkage scene loads its trigger and rows; a row deleted, one changed, renamed: saved, closed, listed. */
    @Test
    public void editedLinkageSceneIsSavedAndTheScreenCloses() {
        String user = loggedInWithDevices(cloud, "scn5@example.com");
        // Seeds one linkage scene with Turn on and Turn off rows, so the screen's adapter holds
        // three rows counting the last one, which takes a new action.
        String scene = seedLinkage(user).get("id").getAsString();
        FragmentSmart smart = smartTab();
        tapRow(smart.getView().findViewById(R.id.listview_scene), 0);
        SceneLinkageActivity linkage = opened(smart.getActivity(), SceneLinkageActivity.class);
        assertShown(linkage, R.id.tv_device_name, "Front door");
        assertShown(linkage, R.id.tv_tigger_action, "Door unlocked");
        ListView rows = linkage.findViewById(R.id.listview_aciton);
        idle(() -> rows.getAdapter().getCount() == 3);

        // The task count drops before the scene is saved, so deleting a row reaches the cloud at
        // once.
        deleteRow(rows, rowWith(rows, "Turn off"));
        idle(() -> cloud.scenes.tasksOf(scene).size() == 1);
        // After the delete only one action row is left, at row 0, and its action is changed here
        // to Turn off.
        row(rows, 0).findViewById(R.id.tv_action).performClick();
        chooseRowAction(linkage, "Turn off");
        click(linkage, R.id.tv_right);
        name("Door light off");
        idle(linkage::isFinishing);

        // Only the action half of ids is checked: it must end with "!!!" and the Turn off property
        // id.
        idle(() -> cloud.scenes.tasksOf(scene).get(0).get("ids").getAsString()
                .endsWith("!!!" + cloud.scenes.propertyId(Scenes.LIGHT_PRODUCT_KEY, "Turn off")));
        backToMain();
        ListView list = smart.getView().findViewById(R.id.listview_scene);
        // The new name has to show on row 0 of the Smart tab list once it has reloaded.
        idle(() -> "Door light off".equals(((TextView) row(list, 0).findViewById(R.id.tv_scene)).getText().toString()));
    }

    /** A task save that the cloud refuses is told, though the scene itself was saved. */
    @Test
    public void aRefusedTaskSaveIsToldAfterTheSceneSaved() {
        String user = loggedInWithDevices(cloud, "scn6@example.com");
        seedLinkage(user);
        // Every task save gets a failure reply with code 1, while the scene save itself is not
        // rerouted.
        cloud.route("/anon/alitask/save.smcc", call -> CloudStandIn.fail(1, "refused"));
        FragmentSmart smart = smartTab();
        tapRow(smart.getView().findViewById(R.id.listview_scene), 0);
        SceneLinkageActivity linkage = opened(smart.getActivity(), SceneLinkageActivity.class);
        ListView rows = linkage.findViewById(R.id.listview_aciton);
        idle(() -> rows.getAdapter().getCount() == 3);
        click(linkage, R.id.tv_right);
        name("Door light");
        // The check is the scene_save_fail text as the latest toast, not the screen closing.
        idle(() -> linkage.getString(R.string.scene_save_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** After a row is deleted, a new row gets an id of its own: an action picked for an older row lands on that row. */
    @Test
    public void newRowAfterADeleteKeepsRowsApart() {
        String user = loggedInWithDevices(cloud, "rows@example.com");
        seedLinkage(user);
        FragmentSmart smart = smartTab();
        tapRow(smart.getView().findViewById(R.id.listview_scene), 0);
        SceneLinkageActivity linkage = opened(smart.getActivity(), SceneLinkageActivity.class);
        ListView rows = linkage.findViewById(R.id.listview_aciton);
        idle(() -> rows.getAdapter().getCount() == 3);
        // Deletes the first row, leaving one seeded action row and the last row.
        deleteRow(rows, 0);
        idle(() -> rows.getAdapter().getCount() == 2);
        // Keeps the action left on row 0, so the later pick is always a different one whichever
        // seeded row survived.
        String older = action(rows, 0);

        // Gives the new row 1 a device, then picks an action on the older row 0. The asserts check
        // that the pick landed on row 0 and that row 1 still shows "----" with no action.
        row(rows, 1).findViewById(R.id.layout_add_action).performClick();
        chooseRowDevice(linkage, "Bed light");
        row(rows, 0).findViewById(R.id.tv_action).performClick();
        chooseRowAction(linkage, older.equals("Turn on") ? "Turn off" : "Turn on");

        assertEquals(older.equals("Turn on") ? "Turn off" : "Turn on", action(rows, 0));
        assertEquals("----", action(rows, 1));
    }

    /**
     * Seeds a Link scene named Door light with the light as device, the lock as trigger, Door
     * unlocked as condition, and Turn on and Turn off as actions. Null fills the cron slot that
     * timing scenes use.
     */
    private JsonObject seedLinkage(String user) {
        Scenes scenes = cloud.scenes;
        return scenes.addScene(user, "Link", "Door light", null, LIGHT, LOCK,
                scenes.propertyId(Scenes.LOCK_PRODUCT_KEY, "Door unlocked"),
                scenes.propertyId(Scenes.LIGHT_PRODUCT_KEY, "Turn on"), scenes.propertyId(Scenes.LIGHT_PRODUCT_KEY, "Turn off"));
    }

    /**
     * Reads a row's tv_action text as the adapter draws it at that moment.
     */
    private static String action(ListView rows, int position) {
        return ((TextView) row(rows, position).findViewById(R.id.tv_action)).getText().toString();
    }

    /**
     * Returns the first row showing that action. The loop stops before the last adapter row, the
     * one that takes a new device in these tests, and throws if no row matches.
     */
    private static int rowWith(ListView rows, String action) {
        for (int i = 0; i < rows.getAdapter().getCount() - 1; i++) {
            if (action.equals(action(rows, i))) {
                return i;
            }
        }
        throw new AssertionError("no row with " + action);
    }

    /**
     * A long press on the row's device name opens a dialog whose btn2 is tapped. The wait lasts
     * until the adapter has one row fewer.
     */
    private static void deleteRow(ListView rows, int position) {
        int before = rows.getAdapter().getCount();
        row(rows, position).findViewById(R.id.tv_device_name).performLongClick();
        dialogButton(R.id.btn2);
        idle(() -> rows.getAdapter().getCount() == before - 1);
    }

    /**
     * Waits for the device screen the linkage screen opened, picks by nick name and hands the
     * result back.
     */
    private static void chooseRowDevice(SceneLinkageActivity linkage, String nickName) {
        SceneTimingDeviceActivity device = opened(linkage, SceneTimingDeviceActivity.class);
        pickDevice(device, nickName);
        returned(device);
    }

    /**
     * Same for the action screen, where pickAction also taps save before the result is handed
     * back.
     */
    private static void chooseRowAction(SceneLinkageActivity linkage, String action) {
        SceneTimingActionActivity actions = opened(linkage, SceneTimingActionActivity.class);
        pickAction(actions, action);
        returned(actions);
    }
}
