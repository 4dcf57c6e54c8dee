/*
 * Reads a lock's open records through the open-record screen and checks paging. Before the screen
 * opens, the admin password is named Owner on the cloud and the lock records 14 keypad opens with
 * it. The screen is reached through the lock page with the admin password; it lists 13 records
 * first. Dragging up at the end of the list loads the 14th, and dragging down at the top reloads
 * only the first 13. Rows are counted through LockScreens.rows, which binds each adapter row.
 */
package com.obririx.blelock;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.obririx.blelock.page.activity.OpenRecordActivity;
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

import static org.junit.Assert.assertEquals;

/** The open records read from the lock, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class OpenRecordActivityTest {
    private CloudStandIn cloud;
    private BleLockDevice lock;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
        LockScreens.phoneReady();
        Host.login(cloud, "13900000108", "secret1");
        lock = new BleLockDevice(cloud, "ab12", "H1B2C3D4").installed("246810");
        lock.advertise();
        String deviceId = lock.record.get("deviceKeyid").getAsString();
        cloud.devices.bind(UserController.getInstance().getmUserInfo().getId(), deviceId, 1, "nxpAdmin", deviceId);
    }

    @After
    public void tearDown() {
        LockScreens.leave();
        cloud.stop();
    }

    @Test
    public void showsTheLocksOpensNamedAndLoadsMoreAndRefreshes() throws Exception {
        String lockId = lock.record.get("id").getAsString();
        // Names the admin password Owner on the cloud so its opens show that name; the result is
        // awaited on the cloud, not through the callback.
        BLENetController.changeDeviceInnerUser(lockId, "1", "0", "Owner", "", "0", new NetClient.MyCallBack() {
            @Override
            public void onFailure(int errorCode) {
            }

            @Override
            public void onResponse(String response) {
            }
        });
        LockScreens.until("the admin password named", () -> cloud.locks.innerUsers(lockId).size() == 1);
        // 14 opens, one more than the 13 the first page shows, so loading more adds exactly one
        // row.
        for (int i = 0; i < 14; i++) {
            lock.keypad("246810");
        }
        final OpenRecordActivity records = LockScreens.through(LockScreens.lockPage(lock), R.id.ll_lock_open_door_record,
                "246810", OpenRecordActivity.class);
        LockScreens.until("a page of records", () -> members(records) == 13);
        // The newest row shows the name from the cloud and the keypad open mode.
        assertEquals("Owner", LockScreens.rows(records, R.id.rv_open_record, R.id.tv_member).get(0));
        assertEquals(records.getString(R.string.blelock_mode_open_door), LockScreens.rows(records, R.id.rv_open_record, R.id.tv_open_mode).get(0));

        // Row 12 is the last of the first page; a drag of 2000 px up asks for more.
        swipe(records, 12, -2000);
        LockScreens.until("the second page", () -> members(records) == 14);
        swipe(records, 0, 2000);
        // A refresh goes back to the first page only, so the count drops from 14 to 13.
        LockScreens.until("the first page again", () -> members(records) == 13);
    }

    private static int members(OpenRecordActivity records) {
        return LockScreens.rows(records, R.id.rv_open_record, R.id.tv_member).size();
    }

    /** Scrolls the list to the row, then draws a finger dy pixels over it (negative: up, to load more; positive: down, to refresh). */
    private static void swipe(OpenRecordActivity records, int row, float dy) throws Exception {
        RecyclerView list = records.findViewById(R.id.rv_open_record);
        list.scrollToPosition(row);
        // Waits until the list can scroll no further in the drag's direction: down for a negative
        // dy, up for a positive one.
        LockScreens.until("the list scrolled", () -> !list.canScrollVertically(dy < 0 ? 1 : -1));
        View view = records.findViewById(R.id.refresh_layout_open_record);
        long now = SystemClock.uptimeMillis();
        // Only a down event and an up event, 100 ms apart, are sent to the refresh layout, the up
        // one dy pixels from the down.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 1000, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 1000 + dy, 0));
    }
}
