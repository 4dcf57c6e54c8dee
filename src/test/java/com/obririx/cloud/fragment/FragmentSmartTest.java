/*
 * Drives the Smart tab's scene list against the CloudStandIn cloud. Scenes are added straight into
 * cloud.scenes for a user logged in through SceneSteps.loggedInWithDevices, and the results are
 * read back from the cloud records and the list rows. setUp only takes Host.cloud and does not
 * call Host.start. Actions are answered later, so checks poll with idle. refusedSaves swaps the
 * scene save route for one that records each request body and fails, which lets two tests check
 * what the app does after a refusal.
 */
package com.obririx.cloud.fragment;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.activity.SceneEditActivity;
import com.obririx.standin.CloudStandIn;
import com.obririx.standin.Scenes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.obririx.cloud.activity.SceneSteps.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FragmentSmartTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Host.cloud();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so every test stops the cloud it took.
        cloud.stop();
    }

    /** The list shows the user's scenes; run the manual one, disable the timing one, delete the linkage one. */
    @Test
    public void customScenesAreListedRunDisabledAndDeleted() {
        String user = loggedInWithDevices(cloud, "scn1@example.com");
        Scenes scenes = cloud.scenes;
        // The manual scene has no schedule string and its action is the light's Turn on property.
        scenes.addScene(user, "Manual", "Lights on", null, LIGHT, null, null, scenes.propertyId(Scenes.LIGHT_PRODUCT_KEY, "Turn on"));
        // The timing scene is kept so the test can later read its isUse from the cloud record.
        JsonObject timing = scenes.addScene(user, "Timing", "Evening", "3 0 20 ? * 2,4", LIGHT, null, null,
                scenes.propertyId(Scenes.LIGHT_PRODUCT_KEY, "Turn off"));
        scenes.addScene(user, "Link", "Door light", null, LIGHT, LOCK, scenes.propertyId(Scenes.LOCK_PRODUCT_KEY, "Door unlocked"),
                scenes.propertyId(Scenes.LIGHT_PRODUCT_KEY, "Turn on"));

        FragmentSmart smart = smartTab();
        ListView list = smart.getView().findViewById(R.id.listview_scene);
        // The scenes load later. Row 1 being Evening shows the rows follow the order the scenes
        // were added.
        idle(() -> list.getAdapter().getCount() == 3);
        assertEquals("Evening", ((TextView) row(list, 1).findViewById(R.id.tv_scene)).getText().toString());

        row(list, 0).findViewById(R.id.btn_open).performClick();
        // Running the manual scene must set the light's LightSwitch property to 1 in cloud.things.
        idle(() -> "1".equals(cloud.things.properties(Scenes.LIGHT_PRODUCT_KEY, LIGHT).get("LightSwitch")));

        row(list, 1).findViewById(R.id.btn_open).performClick();
        // Toggling the timing scene sets isUse to 0 in the cloud. Its button then reads
        // scene_custom_disable.
        idle(() -> timing.get("isUse").getAsInt() == 0);
        idle(() -> smart.getString(R.string.scene_custom_disable).equals(
                ((TextView) row(list, 1).findViewById(R.id.btn_open)).getText().toString()));

        // A long press on row 2, the link scene, asks to delete it, and btn2 confirms. Both the
        // list and the cloud then hold two scenes.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        dialogButton(R.id.btn2);
        idle(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, scenes.scenesOf(user).size());
    }

    /** The default tab lists the four default scenes; set one; open one in SceneEditActivity. */
    @Test
    public void defaultTabShowsTheFourDefaultScenes() {
        loggedInWithDevices(cloud, "scn6@example.com");
        FragmentSmart smart = smartTab();
        // tab_scene switches the list to the default scenes, which are shown at once without
        // waiting.
        smart.getView().findViewById(R.id.tab_scene).performClick();
        ListView list = smart.getView().findViewById(R.id.listview_scene);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(smart.getString(R.string.scene_leave), ((TextView) row(list, 1).findViewById(R.id.tv_scene)).getText().toString());

        row(list, 2).findViewById(R.id.btn_open).performClick();
        // The static selectedDefaultSceneType becomes 3 after row 2 is chosen, and that row's
        // button is marked selected.
        assertEquals(3, FragmentSmart.selectedDefaultSceneType);
        assertEquals(true, row(list, 2).findViewById(R.id.btn_open).isSelected());

        tapRow(list, 3);
        // Tapping row 3 starts SceneEditActivity titled scene_rest.
        SceneEditActivity edit = opened(smart.getActivity(), SceneEditActivity.class);
        assertEquals(smart.getString(R.string.scene_rest), ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
    }

    /** A disable the cloud refuses leaves the scene shown enabled. */
    @Test
    public void aRefusedDisableLeavesTheSceneShownEnabled() {
        ListView list = eveningSceneListed("scn1b@example.com");
        List<JsonObject> saves = refusedSaves();

        row(list, 0).findViewById(R.id.btn_open).performClick();
        // Once the one refused save has arrived, Host.settle lets the app handle the failure
        // before the button text is read.
        idle(() -> saves.size() == 1);
        Host.settle();

        assertEquals(list.getContext().getString(R.string.scene_custom_enable),
                ((TextView) row(list, 0).findViewById(R.id.btn_open)).getText().toString());
    }

    /** After a delete the cloud refuses, the scene's next save does not ask to delete it. */
    @Test
    public void aRefusedDeleteIsNotSentAgainWithTheNextSave() {
        ListView list = eveningSceneListed("scn1c@example.com");
        List<JsonObject> saves = refusedSaves();

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        dialogButton(R.id.btn2);
        // The delete's save is refused. The toggle that follows sends a second save, and that save
        // must carry isDeleted 0.
        idle(() -> saves.size() == 1);
        Host.settle();
        row(list, 0).findViewById(R.id.btn_open).performClick();
        idle(() -> saves.size() == 2);

        assertEquals(0, saves.get(1).get("isDeleted").getAsInt());
    }

    /** Logs in a user with one timing scene and returns the Smart tab's list once it shows it. */
    private ListView eveningSceneListed(String account) {
        String user = loggedInWithDevices(cloud, account);
        cloud.scenes.addScene(user, "Timing", "Evening", "3 0 20 ? * 2,4", LIGHT, null, null,
                cloud.scenes.propertyId(Scenes.LIGHT_PRODUCT_KEY, "Turn off"));
        ListView list = smartTab().getView().findViewById(R.id.listview_scene);
        // The list shows one row only once the scene has loaded from the cloud.
        idle(() -> list.getAdapter().getCount() == 1);
        return list;
    }

    /** From now on the cloud refuses every scene save; returns the saves asked for. */
    private List<JsonObject> refusedSaves() {
        // A CopyOnWriteArrayList lets the route handler add bodies while the test reads the size
        // and the entries.
        List<JsonObject> saves = new CopyOnWriteArrayList<>();
        // Every later save to this path is recorded, then answered with fail code 1.
        cloud.route("/anon/aliscene/save.smcc", call -> {
            saves.add(call.body);
            return CloudStandIn.fail(1, "refused");
        });
        return saves;
    }
}
