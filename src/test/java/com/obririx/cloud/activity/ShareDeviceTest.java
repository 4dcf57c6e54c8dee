/*
 * Runs the device-sharing screens under Robolectric against `cloud`, a CloudStandIn obtained from
 * Host for each test, and checks both what the screens show and the share and binding records in
 * cloud.shares and cloud.devices. Each test first calls twoAccounts, so both accounts exist and
 * the first owns a bedside light. It then either walks the screens from the Me tab or seeds a
 * share straight into cloud.shares and opens a single screen. Screen hops go through next, which
 * waits for the Intent the previous activity started and builds the target from it. row, waitFor
 * and idle pump the main looper while replies arrive in the background, and the tests rely on the
 * most recent Host.login choosing the account the screens act for.
 */
package com.obririx.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.bean.ShareDeviceData;
import com.obririx.cloud.model.SmcDeviceInfo;
import com.obririx.cloud.model.SmcUserDevice;
import com.obririx.cloud.model.SmcUserInfo;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.SharePreferenceUtil;
import com.obririx.standin.CloudStandIn;
import com.obririx.standin.Shares;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device sharing between two accounts, from Me's share item, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareDeviceTest {
    /**
     * Account names that are also phone numbers; SECOND is typed into the chooser, so it must pass
     * the phone check that "23900000002" fails.
     */
    private static final String FIRST = "13800000001";
    private static final String SECOND = "13900000002";

    /**
     * A fresh instance per test, taken from Host after Host.start() and stopped in tearDown.
     */
    private CloudStandIn cloud;
    /**
     * These three ids are filled by twoAccounts; create, asShareData and chooseUser read them, so
     * they only work after twoAccounts has run.
     */
    private String firstId;
    private String secondId;
    private String lightId;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
        // Empties the saved recent-recipient list so recipients remembered by another test neither
        // appear in the chooser nor change the count checked at the end of the email test.
        SharePreferenceUtil.putString("key_local_user", "");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Both accounts exist; the first administers a bedside light. */
    private void twoAccounts(String second) {
        // The second account is logged in first so that it exists in cloud.accounts; the first is
        // logged in last, which leaves the screens acting for the owner of the light.
        Host.login(cloud, second, "secret2");
        secondId = cloud.accounts.byAccount(second).get("id").getAsString();
        Host.login(cloud, FIRST, "secret1");
        firstId = cloud.accounts.byAccount(FIRST).get("id").getAsString();
        // The binding reply carries the device id under "deviceKeyid"; shares refer to the device
        // by this id, not by the binding id.
        lightId = cloud.devices.bind(firstId, "pk-light", "light-1", "Light", "Bedside").get("deviceKeyid").getAsString();
    }

    @Test
    public void theFirstSharesADeviceWithTheSecondByPhone() throws Exception {
        twoAccounts(SECOND);
        // Path: plus icon on the list, create screen, row 0 (the only device, the light), next
        // step, chooser, type the phone number, share.
        ShareDeviceListActivity list = openShareList();
        list.findViewById(R.id.iv_add).performClick();
        final ShareDeviceCreateActivity create = next(list, ShareDeviceCreateActivity.class);
        row((RecyclerView) create.findViewById(R.id.rv_device_list), 0).performClick();
        create.findViewById(R.id.btn_next_step).performClick();
        ShareDeviceChoseUserActivity choose = next(create, ShareDeviceChoseUserActivity.class);
        ((EditText) choose.findViewById(R.id.edit_share_user)).setText(SECOND);
        choose.findViewById(R.id.btn_share).performClick();

        // Waits on the list screen opened before the hop; its "already shared" list must reach one
        // row once the share exists in cloud.
        final RecyclerView made = list.findViewById(R.id.rv_share_already);
        waitFor(() -> made.getAdapter().getItemCount() == 1);
        JsonObject share = cloud.shares.shares.get(0);
        assertEquals(secondId, share.get("recipientKeyid").getAsString());
        assertEquals(lightId, share.get("deviceKeyid").getAsString());
        assertEquals(Shares.WAITING, share.get("shareStatus").getAsInt());
        assertEquals("Waiting", text(row(made, 0), R.id.tv_state));
        // The typed phone number is kept among the recent recipients in preferences.
        assertTrue(SharePreferenceUtil.getString("key_local_user").contains(SECOND));
    }

    @Test
    public void theSecondSeesTheShareReceivedAgreesAndHasTheDeviceAtHome() throws Exception {
        twoAccounts(SECOND);
        // The share is seeded directly in cloud, skipping the sender's screens, and then the
        // recipient logs in.
        String shareId = create(SECOND, "");
        Host.login(cloud, SECOND, "secret2");
        ShareDeviceListActivity list = openShareList();
        final RecyclerView received = list.findViewById(R.id.rv_share_receive);
        View row = row(received, 0);
        // A received row names the sender, so it shows FIRST.
        assertEquals(FIRST, text(row, R.id.tv_recipient));
        row.performClick();
        // btn2 of the dialog accepts; the refusing test presses btn1 instead.
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();

        // An answered share leaves the received list, so it drops to zero rows.
        waitFor(() -> received.getAdapter().getItemCount() == 0);
        assertEquals(Shares.ACCEPTED, cloud.shares.share(shareId).get("shareStatus").getAsInt());
        // A new MainActivity reloads devices; the shared light must appear as a binding whose user
        // id is the recipient's, with the sender's nickname "Bedside".
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView grid = main.findViewById(R.id.allDevice_listview);
        waitFor(() -> grid.getAdapter().getCount() == 1
                && secondId.equals(((SmcUserDevice) grid.getAdapter().getItem(0)).getUserKeyid()));
        assertEquals("Bedside", text(grid.getAdapter().getView(0, null, grid), R.id.tv_nickname));
    }

    @Test
    public void theFirstStopsAnAcceptedShareFromItsResultScreen() throws Exception {
        twoAccounts(SECOND);
        String shareId = create(SECOND, "");
        // Agreeing in cloud, not through the screens, makes the sender's row read "Accepted"
        // straight away.
        cloud.shares.agree(shareId);
        ShareDeviceListActivity list = openShareList();
        View row = row((RecyclerView) list.findViewById(R.id.rv_share_already), 0);
        assertEquals("Accepted", text(row, R.id.tv_state));
        row.performClick();
        final ShareDeviceResultActivity result = next(list, ShareDeviceResultActivity.class);
        // For an accepted share the result screen's action is "Stop sharing"; a deleted share
        // offers "Share again" (see the email test).
        assertEquals("Stop sharing", text(result.getWindow().getDecorView(), R.id.btn_next_op));
        result.findViewById(R.id.btn_next_op).performClick();
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();

        // The result screen finishes once the stop succeeds; the recipient's binding of the light
        // must then be gone.
        waitFor(result::isFinishing);
        assertEquals(Shares.STOPPED, cloud.shares.share(shareId).get("shareStatus").getAsInt());
        assertTrue(cloud.devices.userDevices(secondId).isEmpty());
    }

    @Test
    public void refusingAReceivedShareStopsItAndBindsNothing() throws Exception {
        twoAccounts(SECOND);
        String shareId = create(SECOND, "");
        Host.login(cloud, SECOND, "secret2");
        ShareDeviceListActivity list = openShareList();
        final RecyclerView received = list.findViewById(R.id.rv_share_receive);
        row(received, 0).performClick();
        // btn1 refuses: the share becomes STOPPED and the recipient gains no binding.
        DialogUtil.mDialog.findViewById(R.id.btn1).performClick();

        waitFor(() -> received.getAdapter().getItemCount() == 0);
        assertEquals(Shares.STOPPED, cloud.shares.share(shareId).get("shareStatus").getAsInt());
        assertTrue(cloud.devices.userDevices(secondId).isEmpty());
    }

    @Test
    public void aStoppedShareIsSharedAgainByEmailWhenTheRecipientHasNoPhone() throws Exception {
        // The second account is named by an email address only, and the share is made with an
        // empty phone.
        twoAccounts("second@example.org");
        String shareId = create("", "second@example.org");
        // Deleting in cloud changes the stored record, which is then re-read and handed to the
        // result screen.
        cloud.shares.delete(shareId);
        // The result screen is built directly from a KEY_SHARE_DATA extra rather than reached
        // through the list.
        ShareDeviceResultActivity result = Robolectric.buildActivity(ShareDeviceResultActivity.class, new Intent()
                .putExtra(ShareDeviceResultActivity.KEY_SHARE_DATA, asShareData(cloud.shares.share(shareId)))).setup().get();
        assertEquals("Share again", ((TextView) result.findViewById(R.id.btn_next_op)).getText().toString());
        result.findViewById(R.id.btn_next_op).performClick();
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();

        // The renewed share is appended after the old one, so it sits at index 1; its recipient is
        // resolved from the email to secondId.
        waitFor(() -> cloud.shares.shares.size() == 2);
        JsonObject again = cloud.shares.shares.get(1);
        assertEquals(secondId, again.get("recipientKeyid").getAsString());
        assertEquals(Shares.WAITING, again.get("shareStatus").getAsInt());
    }

    @Test
    public void aPhoneNumberNotOfElevenDigitsFromOneIsRefusedBeforeSending() throws Exception {
        twoAccounts(SECOND);
        ShareDeviceChoseUserActivity choose = chooseUser();
        ((EditText) choose.findViewById(R.id.edit_share_user)).setText("23900000002");
        choose.findViewById(R.id.btn_share).performClick();
        // Lets the posted dialog show before its text is read.
        idle();

        assertEquals(choose.getString(R.string.login_tip_phone_wrong),
                ((TextView) DialogUtil.mDialog.findViewById(R.id.tv_content)).getText().toString());
        // Gives any request that might have been sent time to reach cloud before asserting that no
        // share was created.
        Thread.sleep(300);
        assertTrue(cloud.shares.shares.isEmpty());
    }

    @Test
    public void aRecentRecipientWithOnlyAnEmailIsOfferedByEmailAndKeptOnce() throws Exception {
        twoAccounts("second@example.org");
        ShareDeviceChoseUserActivity choose = chooseUser();
        ((EditText) choose.findViewById(R.id.edit_share_user)).setText("second@example.org");
        choose.findViewById(R.id.btn_share).performClick();
        // Waits until the first send has stored the recipient, so the next chooser lists it.
        waitFor(() -> !SharePreferenceUtil.getString("key_local_user").isEmpty());

        choose = chooseUser();
        // Row 0 of the recent list fills the input field with the saved email.
        row((RecyclerView) choose.findViewById(R.id.rv_user_list), 0).performClick();
        assertEquals("second@example.org", ((EditText) choose.findViewById(R.id.edit_share_user)).getText().toString());
        choose.findViewById(R.id.btn_share).performClick();
        waitFor(() -> cloud.shares.shares.size() == 2);
        // Lets the second send also update the saved list before it is counted.
        idle();
        assertEquals(secondId, cloud.shares.shares.get(1).get("recipientKeyid").getAsString());
        // After two sends to the same email, the saved JSON array still holds one entry.
        assertEquals(1, CloudStandIn.GSON.fromJson(SharePreferenceUtil.getString("key_local_user"), JsonArray.class).size());
    }

    @Test
    public void onlyDevicesTheUserAdministersAreOfferedForSharing() throws Exception {
        twoAccounts(SECOND);
        // The second receives the first's light as an accepted share and binds two devices of its
        // own; of these three, only the desk lamp may be offered.
        cloud.shares.agree(create(SECOND, ""));
        cloud.devices.bind(secondId, "pk-lamp", "lamp-2", "Light", "Desk lamp");
        cloud.devices.bind(secondId, "pk-nxp", "lock-2", "nxp", "Door");
        Host.login(cloud, SECOND, "secret2");
        final ShareDeviceCreateActivity create = Robolectric.buildActivity(ShareDeviceCreateActivity.class).setup().get();
        final RecyclerView devices = create.findViewById(R.id.rv_device_list);
        // Waits for the first row, then idles once more so that any later rows would be counted
        // too.
        waitFor(() -> devices.getAdapter().getItemCount() > 0);
        idle();

        assertEquals(1, devices.getAdapter().getItemCount());
        assertEquals("Desk lamp", text(row(devices, 0), R.id.tv_device_name));
    }

    /** A share made in the stand-in by the first account of its light; its id. */
    private String create(String phone, String email) {
        // The create reply wraps the new share in "data"; its "id" is what share(), agree() and
        // delete() take.
        return ((JsonObject) cloud.shares.create(firstId, lightId, phone, email).get("data")).get("id").getAsString();
    }

    /**
     * Turns a share record into the ShareDeviceData the result screen reads, then attaches the
     * recipient's user record and the light's device record from cloud so the screen has both.
     */
    private ShareDeviceData asShareData(JsonObject share) {
        List<JsonObject> records = new ArrayList<>();
        records.add(share);
        JsonObject data = CloudStandIn.GSON.toJsonTree(cloud.shares.create(firstId, lightId, "", "nobody")).getAsJsonObject();
        ShareDeviceData result = CloudStandIn.GSON.fromJson(share, ShareDeviceData.class);
        result.setRecipientVO(CloudStandIn.GSON.fromJson(cloud.accounts.user(share.get("recipientKeyid").getAsString()), SmcUserInfo.class));
        result.setDeviceVO(CloudStandIn.GSON.fromJson(cloud.devices.device(lightId), SmcDeviceInfo.class));
        return result;
    }

    /** MainActivity, Me tab, share item: the share list. */
    private ShareDeviceListActivity openShareList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Inside tab_layout, child 1 holds the tabs and its child 3 is the Me tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1);
        tabs.getChildAt(3).performClick();
        // Lets the Me fragment show before its share item is clicked.
        idle();
        main.findViewById(R.id.item_share_device).performClick();
        return next(main, ShareDeviceListActivity.class);
    }

    /** The chooser of recipients for the first account's light, as the device screens open it. */
    private ShareDeviceChoseUserActivity chooseUser() {
        // The light, read from cloud as SmcDeviceInfo, is passed as KEY_DEVICE so the chooser
        // knows which device is being shared.
        SmcDeviceInfo light = CloudStandIn.GSON.fromJson(cloud.devices.device(lightId), SmcDeviceInfo.class);
        return Robolectric.buildActivity(ShareDeviceChoseUserActivity.class,
                new Intent().putExtra(ShareDeviceChoseUserActivity.KEY_DEVICE, light)).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent[] intent = new Intent[1];
        // A one-element array holds the Intent because a lambda cannot assign a local variable;
        // each poll takes the next started activity until one appears.
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), intent[0].getComponent().getClassName());
        // Building from the captured Intent keeps its extras for the new screen.
        return Robolectric.buildActivity(screen, intent[0]).setup().get();
    }

    /** Row i of the list, once the list holds it. */
    private static View row(RecyclerView list, int i) throws Exception {
        // Adapters fill in the background, so this waits until position i exists.
        waitFor(() -> list.getAdapter().getItemCount() > i);
        // The list is measured and laid out at 1080×1920 so that view holders exist for
        // findViewHolderForAdapterPosition.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Advances the main looper clock by 50 ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Polls up to 200 times, idling 50 ms of looper time and then sleeping 25 ms of real time
     * between checks, so it gives up after about 5 s of real sleep and 10 s of looper time.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // Reached only when the condition never held; it fails the test with "timed out".
        assertFalse("timed out", true);
    }
}
