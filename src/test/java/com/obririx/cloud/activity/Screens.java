package com.obririx.cloud.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.obririx.cloud.R;
import com.obririx.cloud.controller.LoginController;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.utils.SharePreferenceUtil;
import com.obririx.cloud.widget.MultiFunctionEditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What a user does on a screen under Robolectric: type, tap, wait for the next screen. */
public final class Screens {

    public interface Condition {
        boolean met();
    }

    private Screens() {
    }

    /** No saved user, account or token: SpUtil keeps one preferences object for the whole JVM. */
    public static void freshStart() {
        UserController.getInstance().smcClearLocalUserInfo();
        UserController.getInstance().release();
        SharePreferenceUtil.putString("account", "");
        SharePreferenceUtil.putString(LoginController.KEY_TOKEN, "");
    }

    /** Runs the main looper until the condition holds (HTTP replies come from other threads). */
    public static void until(String what, Condition condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    /** The next screen of this app this one opens, once it does (system intents are passed over). */
    public static Intent next(final Activity from) {
        final Intent[] next = new Intent[1];
        until("a screen opened by " + from.getClass().getSimpleName(), new Condition() {
            @Override
            public boolean met() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null && next[0].getComponent() != null || next[0] != null && met();
            }
        });
        return next[0];
    }

    /** Waits for the next screen, checks its class and opens it. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = next(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    public static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        if (view instanceof MultiFunctionEditText) {
            ((MultiFunctionEditText) view).setText(text);
        } else {
            ((TextView) view).setText(text);
        }
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the latest toast says that text. */
    public static void toast(final String text) {
        until("toast \"" + text + "\" (latest: " + ShadowToast.getTextOfLatestToast() + ")", new Condition() {
            @Override
            public boolean met() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Waits until a dialog holding that text has been shown on that screen (the fail toasts close by
     * themselves; screens of earlier tests may still get the app's events), and returns it.
     */
    public static Dialog dialog(final Activity on, final String text) {
        final Dialog[] found = new Dialog[1];
        until("a dialog saying \"" + text + "\"", new Condition() {
            @Override
            public boolean met() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    Context context = dialog.getContext();
                    while (context != on && context instanceof ContextWrapper) {
                        context = ((ContextWrapper) context).getBaseContext();
                    }
                    if (context == on && has(dialog.getWindow().getDecorView(), text)) {
                        found[0] = dialog;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Taps a button of a dialog. */
    public static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tab of MainActivity at that position and returns the fragment it shows. */
    public static Fragment tab(MainActivity main, int position) {
        ViewGroup layout = main.findViewById(R.id.tab_layout);
        ((ViewGroup) layout.getChildAt(1)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("tab" + position);
    }

    static boolean has(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
