package com.flyco.dialog.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Stand-in for FlycoDialog (not served by any registry here): rounded backgrounds for dialogs and
 * for list rows that change colour while pressed. Corner arrays hold eight values, one x/y pair per
 * corner: top-left, top-right, bottom-right, bottom-left.
 */
public class CornerUtils {

    public static Drawable cornerDrawable(int bgColor, float cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    public static Drawable cornerDrawable(int bgColor, float[] cornerRadii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        drawable.setCornerRadii(cornerRadii);
        return drawable;
    }

    /**
     * Row of a list of itemTotalSize rows: a single row is rounded all round, the first row at the
     * top, the last row at the bottom, the others not at all.
     */
    public static StateListDrawable listItemSelector(float radius, int normalColor, int pressColor, int itemTotalSize, int itemPosition) {
        float[] radii;
        if (itemTotalSize == 1) {
            radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        } else if (itemPosition == 0) {
            radii = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
        } else if (itemPosition == itemTotalSize - 1) {
            radii = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
        } else {
            radii = new float[8];
        }
        return selector(normalColor, pressColor, radii);
    }

    /** Row under a title: only the last row is rounded, at the bottom. */
    public static StateListDrawable listItemSelector(float radius, int normalColor, int pressColor, boolean isLastPostion) {
        float[] radii = isLastPostion ? new float[]{0, 0, 0, 0, radius, radius, radius, radius} : new float[8];
        return selector(normalColor, pressColor, radii);
    }

    private static StateListDrawable selector(int normalColor, int pressColor, float[] radii) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, cornerDrawable(pressColor, radii));
        selector.addState(new int[]{}, cornerDrawable(normalColor, radii));
        return selector;
    }
}
