/*
 * Horizontal drag slider whose thumb is a bitmap icon riding along a rounded bar. The thumb's x
 * position (mDrawX) and progress (0 to 100) map linearly onto each other between mPadding and
 * mWidth minus icon width minus twice mPadding. Dragging sets mDrawX, derives progress and calls
 * onProgressChange; release calls onProgressSelected. setProgress and onMeasure go the other way
 * through refreshByProgress. Sizes come from the icon bitmap and the text bounds in init, so init
 * must run before measuring.
 */
package com.obririx.bedsidelight.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obririx.cloud.R;
import com.obririx.cloud.utils.LogUtil;

public class DragProgressBar extends View {

    private int mWidth;
    private int mHeight;
    /**
     * Only measured in init to widen the minimum width; onDraw does not draw it.
     */
    private String content="00";
    private int mBackgroudColor;
    private int mTextColor;
    private Paint mPaint;
    private Paint mTextPaint;
    private Paint mBgPaint;
    private Paint mUnablePaint;
    private Rect mTextRect;
    private int mIconId;
    private int mPadding;
    private float mDrawX;
    private Bitmap mIconBitmap;
    private boolean mCanMove;
    /**
     * Kept in the range 0 to 100.
     */
    private float progress=0;

    public DragProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes must be read first, because init uses the colour, text and icon they set.
        initAttr(attrs);
        init();
    }

    public DragProgressBar(Context context) {
        this(context,null);
    }

    public DragProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void initAttr(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DragProgressBar);
        content = a.getString(R.styleable.DragProgressBar_dPBText);
        // A missing text attribute falls back to a string of spaces, so the minimum width still
        // reserves room for it.
        if (content == null) content = "           ";
        mBackgroudColor = a.getColor(R.styleable.DragProgressBar_dPBBackgroundColor, getResources().getColor(android.R.color.transparent));
        mTextColor = a.getColor(R.styleable.DragProgressBar_dPBTextColor, getResources().getColor(com.smc.cloud.R.color.white_ffffff));
        mIconId = a.getResourceId(R.styleable.DragProgressBar_dPBIcon, com.smc.cloud.R.mipmap.bedside_brightness_btn);

        a.recycle();
    }

    private void init() {

        mTextPaint = new Paint();
        mTextPaint.setColor(mTextColor);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(sp2px(getContext(), 13f));

        mTextRect = new Rect();
        mTextPaint.getTextBounds(content, 0, content.length(), mTextRect);

        mIconBitmap = BitmapFactory.decodeResource(getResources(), mIconId);
        mPadding = dp2px(getContext(), 3f);
        // Height is fixed at icon height plus padding above and below, whatever the layout asks
        // for.
        mHeight = mIconBitmap.getHeight() + mPadding * 2;//控件的高度为icon的高度加上padding的高度

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeCap(Paint.Cap.ROUND);//线段端点为圆形
        mBgPaint.setColor(getResources().getColor(com.smc.cloud.R.color.white_ffffff));
        // With a round cap and a stroke as wide as the view is high, the drawn line becomes a
        // full-height pill.
        mBgPaint.setStrokeWidth(mHeight);//画笔的宽度其实就是控件的高度

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);//线段端点为圆形
        mPaint.setColor(mBackgroudColor);
        mPaint.setStrokeWidth(mHeight);//画笔的宽度其实就是控件的高度

        int widthPadding=dp2px(getContext(), 20f);
        // Minimum width: at density 1 with a 30 px icon, mHeight is 36, so the width is 3 + 72 +
        // text width + 40.
        mWidth =  mPadding + mHeight*2+mTextRect.width()+widthPadding*2;//控件的最小宽度
        int mUnableColor = getResources().getColor(com.smc.cloud.R.color.grey_500);
        mUnablePaint = new Paint(mPaint);
        mUnablePaint.setColor(mUnableColor);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only an EXACTLY width larger than the minimum replaces mWidth; other modes keep the
        // minimum, and the height spec is ignored. refreshByProgress then re-places the thumb for
        // the new width.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            if (widthSize > mWidth) {//当设置宽度大于DragProgressBar要求的最小的宽度的时候，就使用设置宽度，否则使用最小宽度
                mWidth = widthSize;
            }
        }
        setMeasuredDimension(mWidth, mHeight);
        refreshByProgress();

    }


    private OnProgressChangeListener mListener;

    public void setProgressChangeListenerr(OnProgressChangeListener listener) {
        this.mListener = listener;
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // Clamps the thumb so the icon stays between the left padding and the right edge.
        if (mDrawX < mPadding) {
            mDrawX = mPadding;
        } else if (mDrawX > mWidth - mIconBitmap.getWidth() - mPadding * 2) {
            mDrawX = mWidth - mIconBitmap.getWidth() - mPadding * 2;
        }
        // The bar starts at mHeight/2 so its round cap just touches the left edge, and it ends
        // under the icon's centre.
        canvas.drawLine(mHeight / 2, mHeight / 2, mDrawX + mIconBitmap.getWidth() / 2 + mPadding, mHeight / 2, mPaint);

        canvas.drawBitmap(mIconBitmap, mDrawX, mPadding, mPaint);//绘制在canvas(画布)上,绘制时所用的画笔。
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN only arms dragging; the thumb does not jump until the first MOVE.
                mCanMove = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mCanMove) {
                    // Stores the raw x; onDraw clamps the field, and setProgressByDrawX clamps its
                    // own copy.
                    mDrawX = x;
                    setProgressByDrawX(mDrawX);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                // The final progress is reported on release only if a DOWN armed the drag.
                if (mCanMove && mListener != null) {
                    mListener.onProgressSelected(progress);
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * 根据DrawX的位置为依据进行progress的设置
     * @param mDrawX
     */
    private void setProgressByDrawX(float mDrawX) {
        // The parameter shadows the field, so this clamps only the local copy used for the
        // calculation.
        if (mDrawX < mPadding) {
            mDrawX = mPadding;
        } else if (mDrawX > mWidth - mIconBitmap.getWidth() - mPadding * 2) {
            mDrawX = mWidth - mIconBitmap.getWidth() - mPadding * 2;
        }
        int min = mPadding;
        int max = mWidth - mIconBitmap.getWidth() - mPadding * 2;
        // With min 3 and max 100, x = 51.5 gives 48.5*100/97 = 50.
        progress = Float.valueOf(mDrawX -min)*100 / (max - min);
        
        LogUtil.w("++++++progress++++"+ progress +" : "+mDrawX);

        if (mListener != null) {
            mListener.onProgressChange(progress);
        }

    }

    public void setProgress(float progress) {
        // Values outside 0 to 100 are ignored, and the listener is not notified for programmatic
        // changes.
        if (progress > 100 || progress < 0) {
            return;
        }
        this.progress = progress;
        refreshByProgress();
    }

    private void refreshByProgress() {
        int min = mPadding;
        int max = mWidth - mIconBitmap.getWidth() - mPadding * 2;

        // Inverse of setProgressByDrawX: progress 50 with min 3 and max 100 places the thumb at
        // 51.5.
        mDrawX = Float.valueOf(progress) / 100 * (max - min) + min;
        if (mDrawX < mPadding) {
            mDrawX = mPadding;
        } else if (mDrawX > mWidth - mIconBitmap.getWidth() - mPadding * 2) {
            mDrawX = mWidth - mIconBitmap.getWidth() - mPadding * 2;
        }
        invalidate();
    }


    private void reset() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "mDrawX", mDrawX, mPadding);
        animator.setDuration(200);
        animator.start();
    }



    private float getMDrawX() {
        return mDrawX;
    }

    private void setMDrawX(float mDrawX) {
        this.mDrawX = mDrawX;
        invalidate();
    }

    /**
     * progress变化回调接口
     */
    public interface OnProgressChangeListener {
        void onProgressChange(float progress);
        void onProgressSelected(float progress);
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, for example 3 dp at density
        // 2.75 gives 8.75 and then 8.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

}
