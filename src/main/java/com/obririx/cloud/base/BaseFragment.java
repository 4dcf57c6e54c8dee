/*
 * Abstract fragment base: each subclass supplies a layout id, and once the view exists the
 * fragment registers on the EventBus and then calls the hooks findViews, initView and init, in
 * that order. It keeps the activity from onAttach so that subclasses still get an activity when
 * getActivity returns null. Registration happens in onViewCreated and is undone in onDestroy.
 */
package com.obririx.cloud.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.simple.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {

    protected Activity activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent and is not attached to the container.
        return inflater.inflate(getContentViewId(), null);
    }


    protected abstract int getContentViewId();


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        // Views are found before initView uses them, and init, which receives the saved state,
        // runs last.
        findViews(view);
        initView(view);
        init(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This reference stays set after detach, which is what lets getActivityForNotNull fall
        // back to it.
        this.activity = activity;
    }

    /**
     * 处理getActivity()为null情况
     *
     * @return the current activity, or the attached one if getActivity() is null
     */
    public Activity getActivityForNotNull() {
        Activity current = getActivity();
        if (current == null) {
            current = activity;
        }
        return current;
    }

    protected void init(@Nullable final Bundle savedInstanceState) {
    }

    protected void initData() {
    }

    protected void initView(final View v) {
    }

    protected void findViews(View v) {
    }

    public void startActivity(Class con) {
        // Builds an explicit intent from the fallback-safe activity, so it can still start the
        // screen when getActivity returns null.
        startActivity(new Intent(getActivityForNotNull(), con));
    }
}
