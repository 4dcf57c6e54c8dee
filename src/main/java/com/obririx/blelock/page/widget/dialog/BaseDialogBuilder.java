/*
 * Collects dialog options through chained setters and turns them into a BaseDialog when build() is
 * called. build() takes the content view and finds the optional title, message, positive, negative
 * and close views in it by id. It then fills the texts that were set, wires clicks, and applies
 * the cancel flags and any explicit window size. The builder keeps the dialog it created and
 * reuses it on later build() calls. dismiss() and isShowing() act on that dialog: before the first
 * build() the first does nothing and the second reports false.
 */
package com.obririx.blelock.page.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.smc.cloud.R;

public class BaseDialogBuilder {

    protected View contentView ;
    protected TextView contentTv ;
    private String title ;
    private int contentViewId ;
    private TextView titleTv ;
    private TextView positiveTv ;
    private TextView negativeTv ;
    private View closeView ;
    private String content ;
    private String positiveStr ;
    private String negativeStr ;
    private View.OnClickListener positiveListener ;
    private View.OnClickListener negativeListener ;
    private int styleResId = R.style.BaseDialog ;
    /**
     * Zero means unset; build() then leaves the window's own width or height unchanged.
     */
    private int width = 0;
    private int height = 0;
    private boolean isCancelable = true ;
    private boolean isCanceledOnTouchOutside = true ;
    private boolean isCloseShow = true ;

    protected Context context ;
    private BaseDialog dialog ;


    public BaseDialogBuilder(Context context) {
        this.context = context;
    }

    public BaseDialog build() {
        // With no view supplied, contentViewId must name a layout. Its default of 0 is not a valid
        // resource, so setContentView or setContentViewId has to come before build().
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(contentViewId, null);
        }
        // Any of these ids may be absent from the layout; setText and the null checks below skip
        // the missing views.
        titleTv = contentView.findViewById(R.id.tv_title);
        contentTv = contentView.findViewById(R.id.tv_msg);
        positiveTv = contentView.findViewById(R.id.tv_positive);
        negativeTv = contentView.findViewById(R.id.tv_negative);
        closeView = contentView.findViewById(R.id.iv_close);

        setText(titleTv, title);
        setText(contentTv, content);
        setText(positiveTv, positiveStr);
        setText(negativeTv, negativeStr);

        // A button without its own listener falls back to dismissing the dialog.
        if (positiveTv != null) {
            if (positiveListener != null) {
                positiveTv.setOnClickListener(positiveListener);
            } else {
                positiveTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
        }
        if (negativeTv != null) {
            if (negativeListener != null) {
                negativeTv.setOnClickListener(negativeListener);
            } else {
                negativeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
        }
        // setCloseShow(false) hides the close view with GONE, but the view keeps its dismiss
        // handler either way.
        if (closeView != null) {
            if (isCloseShow) {
                closeView.setVisibility(View.VISIBLE);
            } else {
                closeView.setVisibility(View.GONE);
            }
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
        // Created only once. styleResId is read in the BaseDialog constructor, so calling
        // setStyleResId after the first build() does not restyle this dialog.
        if (dialog == null) {
            dialog = new BaseDialog(context);
        }
        dialog.setContentView(contentView);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        // Only non-zero sizes are written back, e.g. setWidth(600) with the height left at 0
        // changes just the width.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        if (width != 0) {
            params.width = width;
        }
        if (height != 0) {
            params.height = height;
        }
        dialog.getWindow().setAttributes(params);
        return dialog;
    }

    private void setText(TextView tv, String str) {
        // A null string leaves whatever text the layout already holds.
        if (tv != null && str != null) {
            tv.setText(str);
        }
    }

    public void dismiss() {
        if(dialog!=null) {
            // Posting to the main looper lets dismiss() be called from any thread. The dialog
            // closes on a later pass of the main loop rather than during this call.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();

                }
            });
        }
    }
    public boolean isShowing(){
        if(dialog!=null)
            return dialog.isShowing();
        return false;
    }

    /**
     * An inner, non-static class, so its constructor reads the builder's styleResId at the moment
     * the dialog is created.
     */
    public class BaseDialog extends Dialog {
        public BaseDialog(@NonNull Context context) {
            super(context, styleResId);
        }
    }


    public BaseDialogBuilder setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public BaseDialogBuilder setContentViewId(int contentViewId) {
        this.contentViewId = contentViewId;
        return this;
    }

    public BaseDialogBuilder setStyleResId(int styleResId) {
        this.styleResId = styleResId;
        return this;
    }

    public BaseDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public BaseDialogBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public BaseDialogBuilder setPositiveStr(String positiveStr) {
        this.positiveStr = positiveStr;
        return this;
    }

    public BaseDialogBuilder setNegativeStr(String negativeStr) {
        this.negativeStr = negativeStr;
        return this;
    }

    public BaseDialogBuilder setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public BaseDialogBuilder setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    public BaseDialogBuilder setCancelable(boolean cancelable) {
        isCancelable = cancelable;
        return this;
    }

    public BaseDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        isCanceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public BaseDialogBuilder setCloseShow(boolean closeShow) {
        isCloseShow = closeShow;
        return this;
    }

    public BaseDialogBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public BaseDialogBuilder setHeight(int height) {
        this.height = height;
        return this;
    }
}
