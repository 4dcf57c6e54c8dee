/*
 * Wraps a view built by the caller in the flyco base dialog and applies the given width scale.
 * onCreateView hands back that view unchanged, and setUiBeforShow adds nothing.
 */
package com.obririx.cloud.widget;

import android.content.Context;
import android.view.View;

import com.flyco.dialog.widget.base.BaseDialog;

public class CustomDialog extends BaseDialog {
    private final View mView;

    public CustomDialog(Context context, View view, float widthScale) {
        super(context);
        widthScale(widthScale);
        mView = view;
    }

    @Override
    public View onCreateView() {
        return mView;
    }

    @Override
    public void setUiBeforShow() {

    }
}
