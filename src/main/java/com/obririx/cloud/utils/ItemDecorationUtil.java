/*
 * Builds horizontal and vertical RecyclerView divider decorations with the flexible-divider
 * library. The shorter overloads forward to the six-argument versions with zero margins and no
 * divider after the last item. Every builder is created with the instance returned by
 * MyApplication.getInstance, so that instance must exist before any call.
 */
package com.obririx.cloud.utils;

import com.obririx.cloud.MyApplication;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

public class ItemDecorationUtil {
    public static HorizontalDividerItemDecoration getHorDivider(int color, int strokeWidth) {
        return getHorDivider(color, strokeWidth, 0, 0, 0, false);
    }

    public static HorizontalDividerItemDecoration getHorDivider(int color, int strokeWidth, int leftDp, int rightDp) {
        return getHorDivider(color, strokeWidth, leftDp, rightDp, 0, false);
    }

    /**
     * Applies color and size, then margin(topDp), then margin(leftDp, rightDp). The two-argument
     * call runs last, so its values win wherever both calls set the same margins. All values reach
     * the builder unconverted, despite the Dp suffix.
     */
    public static HorizontalDividerItemDecoration getHorDivider(int color, int strokeWidth, int leftDp, int rightDp, int topDp, boolean showLastDivider) {
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(MyApplication.getInstance());
        builder.color(color)
                .size(strokeWidth)
                .margin(topDp)
                .margin(leftDp, rightDp);

        // The divider after the final item is requested only when showLastDivider is true.
        if (showLastDivider) {
            builder.showLastDivider();
        }
        return builder.build();
    }

    public static VerticalDividerItemDecoration getVerDivider(int color, int strokeWidth) {
        return getVerDivider(color, strokeWidth, 0, 0, 0, false);
    }

    public static VerticalDividerItemDecoration getVerDivider(int color, int strokeWidth, int leftDp, int rightDp) {
        return getVerDivider(color, strokeWidth, leftDp, rightDp, 0, false);
    }

    /**
     * Mirrors getHorDivider with the vertical builder, in the same call order and with the same
     * leftDp and rightDp forwarding.
     */
    public static VerticalDividerItemDecoration getVerDivider(int color, int strokeWidth, int leftDp, int rightDp, int topDp, boolean showLastDivider) {
        VerticalDividerItemDecoration.Builder builder = new VerticalDividerItemDecoration.Builder(MyApplication.getInstance());
        builder.color(color)
                .size(strokeWidth)
                .margin(topDp)
                .margin(leftDp, rightDp);

        if (showLastDivider) {
            builder.showLastDivider();
        }
        return builder.build();
    }
}
