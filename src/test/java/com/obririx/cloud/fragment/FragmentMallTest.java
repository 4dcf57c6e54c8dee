package com.obririx.cloud.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.standin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentMallTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theMallPageLoadsLinksStayInsideAndBackGoesBack() throws Exception {
        HomeScreens.login(cloud, "330000", "330100");
        WebView web = HomeScreens.tab(HomeScreens.main(), 2).getView().findViewById(R.id.webview);
        assertEquals("https://bbs.mall.example", shadowOf(web).getLastLoadedUrl());
        // The WebView engine is the host's: it keeps the history of the pages it loaded.
        shadowOf(web).pushEntryToHistory("https://bbs.mall.example");

        assertEquals(true, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://bbs.mall.example/goods/1"));
        assertEquals("https://bbs.mall.example/goods/1", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://bbs.mall.example/goods/1");

        assertEquals(true, back(web));
        assertEquals("https://bbs.mall.example", web.getUrl());
        assertFalse(back(web));
    }

    /**
     * Back pressed on the page. The WebView engine hands a key it does not use to the view's key
     * listener (View.dispatchKeyEvent); Robolectric's WebView has no engine, so this does it.
     */
    private static boolean back(WebView web) {
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        return keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
