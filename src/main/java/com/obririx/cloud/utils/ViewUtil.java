/*
 * Resizes the tabs of a TabLayout by rewriting the layout params of each view inside its first
 * child, with the work deferred to the UI thread through the view's message queue.
 */
package com.obririx.cloud.utils;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * View layout helpers.
 */
public class ViewUtil {

    /**
     * Gives every tab present now a fixed width and the same left and right margin.
     */
    public static void setTabWidth(final TabLayout tabLayout, final int tabWidth, final int margin) {
        // The change runs later through the view's queue, so only tabs present at that moment are
        // resized.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (tabLayout.getChildCount() == 0) {
                    return;
                }
                ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
                for (int i = 0; i < strip.getChildCount(); i++) {
                    View tabView = strip.getChildAt(i);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    params.width = tabWidth;
                    // Zero weight stops the row from sharing spare width among the tabs, so the
                    // fixed width holds.
                    params.weight = 0;
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    tabView.setLayoutParams(params);
                    tabView.invalidate();
                }
            }
        });
    }
}
