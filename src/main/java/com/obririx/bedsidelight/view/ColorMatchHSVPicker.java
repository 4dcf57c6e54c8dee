/*
 * Colour wheel touch area that turns each touch position into a hue and saturation measured around
 * the view's centre. onMeasure stores the size used to find that centre. onTouchEvent recomputes
 * hue and saturation on every event, then reports live values through onHSVChange while the finger
 * is down or moving and final values through onHSVSelected on release. During a drag it asks the
 * parent not to intercept, so an enclosing scroll view does not steal the gesture.
 */
package com.obririx.bedsidelight.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.obririx.cloud.utils.LogUtil;

/**
 * 利用HSV色彩空间实现的颜色选择板。
 * 触摸点相对控件中心的角度映射为色相，距离映射为饱和度
 */

public class ColorMatchHSVPicker extends LinearLayout{

    public ColorMatchHSVPicker(Context context) {
        super(context);
    }

    public ColorMatchHSVPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorMatchHSVPicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorMatchHSVPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Taken from the measure spec sizes rather than the final measured size; they stay 0 until the
     * first onMeasure.
     */
    private int width,height;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);//获取高度
        int w=MeasureSpec.getSize(widthMeasureSpec);
        height=h;
        width=w;
        LogUtil.w("+++++onMeasure+++"+height);
    }

    //当前色相，最大值360
    private float hue;
    //当前饱和度，取值[0,1]
    private float saturation;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y=event.getY();
        // Computed before the switch, so every action, including ones not handled below, updates
        // hue and saturation.
        getHSbyXY(x,y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Returning true for DOWN and MOVE keeps the following events coming to this view;
                // UP falls through to the superclass.
                getParent().requestDisallowInterceptTouchEvent(true);
                if(listener!=null)listener.onHSVChange(hue,saturation);
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                if(listener!=null)listener.onHSVSelected(hue,saturation);
                break;
        }
        LogUtil.w("+++++onTouchEvent+++"+y);
        return super.onTouchEvent(event);
    }

    /**
     * 在控件中的位置映射到HSV颜色值中
     * @param x,相对于当前控件左上角的水平位置
     * @param y,相对于当前控件左上角的竖直位置
     */
    private void getHSbyXY(float x,float y) {
        // Integer division, so an odd width such as 301 gives a centre of 150.
        float centerX=width/2;
        float centerY=height/2;

        //向量长度
        double d=Math.sqrt((x-centerX)*(x-centerX)+(y-centerY)*(y-centerY));
        // atan2 takes the horizontal term mirrored (centerX-x), and adding 180 shifts the range to
        // 0 to 360 degrees. Right of centre gives 360, left gives 180, below gives 270 and above
        // gives 90.
        hue =(float) (Math.atan2(y-centerY,centerX-x)/Math.PI*180)+180;
        // The distance is scaled by half the width, not the height, and clamped to [0,1]. Half-way
        // to the side edge gives 0.5, and points past the edge give 1.
        saturation =Math.max(0,Math.min(1,(float) (d/centerX)));

        LogUtil.w("+++++getHSbyXY+++hue  "+ hue +"  saturation  "+ saturation);
    }


    /**
     * May be null; callbacks are then skipped.
     */
    private onHSVChangeListener listener;

    public onHSVChangeListener getListener() {
        return listener;
    }

    public void setListener(onHSVChangeListener listener) {
        this.listener = listener;
    }

    /**
     * h is in degrees from 0 to 360 and s is from 0 to 1, as produced by getHSbyXY.
     */
    public interface onHSVChangeListener{
        void onHSVChange(float h,float s);
        void onHSVSelected(float h,float s);
    }

}
