package com.flyco.dialog.widget.base;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Stand-in for FlycoDialog (not served by any registry here): a dialog at the bottom of the screen
 * that slides up when shown. A dismiss asked for while it is still sliding in is ignored, so a
 * caller that dismisses right after show still leaves the sheet on screen. animateView is the
 * caller's view for a companion animation; this stand-in does not animate it.
 */
public abstract class BottomBaseDialog<T extends BottomBaseDialog<T>> extends BaseDialog<T> {
    private static final long SHOW_DURATION = 300;

    protected View mAnimateView;
    private long mShownAt;

    public BottomBaseDialog(Context context, View animateView) {
        super(context);
        mAnimateView = animateView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mShownAt = SystemClock.uptimeMillis();
        View content = findViewById(android.R.id.content);
        TranslateAnimation slideIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        slideIn.setDuration(SHOW_DURATION);
        content.startAnimation(slideIn);
    }

    @Override
    public void dismiss() {
        if (isShowing() && SystemClock.uptimeMillis() - mShownAt < SHOW_DURATION) {
            return;
        }
        super.dismiss();
    }
}
