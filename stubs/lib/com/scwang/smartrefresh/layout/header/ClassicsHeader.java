/*
 * A centred TextView whose fixed English text follows the refresh state; unlike the library's
 * classic header, it shows no arrow or progress icon.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Stand-in for SmartRefreshLayout (not served by any registry here): a text line that tells the
 * refresh state.
 */
public class ClassicsHeader extends TextView implements RefreshHeader {

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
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
                setText("Refreshing...");
                break;
            case STATE_SUCCESS:
                setText("Refresh done");
                break;
            case STATE_FAILED:
                setText("Refresh failed");
                break;
            default:
                setText("Pull down to refresh");
                break;
        }
    }
}
