package com.github.library.listener;

import android.view.View;

/**
 * Stand-in for the BaseRecyclerAdapter library (not served by any registry here): a tap on the row
 * at the given adapter position.
 */
public interface OnRecyclerItemClickListener {
    void onItemClick(View view, int position);
}
