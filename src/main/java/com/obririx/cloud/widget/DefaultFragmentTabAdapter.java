package com.obririx.cloud.widget;

import android.view.View;

import java.util.List;

/**
 * Describes the tabs of a MyFragmentTabLayout: one fragment class, title and icon per position,
 * the three lists in the same order. Subclasses build each tab's view and may react to taps.
 */
public abstract class DefaultFragmentTabAdapter {
    protected List<Class> fragmentClasses;
    protected List<String> titles;
    protected List<Integer> icons;

    public DefaultFragmentTabAdapter(List<Class> fragmentClasses, List<String> titles, List<Integer> icons) {
        this.fragmentClasses = fragmentClasses;
        this.titles = titles;
        this.icons = icons;
    }

    public int getCount() {
        return fragmentClasses.size();
    }

    public Class getFragmentClass(int position) {
        return fragmentClasses.get(position);
    }

    /**
     * The view shown in the tab bar for this position.
     */
    public abstract View createView(int position);

    /**
     * Called after the tab at this position was tapped and its fragment shown.
     */
    public void onClick(int position) {
    }
}
