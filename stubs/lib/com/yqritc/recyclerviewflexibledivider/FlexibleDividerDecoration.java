/*
 * Gives each child but the last (unless showLastDivider is set) a rectangle of one colour,
 * reserving its space in getItemOffsets and drawing it beneath the items in onDraw.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for RecyclerView-FlexibleDivider (not served by any registry here): a divider of one
 * colour and thickness (size, in px) after each item, shortened by two margins (px). The last item
 * gets one only after showLastDivider.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {
    protected final Paint mPaint = new Paint();
    protected final int mSize;
    protected final int mMarginStart;
    protected final int mMarginEnd;
    private final boolean mShowLastDivider;

    protected FlexibleDividerDecoration(Builder<?> builder) {
        mPaint.setColor(builder.mColor);
        mSize = builder.mSize;
        mMarginStart = builder.mMarginStart;
        mMarginEnd = builder.mMarginEnd;
        mShowLastDivider = builder.mShowLastDivider;
    }

    /** The divider's space after the child, as an offset rect. */
    protected abstract void setOffset(Rect outRect);

    /** The divider's rectangle for a child. */
    protected abstract Rect dividerBounds(RecyclerView parent, View child);

    protected boolean hasDivider(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return position != RecyclerView.NO_POSITION && (mShowLastDivider || position < count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        if (hasDivider(parent, view)) {
            setOffset(outRect);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent, child)) {
                c.drawRect(dividerBounds(parent, child), mPaint);
            }
        }
    }

    public static class Builder<B extends Builder<B>> {
        /**
         * When no colour is set, this stub paints a fixed colour, whereas the library falls back
         * to the theme's listDivider drawable.
         */
        private int mColor = 0xFFDDDDDD;
        private int mSize;
        private int mMarginStart;
        private int mMarginEnd;
        private boolean mShowLastDivider;

        public Builder(Context context) {
            mSize = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B color(int color) {
            mColor = color;
            return self();
        }

        public B size(int size) {
            mSize = size;
            return self();
        }

        public B margin(int start, int end) {
            mMarginStart = start;
            mMarginEnd = end;
            return self();
        }

        public B margin(int margin) {
            return margin(margin, margin);
        }

        public B showLastDivider() {
            mShowLastDivider = true;
            return self();
        }
    }
}
