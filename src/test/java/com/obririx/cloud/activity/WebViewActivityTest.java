/*
 * Checks that the licence and privacy link on the login, code-login and phone-bind screens opens
 * WebViewActivity with the localised title and the asset page for the default locale.
 */
package com.obririx.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obririx.cloud.Host;
import com.obririx.cloud.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static com.obririx.cloud.activity.Screens.follow;
import static com.obririx.cloud.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The licence and privacy page from the login, code login and bind screens, by locale. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Captured when the test object is built, so tearDown can restore the JVM-wide default that
     * the test changes.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private void opensThePage(Activity from, String page) {
        tap(from, R.id.layout_license_privacy);
        WebViewActivity web = follow(from, WebViewActivity.class);
        assertEquals(from.getString(R.string.login_license_privacy), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // The page is loaded from the app's assets; the ENGLISH locale gives the _en file and
        // CHINA gives the _ch file.
        assertEquals("file:///android_asset/" + page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void eachScreenOpensThePageOfTheLocale() {
        Host.start();
        Locale.setDefault(Locale.ENGLISH);
        opensThePage(Screens.open(LoginActivity.class), "user_license_en.html");
        Locale.setDefault(Locale.CHINA);
        opensThePage(Screens.open(CodeLoginAvtivity.class), "user_license_ch.html");
        // The bind screen is opened with a KEY_CODE extra.
        opensThePage(Screens.open(PhoneBindThirdActivity.class, new Intent().putExtra(PhoneBindThirdActivity.KEY_CODE, "code")), "user_license_ch.html");
    }
}
