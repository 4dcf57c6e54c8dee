package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for SmartRefreshLayout (not served by any registry here): a header or footer view that
 * shows the layout's state as text.
 */
public interface RefreshComponent {
    int STATE_PULLING = 0;
    int STATE_LOADING = 1;
    int STATE_SUCCESS = 2;
    int STATE_FAILED = 3;
    int STATE_NO_MORE = 4;

    View getView();

    void onStateChanged(int state);
}
