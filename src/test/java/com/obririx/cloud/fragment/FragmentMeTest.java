/*
 * Drives the Me tab of the main screen under Robolectric against the CloudStandIn cloud, checking
 * that what the user does reaches the cloud's user record and shows on screen. Each test logs in a
 * new user with HomeScreens.login, which returns that cloud record, so later reads of it reflect
 * the app's saves. Each test then opens tab 3 and clicks views. Because answers arrive later on
 * the main looper, checks poll with until rather than asserting at once. defaultHead and find are
 * the helpers that read the avatar's resource and search a dialog's view tree.
 */
package com.obririx.cloud.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.activity.FindPwdActivity;
import com.obririx.cloud.activity.InstructionsActivity;
import com.obririx.cloud.activity.LoginActivity;
import com.obririx.cloud.activity.MainActivity;
import com.obririx.cloud.activity.Screens;
import com.obririx.cloud.activity.ShareDeviceListActivity;
import com.obririx.cloud.controller.HomeController;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.cloud.utils.Md5Util;
import com.obririx.cloud.utils.SharePreferenceUtil;
import com.obririx.standin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.obririx.cloud.fragment.FragmentHomeTest.text;
import static com.obririx.cloud.fragment.HomeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentMeTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // Host.start runs first, and the cloud that Host.cloud then returns is the one the test's
        // logins and tearDown use.
        Host.start();
        cloud = Host.cloud();
    }

    @After
    public void tearDown() {
        // Runs after each test even when it fails, so the cloud taken in setUp is always stopped.
        cloud.stop();
    }

    @Test
    public void nicknameAvatarAndRegionAreSavedShownAndKeptAfterARestart() throws Exception {
        JsonObject user = HomeScreens.login(cloud, "330000", "330100");
        String phone = user.get("phone").getAsString();
        MainActivity main = HomeScreens.main();
        View me = HomeScreens.tab(main, 3).getView();
        // The profile loads after the tab opens, so this waits until the account line reads the
        // me_account string followed by the user's phone.
        until("the profile", () -> text(me, R.id.tv_account).equals(main.getString(R.string.me_account) + phone));
        // Before any upload, the head shows the default mipmap.
        assertTrue(defaultHead(me));

        // The nickname item opens DialogUtil.mDialog, where edit_content takes the text and btn2
        // confirms.
        me.findViewById(R.id.item_nickname).performClick();
        ((EditText) DialogUtil.mDialog.findViewById(R.id.edit_content)).setText("Alice");
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();
        // The wait passes only when the cloud record's nickName has changed and both nickname
        // views show it.
        until("the nickname saved and shown", () -> "Alice".equals(user.get("nickName").getAsString())
                && text(me, R.id.tv_nickname).equals("Alice") && text(me, R.id.tv_me_nickname).equals("Alice"));

        // The gallery hands back a picture; the crop app writes its output where it was asked to.
        me.findViewById(R.id.iv_edit_head).performClick();
        // Editing the head first starts an ACTION_PICK for a result. Handing back a content Uri
        // makes the app go on to start a crop.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // A 200x200 red JPEG is written at the path the crop intent gave as EXTRA_OUTPUT. The crop
        // result carries no data, so the app must read the picture from that file.
        Bitmap face = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            face.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The saved headBasesf must be Base64 that decodes to at least one byte, and the image
        // view must no longer show the default head.
        until("the avatar saved and shown", () -> user.has("headBasesf") && Base64.decode(user.get("headBasesf").getAsString(), Base64.DEFAULT).length > 0
                && !defaultHead(me));

        me.findViewById(R.id.item_region).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // find walks the tree root first, so list 0 is the first list in tree order and list 1 the
        // second. Rows 3 and 1 are clicked in them.
        List<View> lists = find(picker.getWindow().getDecorView(), ListView.class, null);
        ((ListView) lists.get(0)).performItemClick(null, 3, 3);
        ((ListView) lists.get(1)).performItemClick(null, 1, 1);
        // The picker is confirmed through the TextView whose text is the platform's ok string.
        find(picker.getWindow().getDecorView(), TextView.class, main.getString(android.R.string.ok)).get(0).performClick();
        // The chosen rows must store province 510000 and city 510700 in the cloud record, and the
        // region line must show the city name.
        until("the region saved and shown", () -> "510700".equals(user.get("city").getAsString())
                && "510000".equals(user.get("province").getAsString()) && text(me, R.id.tv_region).equals("绵阳市"));

        // A restart: the app keeps nothing but what the cloud gives it at the next login.
        UserController.getInstance().smcClearLocalUserInfo();
        UserController.getInstance().release();
        // The home controller's options are reset to 0 so that picker positions from before the
        // restart cannot carry over.
        HomeController.getInstance().setOptions1(0);
        HomeController.getInstance().setOptions2(0);
        // The same phone and password log in again; the record kept in the cloud is all that can
        // restore the profile.
        Host.login(cloud, phone, "secret1");
        MainActivity again = HomeScreens.main();
        View home = HomeScreens.tab(again, 0).getView();
        View meAgain = HomeScreens.tab(again, 3).getView();
        until("the profile kept", () -> text(meAgain, R.id.tv_nickname).equals("Alice") && text(meAgain, R.id.tv_region).equals("绵阳市")
                && !defaultHead(meAgain));
        // The expected temperature is the cloud weather service's tem for the new city, followed
        // by °C.
        String temp = FragmentHomeTest.weatherServiceFor(cloud, "绵阳").get("tem").getAsString() + "°C";
        until("the home header for the new city", () -> text(home, R.id.tv_address).equals("绵阳市")
                && text(home, R.id.tv_home_name).equals("Alice") && text(home, R.id.tv_temp).equals(temp));
    }

    /**
     * Each bad nickname shows its own toast. The last two also disable the confirm button, yet
     * clicking it still shows the toast.
     */
    @Test
    public void anEmptyTooLongOrEmojiNicknameIsRefusedAndNotSaved() throws Exception {
        JsonObject user = HomeScreens.login(cloud, "330000", "330100");
        String saved = user.get("nickName").getAsString();
        View me = HomeScreens.tab(HomeScreens.main(), 3).getView();
        me.findViewById(R.id.item_nickname).performClick();
        EditText edit = DialogUtil.mDialog.findViewById(R.id.edit_content);
        View confirm = DialogUtil.mDialog.findViewById(R.id.btn2);

        // An empty nickname gives the me_nickname_null toast.
        edit.setText("");
        confirm.performClick();
        assertEquals(me.getContext().getString(R.string.me_nickname_null), ShadowToast.getTextOfLatestToast());
        // Twenty-one letters are already past the limit.
        edit.setText("abcdefghijklmnopqrstu");
        assertFalse(confirm.isEnabled());
        confirm.performClick();
        assertEquals(me.getContext().getString(R.string.me_nickname_limit), ShadowToast.getTextOfLatestToast());
        // The escape is a surrogate pair, so the text holds a character outside the basic plane.
        edit.setText("Al\uD83D\uDE00");
        assertFalse(confirm.isEnabled());
        confirm.performClick();
        assertEquals(me.getContext().getString(R.string.me_no_emoji), ShadowToast.getTextOfLatestToast());

        // After every refusal the dialog is still open.
        assertTrue(DialogUtil.mDialog.isShowing());
        // The main looper runs for 500 ms of real time, so a request, had one been sent, would be
        // answered before nickName is checked.
        long waited = System.currentTimeMillis() + 500;
        until("any request answered", () -> System.currentTimeMillis() > waited);
        assertEquals(saved, user.get("nickName").getAsString());
    }

    @Test
    public void shareListAboutCallServiceAndPasswordResetThenLogout() throws Exception {
        JsonObject user = HomeScreens.login(cloud, "330000", "330100");
        String phone = user.get("phone").getAsString();
        // Setting flag_new_share to true before the main screen starts makes the Me tab show the
        // new-share dot.
        SharePreferenceUtil.putBoolean("flag_new_share", true);
        MainActivity main = HomeScreens.main();
        View me = HomeScreens.tab(main, 3).getView();
        until("the new-share dot", () -> me.findViewById(R.id.iv_dot_new_share).getVisibility() == View.VISIBLE);

        me.findViewById(R.id.item_share_device).performClick();
        HomeScreens.open(main, ShareDeviceListActivity.class);
        // Opening the share list clears the dot.
        assertEquals(View.GONE, me.findViewById(R.id.iv_dot_new_share).getVisibility());
        me.findViewById(R.id.view_about).performClick();
        HomeScreens.open(main, InstructionsActivity.class);

        me.findViewById(R.id.view_call).performClick();
        // The call dialog shows the number; confirming starts ACTION_DIAL with the same number as
        // a tel Uri.
        assertEquals("0000-00000000", ((TextView) DialogUtil.mDialog.findViewById(R.id.tv_content)).getText().toString());
        DialogUtil.mDialog.findViewById(R.id.btn2).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0000-00000000", dial.getDataString());

        me.findViewById(R.id.item_password_manager).performClick();
        FindPwdActivity reset = HomeScreens.open(main, FindPwdActivity.class);
        ((EditText) reset.findViewById(R.id.edit_account)).setText(phone);
        reset.findViewById(R.id.tv_getcode).performClick();
        // Tapping getcode has the cloud record a code for the phone, which the test then types
        // back in.
        until("the code sent", () -> cloud.accounts.lastCode(phone) != null);
        ((EditText) reset.findViewById(R.id.edit_code)).setText(cloud.accounts.lastCode(phone));
        ((EditText) reset.findViewById(R.id.edit_pwd)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.edit_re_pwd)).setText("newpass1");
        reset.findViewById(R.id.btn_comfirm).performClick();
        // Screens.next passes over the main screen's pending permission request (a system intent).
        assertEquals(LoginActivity.class.getName(), Screens.next(reset).getComponent().getClassName());
        // After the reset, the next screen is the login screen and the cloud stores the MD5 of the
        // new password.
        assertEquals(Md5Util.md5Decode32("newpass1"), user.get("password").getAsString());
    }

    private static boolean defaultHead(View me) {
        // The head counts as default when its drawable was created from iv_head_default.
        return shadowOf(((ImageView) me.findViewById(R.id.iv_head)).getDrawable()).getCreatedFromResId() == R.mipmap.iv_head_default;
    }

    /** The views under root of the type, with the text when one is given. */
    private static List<View> find(View root, Class<?> type, String text) {
        List<View> found = new ArrayList<>();
        // A text is only given with a TextView type, since the match casts root to TextView. With
        // no text, the type alone decides.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            found.add(root);
        }
        // Children are searched after their parent and in index order, so results come out in
        // depth-first pre-order.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type, text));
            }
        }
        return found;
    }
}
