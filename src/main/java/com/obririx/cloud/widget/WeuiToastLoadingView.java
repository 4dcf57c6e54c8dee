/*
 * Shows a loading toast's state inside a LinearLayout, with a spinning ProgressBar, a success or
 * failure icon in the ImageView and an optional caption in the TextView. The layout is inflated
 * into this view itself, and the three child views are looked up once in init. Each show method
 * sets the visibility of both the spinner and the icon, so exactly one of them is visible
 * afterwards.
 */
package com.obririx.cloud.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obririx.cloud.R;

public class WeuiToastLoadingView extends LinearLayout {
    private Context context;
    private ProgressBar progressBar;
    private TextView tv;
    private ImageView iv;

    public WeuiToastLoadingView(Context context) {
        this(context, null);
    }

    public WeuiToastLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeuiToastLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Inflating with attachToRoot true adds the layout's views as children of this view and
        // returns this view, so findViewById on either one finds them.
        View view = LayoutInflater.from(context).inflate(R.layout.weui_toast_loading_view, this, true);
        progressBar = view.findViewById(R.id.progressBar);
        tv = findViewById(R.id.tv);
        iv = findViewById(R.id.iv);
    }

    public void showLoading() {
        iv.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void showSuccess() {
        iv.setImageResource(R.mipmap.weui_toast_load_success);
        iv.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    public void showFail() {
        iv.setImageResource(R.mipmap.weui_toast_load_fail);
        iv.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    /**
     * Restores the loading state, with the same visibilities as showLoading: icon gone, spinner
     * shown.
     */
    public void disMiss() {
        iv.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void setText(String str) {
        // TextUtils.isEmpty is true for both null and "", and either one hides the caption. A
        // non-empty string only sets the text and leaves the caption's visibility as it is.
        if (TextUtils.isEmpty(str)) {
            tv.setVisibility(GONE);
        } else {
            tv.setText(str);
        }
    }

    public void setText(@StringRes int resId) {
        tv.setText(resId);
    }
}
