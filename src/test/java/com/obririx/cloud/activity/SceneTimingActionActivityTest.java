/*
 * Creates a manual scene from the Smart tab with SceneSteps. It then checks the scene and its task
 * as the cloud stored them, and the row the Smart tab lists after returning to MainActivity.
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

import static com.obririx.cloud.activity.SceneSteps.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SceneTimingActionActivityTest {
    private CloudStandIn cloud;

    /**
     * Only reads the cloud; loggedInWithDevices starts Host and logs the user in.
     */
    @Before
    public void setUp() throws Exception {
        cloud = Host.cloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Type chooser, device, action, name: the manual scene is created in the cloud and listed. */
    @Test
    public void manualSceneIsCreatedAndListed() {
        String user = loggedInWithDevices(cloud, "scn2@example.com");
        FragmentSmart smart = smartTab();
        smart.getView().findViewById(R.id.iv_scene_add).performClick();
        SceneTypeChooseActivity chooser = opened(smart.getActivity(), SceneTypeChooseActivity.class);
        // For a manual scene the device screen opens the action screen itself, so no returned call
        // comes between them.
        click(chooser, R.id.layout_type_manual);
        SceneTimingDeviceActivity device = opened(chooser, SceneTimingDeviceActivity.class);
        pickDevice(device, "Bed light");
        SceneTimingActionActivity action = opened(device, SceneTimingActionActivity.class);
        pickAction(action, "Turn on");
        name("Lights on");
        idle(action::isFinishing);
        // After saving, the action screen starts SceneTypeChooseActivity; the instance that opened
        // builds is already finishing right after setup.
        assertEquals(true, opened(action, SceneTypeChooseActivity.class).isFinishing());

        JsonObject scene = cloud.scenes.scenesOf(user).get(0);
        assertEquals("Manual", scene.get("sceneType").getAsString());
        JsonObject task = cloud.scenes.tasksOf(scene.get("id").getAsString()).get(0);
        assertEquals(LIGHT, task.get("deviceName").getAsString());
        // propertyStr holds the chosen property as a JSON map. ids holds the action's property id
        // alone, with no "!!!" pair as in linkage tasks.
        assertEquals("{\"LightSwitch\":1}", task.get("propertyStr").getAsString());
        assertEquals(cloud.scenes.propertyId(Scenes.LIGHT_PRODUCT_KEY, "Turn on"), task.get("ids").getAsString());

        // The list is only checked after backToMain pauses and resumes MainActivity.
        backToMain();
        ListView list = smart.getView().findViewById(R.id.listview_scene);
        idle(() -> list.getAdapter().getCount() == 1);
        assertEquals("Lights on", ((TextView) row(list, 0).findViewById(R.id.tv_scene)).getText().toString());
    }
}
