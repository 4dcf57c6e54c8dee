/*
 * Vertical touch strip that maps the touch height linearly onto a colour temperature from 2700 at
 * the top to 6500 at the bottom. The value is recomputed on every touch event, reported live
 * through onTemperatureChange during down and move, and reported as final through
 * onTemperatureSelected on release. The height used for the mapping comes from onMeasure.
 */
package com.obririx.bedsidelight.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.obririx.cloud.utils.LogUtil;

public class ColorTemperaturePicker extends LinearLayout{

    public ColorTemperaturePicker(Context context) {
        super(context);
    }

    public ColorTemperaturePicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorTemperaturePicker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorTemperaturePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }



    //最低色温，暖色色温
    private final int minTemp=2700;
    //最高色温
    private final int maxTemp=6500;

    /**
     * Stays 0 until the first touch event.
     */
    private int colorTemp;


    /**
     * Taken from the height measure spec; stays 0 until the first onMeasure.
     */
    private int height;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);//获取高度
        height=h;
        LogUtil.w("+++++onMeasure+++"+height);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y=event.getY();
        calculateColorTemperature(y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Stops the parent from intercepting while dragging; the UP case releases that
                // request again.
                getParent().requestDisallowInterceptTouchEvent(true);
                if(listener!=null)listener.onTemperatureChange(colorTemp);
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                if(listener!=null)listener.onTemperatureSelected(colorTemp);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 在控件中的位置映射到色温值中
     * @param y,相对于当前控件左上角的竖直位置
     */
    private void calculateColorTemperature(float y) {
        // Touches dragged above or below the strip pin the value to the ends of the range.
        if(y<0){
            colorTemp=minTemp;
            return;
        }
        if(y>height){
            colorTemp=maxTemp;
            return;
        }
        // Linear mapping: with height 400 and y=100 the result is round(3800*0.25)+2700 = 3650.
        colorTemp =Math.round((maxTemp-minTemp)*Math.max(0,Math.min(1,y/height)))+minTemp;
    }



    private onColorTemperatureChangeListener listener;

    public onColorTemperatureChangeListener getListener() {
        return listener;
    }

    public void setListener(onColorTemperatureChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive values between 2700 and 6500 as computed by
     * calculateColorTemperature.
     */
    public interface onColorTemperatureChangeListener{
        void onTemperatureChange(int colorTemp);
        void onTemperatureSelected(int colorTemp);
    }


}
