package com.obririx.cloud.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Bottom tab bar with a fragment area above it. create() fills this view with a content frame
 * and one tab per adapter position; tapping a tab shows its fragment and hides the others. Each
 * fragment is created on its first show and kept in the FragmentManager under the tag "tab"+position,
 * so fragments restored after a recreation are reused.
 */
public class MyFragmentTabLayout extends LinearLayout {
    private static final String TAG_PREFIX = "tab";

    private FragmentManager fragmentManager;
    private DefaultFragmentTabAdapter adapter;
    private LinearLayout tabBar;
    private int currentTab = -1;

    public MyFragmentTabLayout(Context context) {
        super(context);
    }

    public MyFragmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFragmentTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyFragmentTabLayout init(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public MyFragmentTabLayout setFragmentTabLayoutAdapter(DefaultFragmentTabAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public MyFragmentTabLayout create() {
        removeAllViews();
        setOrientation(VERTICAL);
        // The fixed platform id lets the FragmentManager find the frame again after a recreation.
        FrameLayout content = new FrameLayout(getContext());
        content.setId(android.R.id.tabcontent);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        tabBar = new LinearLayout(getContext());
        tabBar.setOrientation(HORIZONTAL);
        tabBar.setBackgroundColor(Color.WHITE);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = adapter.createView(position);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(position);
                    adapter.onClick(position);
                }
            });
            tabBar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        currentTab = -1;
        setCurrentTab(0);
        return this;
    }

    private void setCurrentTab(int position) {
        if (position == currentTab || position < 0 || position >= adapter.getCount()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAG_PREFIX + i);
            if (i == position) {
                if (fragment == null) {
                    fragment = Fragment.instantiate(getContext(), adapter.getFragmentClass(i).getName());
                    transaction.add(android.R.id.tabcontent, fragment, TAG_PREFIX + i);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            tabBar.getChildAt(i).setSelected(i == position);
        }
        transaction.commitAllowingStateLoss();
        currentTab = position;
    }
}
