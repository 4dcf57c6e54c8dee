/*
 * Holds only the settings this picker reads; the library's options class also carries labels,
 * cyclic wheels and many more.
 */
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

/**
 * Stand-in for Android-PickerView (not served by any registry here): the settings the builder
 * collects for the picker.
 */
public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener selectListener;
    public OnOptionsSelectChangeListener changeListener;
    public String titleText = "";
    public int contentTextSize = 18;
    public ViewGroup decorView;
    public int dividerColor = 0xFFD5D5D5;
    public int option1;
    public int option2;
    public int bgColor = Color.WHITE;
    public int titleBgColor = 0xFFF5F5F5;
    public int titleColor = Color.BLACK;
    public int cancelColor = 0xFF057DFF;
    public int submitColor = 0xFF057DFF;
    public int textColorCenter = 0xFF2A2A2A;
    public int textColorOut = 0xFFA8A8A8;
    public boolean restoreItem;
}
