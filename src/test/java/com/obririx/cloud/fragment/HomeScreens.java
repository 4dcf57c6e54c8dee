package com.obririx.cloud.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.activity.MainActivity;
import com.obririx.cloud.activity.Screens;
import com.obririx.cloud.utils.Md5Util;
import com.obririx.standin.CloudStandIn;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the HOME tests share: a logged-in user, the main screen and its tabs, the next screen. */
public final class HomeScreens {
    private static int users;

    private HomeScreens() {
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        Screens.until(what, () -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Registers a new user living in the city (adcodes) and logs in through the app; returns the stand-in's user. */
    public static JsonObject login(CloudStandIn cloud, String provinceId, String cityId) {
        String phone = "139" + String.format("%08d", ++users);
        JsonObject user = cloud.accounts.register(phone, Md5Util.md5Decode32("secret1"));
        user.addProperty("province", provinceId);
        user.addProperty("city", cityId);
        Host.login(cloud, phone, "secret1");
        return user;
    }

    /** The main screen, started as the login screen starts it. */
    public static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        return main;
    }

    /** Taps the tab and returns its fragment. */
    public static Fragment tab(MainActivity main, int position) throws Exception {
        ViewGroup tabs = main.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(1)).getChildAt(position).performClick();
        until("tab " + position, () -> main.getSupportFragmentManager().findFragmentByTag("tab" + position) != null);
        Host.settle();
        return main.getSupportFragmentManager().findFragmentByTag("tab" + position);
    }

    /** The screen the activity started last, built from its intent as Android hands it over (parcelled). */
    public static <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("started " + next.getComponent().getClassName() + ", not " + expected.getName());
        }
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent handed = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(expected, handed).setup().get();
    }
}
