/*
 * Covers timing scenes in four cases: building one from a time, a repeat choice, a device and an
 * action, and checking the cron string the cloud stores; each repeat choice's cron string; opening
 * a seeded scene whose cron has five fields; and cancelling the time picker on a saved scene. The
 * expected cron fields are seconds, minute, hour, day of month, month, day of week and, for a
 * one-off, year. Days are numbered with Sunday as 1. The seconds field is only matched as 0 to 14.
 */
package com.obririx.cloud.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import static com.obririx.cloud.activity.SceneSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SceneTimingActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Host.cloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Time, custom days, device, action, name: created with its cron string and listed. */
    @Test
    public void timingSceneWithCustomDaysIsCreatedAndListed() {
        String user = loggedInWithDevices(cloud, "scn3@example.com");
        FragmentSmart smart = smartTab();
        smart.getView().findViewById(R.id.iv_scene_add).performClick();
        SceneTypeChooseActivity chooser = opened(smart.getActivity(), SceneTypeChooseActivity.class);
        click(chooser, R.id.layout_type_timing);
        SceneTimingActivity timing = opened(chooser, SceneTimingActivity.class);
        // The picker is confirmed at 7:05, and the label shows the hour unpadded and the minute
        // padded.
        setTime(timing, 7, 5);
        assertShown(timing, R.id.tv_scene_timing_time, "7:05");

        click(timing, R.id.layout_timing_exe_repeat);
        SceneTimingRepeatActivity repeat = opened(timing, SceneTimingRepeatActivity.class);
        click(repeat, R.id.layout_repeat_custom);
        SceneRepeatCustomActivity custom = opened(repeat, SceneRepeatCustomActivity.class);
        // Mon, Wed and Fri are toggled on the custom screen. Its result goes back to the repeat
        // screen and then to the timing screen, each through returned, in that order.
        click(custom, R.id.layout_repeat_mon);
        click(custom, R.id.layout_repeat_wed);
        click(custom, R.id.layout_repeat_fri);
        click(custom, R.id.tv_right);
        returned(custom);
        click(repeat, R.id.tv_right);
        returned(repeat);
        assertShown(timing, R.id.tv_repeat, "Mon,Wed,Fri");

        chooseDeviceAndAction(timing, "Turn off");
        click(timing, R.id.tv_right);
        name("Weekday lights");
        // A second dialog follows the name and its btn1 is tapped; only after that does the timing
        // screen finish.
        dialogButton(R.id.btn1);
        returned(timing);
        // Once the scene is saved, the chooser that opened the timing screen is finishing too.
        assertTrue(chooser.isFinishing());

        String cron = cloud.scenes.scenesOf(user).get(0).get("cronStr").getAsString();
        // 7:05 on Mon, Wed and Fri gives minute 5, hour 7, "?" for day of month, "*" for month and
        // 2,4,6 for the days.
        assertTrue(cron, cron.matches("([0-9]|1[0-4]) 5 7 \\? \\* 2,4,6"));
        backToMain();
        ListView list = smart.getView().findViewById(R.id.listview_scene);
        idle(() -> list.getAdapter().getCount() == 1);
        assertEquals("Weekday lights", ((TextView) row(list, 0).findViewById(R.id.tv_scene)).getText().toString());
    }

    /** Each repeat choice gives its cron string: once carries the next date, the others the days. */
    @Test
    public void repeatChoicesGiveTheirCronStrings() {
        String user = loggedInWithDevices(cloud, "cron@example.com");
        Calendar now = Calendar.getInstance();
        // The scene hour is one hour before now: at 14:10 it is 13, and at 00:10 it is 23.
        int hour = (now.get(Calendar.HOUR_OF_DAY) + 23) % 24;
        Calendar next = Calendar.getInstance();
        // For the once choice the expected date is the next time hour:30 comes: tomorrow when it
        // has passed today, and today only when hour is 23, since then the clock is in hour 0 and
        // 23:30 is still ahead.
        if (hour != 23) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        int[] choices = {R.id.layout_repeat_once, R.id.layout_repeat_everyday, R.id.layout_repeat_workday, R.id.layout_repeat_weekend};
        // Worked example for hour 13: once gives "30 13", then tomorrow's day and month, "?" and
        // the year. Everyday gives "30 13 ? * *", workday gives days 2 to 6, and weekend gives
        // days 1 and 7.
        String[] expected = {
                "30 " + hour + " " + next.get(Calendar.DAY_OF_MONTH) + " " + (next.get(Calendar.MONTH) + 1) + " \\? " + next.get(Calendar.YEAR),
                "30 " + hour + " \\? \\* \\*",
                "30 " + hour + " \\? \\* 2,3,4,5,6",
                "30 " + hour + " \\? \\* 1,7"};
        for (int i = 0; i < choices.length; i++) {
            // A new timing screen is built directly in each round, without the chooser, so each
            // choice saves a separate scene.
            SceneTimingActivity timing = Robolectric.buildActivity(SceneTimingActivity.class).setup().get();
            setTime(timing, hour, 30);
            click(timing, R.id.layout_timing_exe_repeat);
            SceneTimingRepeatActivity repeat = opened(timing, SceneTimingRepeatActivity.class);
            click(repeat, choices[i]);
            click(repeat, R.id.tv_right);
            returned(repeat);
            chooseDeviceAndAction(timing, "Turn on");
            click(timing, R.id.tv_right);
            name("Cron " + i);
            dialogButton(R.id.btn1);
            List<JsonObject> scenes = cloud.scenes.scenesOf(user);
            // The scene just saved is taken as the last one in the cloud's list for this user.
            String cron = scenes.get(scenes.size() - 1).get("cronStr").getAsString();
            assertTrue(cron, cron.matches("([0-9]|1[0-4]) " + expected[i]));
        }
    }

    /** Opening a timing scene whose cron string has five fields loads its device and action. */
    @Test
    public void sceneWithAFiveFieldCronOpens() {
        String user = loggedInWithDevices(cloud, "cron5@example.com");
        // The seeded cron has five fields. The checks are that the device and action still load
        // and that the time label stays empty.
        cloud.scenes.addScene(user, "Timing", "Short cron", "0 30 9 ? *", LIGHT, null, null,
                cloud.scenes.propertyId(Scenes.LIGHT_PRODUCT_KEY, "Turn off"));
        FragmentSmart smart = smartTab();
        tapRow(smart.getView().findViewById(R.id.listview_scene), 0);
        SceneTimingActivity timing = opened(smart.getActivity(), SceneTimingActivity.class);
        assertShown(timing, R.id.tv_device_name, "Bed light");
        assertShown(timing, R.id.tv_device_action, "Turn off");
        assertEquals("", ((TextView) timing.findViewById(R.id.tv_scene_timing_time)).getText().toString());
    }

    /** Opening the time picker of a saved timing scene and cancelling it keeps the scene's time. */
    @Test
    public void cancellingTheTimePickerKeepsTheSavedTime() {
        String user = loggedInWithDevices(cloud, "keep@example.com");
        // Twelve hours from now, so the seeded hour differs from the current one.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        cloud.scenes.addScene(user, "Timing", "Night light", "0 30 " + hour + " ? * *", LIGHT, null, null,
                cloud.scenes.propertyId(Scenes.LIGHT_PRODUCT_KEY, "Turn off"));
        FragmentSmart smart = smartTab();
        tapRow(smart.getView().findViewById(R.id.listview_scene), 0);
        SceneTimingActivity timing = opened(smart.getActivity(), SceneTimingActivity.class);
        assertShown(timing, R.id.tv_device_action, "Turn off");
        click(timing, R.id.layout_timing_exe_time);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(50);
        assertShown(timing, R.id.tv_scene_timing_time, hour + ":30");

        click(timing, R.id.tv_right);
        name("Night light");
        dialogButton(R.id.btn1);
        idle(timing::isFinishing);
        String cron = cloud.scenes.scenesOf(user).get(0).get("cronStr").getAsString();
        // The saved cron keeps minute 30, the seeded hour and the everyday pattern.
        assertTrue(cron, cron.matches("([0-9]|1[0-4]) 30 " + hour + " \\? \\* \\*"));
    }

    /**
     * Opens the time picker from layout_timing_exe_time, sets hour and minute, and confirms with
     * the positive button. It then runs the main looper briefly so the label updates.
     */
    private static void setTime(Activity timing, int hour, int minute) {
        click(timing, R.id.layout_timing_exe_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(50);
    }

    /**
     * Picks Bed light and then the given action, each on its own screen whose result comes back
     * through returned. It then waits until the timing screen shows that action.
     */
    private static void chooseDeviceAndAction(SceneTimingActivity timing, String action) {
        click(timing, R.id.layout_timing_exe_device);
        SceneTimingDeviceActivity device = opened(timing, SceneTimingDeviceActivity.class);
        pickDevice(device, "Bed light");
        returned(device);
        click(timing, R.id.layout_timing_exe_action);
        SceneTimingActionActivity actions = opened(timing, SceneTimingActionActivity.class);
        pickAction(actions, action);
        returned(actions);
        assertShown(timing, R.id.tv_device_action, action);
    }
}
