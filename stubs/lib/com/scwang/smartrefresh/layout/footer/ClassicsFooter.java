/*
 * A centred TextView whose fixed English text follows the load-more state; unlike the library's
 * classic footer, it shows no arrow or progress icon.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * Stand-in for SmartRefreshLayout (not served by any registry here): a text line that tells the
 * load-more state.
 */
public class ClassicsFooter extends TextView implements RefreshFooter {

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        onStateChanged(STATE_PULLING);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case STATE_LOADING:
                setText("Loading...");
                break;
            case STATE_SUCCESS:
                setText("Loaded");
                break;
            case STATE_FAILED:
                setText("Load failed");
                break;
            case STATE_NO_MORE:
                setText("No more data");
                break;
            default:
                setText("Pull up to load more");
                break;
        }
    }
}
