/*
 * ScrollView that notifies a listener each time its onInterceptTouchEvent runs, then leaves the
 * interception decision to ScrollView. Touch views inside it that call
 * requestDisallowInterceptTouchEvent(true) during a drag suppress these calls until the request is
 * lifted.
 */
package com.obririx.bedsidelight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {


    public VerticalScrollView(Context context) {
        super(context);
    }

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float xDistance, yDistance, xLast, yLast;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Fires for each event passed through interception, without saying which action it was.
        if(touchListener!=null)touchListener.onTouch();
        return super.onInterceptTouchEvent(ev);
    }


    private ScrollViewTouchListener touchListener;

    public ScrollViewTouchListener getTouchListener() {
        return touchListener;
    }

    public void setTouchListener(ScrollViewTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * The callback carries no event data, only the fact that interception was consulted.
     */
    public interface ScrollViewTouchListener{
        void onTouch();
    }
}
