/*
 * Logs in, opens the main screen and taps its four tabs in a mixed order. For each tab it checks
 * the title and that only that tab's fragment is visible. It also checks that the product-corp
 * list loaded by the main screen sets Constants.ALLOW_CIDS to the cids of the lock product alone.
 */
package com.obririx.cloud;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obririx.blelock.util.Constants;
import com.obririx.cloud.activity.MainActivity;
import com.obririx.cloud.activity.Screens;
import com.obririx.cloud.fragment.FragmentHome;
import com.obririx.cloud.fragment.FragmentMall;
import com.obririx.cloud.fragment.FragmentMe;
import com.obririx.cloud.fragment.FragmentSmart;
import com.obririx.standin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Main's four tabs show their fragments; the product list fills the allowed lock CIDs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** The product whose corps MainActivity asks for (the BLE lock's). */
    private static final String LOCK_PRODUCT_ID = "0f28bedba01441fdbd6fc59eb5cb04f2";
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
        Screens.freshStart();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void tappingEachTabShowsItsFragment() {
        // Two corps belong to the lock product and one to another product, so filtering by product
        // is seen in the result.
        cloud.accounts.addProductCorp(LOCK_PRODUCT_ID, "C0A1", "Maker A");
        cloud.accounts.addProductCorp(LOCK_PRODUCT_ID, "C0B2", "Maker B");
        cloud.accounts.addProductCorp("another-product", "C0C3", "Maker C");
        // Emptying the static array first lets the later wait detect when the main screen fills
        // it.
        Constants.ALLOW_CIDS = new String[0];
        Host.login(cloud, "13800000051", "secret1");
        MainActivity main = Screens.open(MainActivity.class);

        // The tab buttons are child 1 of tab_layout; the test expects exactly four of them.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(1);
        String[] titles = {main.getString(R.string.mian_device), main.getString(R.string.main_smart),
                main.getString(R.string.main_mall), main.getString(R.string.main_me)};
        Class<?>[] classes = {FragmentHome.class, FragmentSmart.class, FragmentMall.class, FragmentMe.class};
        assertEquals(4, tabs.getChildCount());
        // The order 3, 1, 2, 0 leaves each tab from a different one and ends back on tab 0.
        for (int i : new int[]{3, 1, 2, 0}) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.tab_text)).getText().toString());
            Fragment shown = Screens.tab(main, i);
            assertTrue(classes[i].isInstance(shown));
            // Every fragment the manager holds is checked, so a tab whose fragment stayed visible
            // after switching would fail here.
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                assertEquals(fragment == shown, fragment.isVisible());
            }
            assertTrue(tabs.getChildAt(i).isSelected());
        }
        Screens.until("the product list", () -> Constants.ALLOW_CIDS.length > 0);
        // Only C0A1 and C0B2, the lock product's cids, in that order; C0C3 is left out.
        assertEquals(Arrays.asList("C0A1", "C0B2"), Arrays.asList(Constants.ALLOW_CIDS));
        assertFalse(main.isFinishing());
    }
}
