/*
 * Unlike the library, no view follows the finger. Nothing moves during a pull; the header or
 * footer appears only after release beyond the trigger distance, with no drag or spring-back
 * animation.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshComponent;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Stand-in for SmartRefreshLayout (not served by any registry here): a vertical layout of header,
 * content (its child from XML, which takes the free height) and footer. Pulling down while the
 * content is at its top, or calling autoRefresh, shows the header and calls onRefresh; pulling up
 * while the content is at its end calls onLoadMore, if a footer is set and more data may exist.
 * finishRefresh / finishLoadMore show the outcome briefly and hide the header / footer again; the
 * footer stays to say "no more data" once that is reported.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static final int OUTCOME_SHOW_MS = 500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mContent;
    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private OnRefreshLoadMoreListener mListener;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMoreData;

    private final int mTouchSlop;
    private final int mTriggerDistance;
    private float mDownY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (64 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mContent = getChildAt(0);
            mContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mHeader != null) {
            removeView(mHeader.getView());
        }
        mHeader = header;
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.getView().setVisibility(mRefreshing ? VISIBLE : GONE);
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mFooter != null) {
            removeView(mFooter.getView());
        }
        mFooter = footer;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footer.getView().setVisibility(mLoading || mNoMoreData ? VISIBLE : GONE);
        return this;
    }

    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (mRefreshing) {
            return false;
        }
        mRefreshing = true;
        show(mHeader, RefreshComponent.STATE_LOADING);
        if (mListener != null) {
            mListener.onRefresh(this);
        }
        return true;
    }

    private boolean loadMore() {
        if (mFooter == null || mNoMoreData || mLoading || mRefreshing) {
            return false;
        }
        mLoading = true;
        show(mFooter, RefreshComponent.STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
        return true;
    }

    /** noMoreData, when not null, says whether more data can be loaded from now on. */
    @Override
    public SmartRefreshLayout finishRefresh(int delayed, final boolean success, final Boolean noMoreData) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshing = false;
                showOutcome(mHeader, success ? RefreshComponent.STATE_SUCCESS : RefreshComponent.STATE_FAILED);
                if (noMoreData != null) {
                    setNoMoreData(noMoreData);
                }
            }
        }, delayed);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed, final boolean success, final boolean noMoreData) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                mNoMoreData = noMoreData;
                showOutcome(mFooter, success ? RefreshComponent.STATE_SUCCESS : RefreshComponent.STATE_FAILED);
            }
        }, delayed);
        return this;
    }

    private void setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        if (mFooter != null && !mLoading) {
            if (noMoreData) {
                show(mFooter, RefreshComponent.STATE_NO_MORE);
            } else {
                mFooter.getView().setVisibility(GONE);
            }
        }
    }

    private void show(RefreshComponent component, int state) {
        if (component != null) {
            component.onStateChanged(state);
            component.getView().setVisibility(VISIBLE);
        }
    }

    /** Shows the outcome, then hides the view, or leaves "no more data" showing. */
    private void showOutcome(final RefreshComponent component, int state) {
        if (component == null) {
            return;
        }
        show(component, state);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (component == mHeader && mRefreshing || component == mFooter && mLoading) {
                    return;
                }
                if (component == mFooter && mNoMoreData) {
                    component.onStateChanged(RefreshComponent.STATE_NO_MORE);
                } else {
                    component.getView().setVisibility(GONE);
                }
            }
        }, OUTCOME_SHOW_MS);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            return dy > mTouchSlop && !canContentScroll(-1) || dy < -mTouchSlop && !canContentScroll(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // A release shorter than mTriggerDistance (64 dp) does nothing and shows nothing.
                // The library would drag the header or footer along with the finger and spring it
                // back.
                float dy = ev.getY() - mDownY;
                if (dy > mTriggerDistance && !canContentScroll(-1)) {
                    autoRefresh();
                } else if (dy < -mTriggerDistance && !canContentScroll(1)) {
                    loadMore();
                }
                return true;
            default:
                return true;
        }
    }

    private boolean canContentScroll(int direction) {
        return mContent != null && mContent.canScrollVertically(direction);
    }
}
