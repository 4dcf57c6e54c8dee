package com.bigkoo.pickerview.listener;

/**
 * Stand-in for Android-PickerView (not served by any registry here): the indices each time the
 * selection changes, before any confirm.
 */
public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
