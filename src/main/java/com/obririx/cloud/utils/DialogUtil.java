/*
 * Builds and shows modal dialogs on an Activity, keeping at most one dialog per kind in static
 * fields: wifiLockDialog for the door-lock prompts, mDialog for message and edit dialogs,
 * mLoadingDialog for the spinner and result toasts, and _progressDialog for a platform
 * ProgressDialog. Each show method first closes whatever is in its own slot, so a new call
 * replaces the old dialog instead of stacking a second one. Most show methods return early when
 * the activity is finishing or destroyed, and several post their work to the UI thread. The
 * success and fail toasts arm a Timer that closes them after TimeoutDismiss, and any later
 * dismissal of the loading slot cancels that timer.
 */
package com.obririx.cloud.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.widget.CustomDialog;
import com.obririx.cloud.widget.WeuiActionSheetDialog;
import com.obririx.cloud.widget.WeuiToastLoadingView;
import com.obririx.wifilock.WifiLockController;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.utils.CornerUtils;

import java.util.Timer;
import java.util.TimerTask;

public class DialogUtil {
    /**
     * Current platform progress dialog. showProgressDialog sets it and dismissProgressDialog
     * clears it.
     */
    private static ProgressDialog _progressDialog;
    /**
     * Slot shared by every showDialog overload and the Weui message and edit dialogs. Each of them
     * replaces the previous one, and dismissDialog clears it.
     */
    public static CustomDialog mDialog;
    /**
     * Slot for the loading spinner and the success and fail toasts. dismissLoadingDialog clears it
     * and also cancels timeOutTimer.
     */
    public static CustomDialog mLoadingDialog;
    /**
     * Timer armed by dismissAfterTimeout, or null when no auto-dismiss is pending. Its identity is
     * compared when the task runs, so stale tasks can be detected.
     */
    private static Timer timeOutTimer;
    /**
     * Delay in milliseconds that Timer.schedule waits before the toast auto-dismiss fires.
     */
    private static final int TimeoutDismiss = 1000;
    /**
     * Slot for the three wifi-lock dialogs. Each of them replaces whatever is stored here.
     */
    private static CustomDialog wifiLockDialog;

    /**
     * Closes and clears wifiLockDialog through runOnUiThread. When called from the UI thread,
     * runOnUiThread runs the body at once, so the show methods can call this from inside their own
     * runnables and the old dialog is gone before the field is reassigned. If the activity is
     * finishing or destroyed nothing happens, and the field keeps its reference.
     */
    public static void dissmissWifilockDialog(final Activity mActivity) {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is nulled only when the dialog is showing. A dialog that is hidden but
                // not null stays referenced until the next show overwrites it.
                if (wifiLockDialog != null && wifiLockDialog.isShowing()) {
                    wifiLockDialog.dismiss();
                    wifiLockDialog = null;
                }
            }
        });
    }

    /**
     * Asks the user to confirm opening the door of the named lock. The close icon and the cancel
     * button only dismiss. The confirm button gets the caller's listener as is, so the dialog
     * stays open unless that listener closes it, for example through dissmissWifilockDialog.
     */
    public static void showOpenDoorRequestDialog(final Activity mActivity, final String wifiLock,
                                                 final View.OnClickListener onClickListener) {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs synchronously here because the code is already on the UI thread, so the
                // previous lock dialog is closed before wifiLockDialog is reassigned below.
                dissmissWifilockDialog(mActivity);
                View localView = mActivity.getLayoutInflater().inflate(R.layout.wifilock_dialog_opendoor_request, null);
                localView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dissmissWifilockDialog(mActivity);
                    }
                });
                localView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dissmissWifilockDialog(mActivity);
                    }
                });
                localView.findViewById(R.id.btnSure).setOnClickListener(onClickListener);
                TextView textView = localView.findViewById(R.id.tv_content);
                // Colours only the lock name. For wifiLock "Front" the span covers characters 0 to
                // 5, and the appended request text keeps the default colour. wifiLock must not be
                // null, because wifiLock.length() would throw.
                ForegroundColorSpan red = new ForegroundColorSpan(Color.parseColor("#25A7D6"));
                SpannableStringBuilder spanText = new SpannableStringBuilder(wifiLock
                        + mActivity.getString(R.string.wifilock_dooropen_request));
                spanText.setSpan(red, 0, wifiLock.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spanText);
                wifiLockDialog = new CustomDialog(mActivity, localView, 0.8f);
                // The back key cancels this dialog, but a touch outside it does not.
                wifiLockDialog.setCancelable(true);
                wifiLockDialog.setCanceledOnTouchOutside(false);
                wifiLockDialog.create();
                wifiLockDialog.show();
            }
        });
    }

    /**
     * Shows a spinner while the lock's answer is awaited. It uses the wifilock_dialog_waiting
     * layout with the progress bar visible and the image hidden. showWifilockOpenResult uses the
     * same layout with these visibilities swapped.
     */
    public static void showWifilockWaitingDialog(final Activity mActivity, final String wifiLock) {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dissmissWifilockDialog(mActivity);
                View localView = mActivity.getLayoutInflater().inflate(R.layout.wifilock_dialog_waiting,
                        null);
                localView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing the dialog first tells WifiLockController to stop waiting for
                        // the door ring, then dismisses. The other lock dialogs' close buttons do
                        // not touch the controller.
                        WifiLockController.getInstance().setIsWaitingDoorRing(false, null);
                        dissmissWifilockDialog(mActivity);
                    }
                });
                TextView textView = localView.findViewById(R.id.tv_content);
                TextView tv_title = localView.findViewById(R.id.tv_title);
                tv_title.setText(mActivity.getString(R.string.wifilock_waiting_title));
                localView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the image's space in the layout, so the dialog
                // keeps the same size when the result view later shows the image there.
                localView.findViewById(R.id.iv_content).setVisibility(View.INVISIBLE);
                ForegroundColorSpan red = new ForegroundColorSpan(Color.parseColor("#25A7D6"));
                SpannableStringBuilder spanText = new SpannableStringBuilder(wifiLock
                        + mActivity.getString(R.string.wifilock_waiting));
                // The same span rule as the request dialog applies: the lock name is coloured and
                // wifiLock must not be null.
                spanText.setSpan(red, 0, wifiLock.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(spanText);
                wifiLockDialog = new CustomDialog(mActivity, localView, 0.8f);
                wifiLockDialog.setCancelable(true);
                wifiLockDialog.setCanceledOnTouchOutside(false);
                wifiLockDialog.create();
                wifiLockDialog.show();
            }
        });
    }

    /**
     * Replaces the waiting dialog with the outcome. isSuccess chooses the title, the icon and the
     * trailing message. The close icon only dismisses, and it does not notify WifiLockController.
     */
    public static void showWifilockOpenResult(final Activity mActivity, final String wifiLock, final boolean isSuccess) {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dissmissWifilockDialog(mActivity);
                View localView = mActivity.getLayoutInflater().inflate(R.layout.wifilock_dialog_waiting,
                        null);
                TextView tv_title = localView.findViewById(R.id.tv_title);
                tv_title.setText(isSuccess ? mActivity.getString(R.string.wifilock_door_open_title)
                        : mActivity.getString(R.string.wifilock_door_open_fail));
                localView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dissmissWifilockDialog(mActivity);
                    }
                });
                TextView textView = localView.findViewById(R.id.tv_content);
                // The spinner is hidden and the result icon shown, the opposite of the waiting
                // dialog's setup.
                localView.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
                ImageView imageview = localView.findViewById(R.id.iv_content);
                imageview.setVisibility(View.VISIBLE);
                imageview.setImageDrawable(isSuccess ?
                        mActivity.getDrawable(R.mipmap.wifilock_dooropen_success)
                        : mActivity.getDrawable(R.mipmap.wifilock_dooropen_fail));
                ForegroundColorSpan red = new ForegroundColorSpan(Color.parseColor("#25A7D6"));
                // On failure the wifilock_door_open_fail string is used both as the title and as
                // the text after the lock name.
                SpannableStringBuilder spanText = new SpannableStringBuilder(wifiLock
                        + (isSuccess ? mActivity.getString(R.string.wifilock_door_open)
                        : mActivity.getString(R.string.wifilock_door_open_fail)));
                spanText.setSpan(red, 0, wifiLock.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spanText);
                wifiLockDialog = new CustomDialog(mActivity, localView, 0.8f);
                // The cancel flags are set the other way round from the request and waiting
                // dialogs: back-key cancel is turned off and outside-touch cancel is turned on.
                wifiLockDialog.setCancelable(false);
                wifiLockDialog.setCanceledOnTouchOutside(true);
                wifiLockDialog.create();
                wifiLockDialog.show();
            }
        });
    }

    /**
     * Shows a one-button message in the mDialog slot. This runs directly on the calling thread, so
     * the caller must already be on the UI thread. Back-key and outside-touch cancel are both off,
     * so closing is left to btn1's listener or to a later call such as dismissDialog.
     */
    @SuppressLint("NewApi")
    public static void showDialog(Activity mContext, String content,
                                  String btnStr1, final View.OnClickListener onClickListener1) {
        if (mContext.isFinishing() || mContext.isDestroyed()) {
            return;
        }
        // dismissDialog repeats the activity check and clears the field only if the dialog is
        // showing.
        if (mDialog != null && mDialog.isShowing()) {
            dismissDialog(mContext);
        }
        View localView = mContext.getLayoutInflater().inflate(R.layout.zy_dialog_text, null);
        // btn2 is hidden because this variant has a single action.
        localView.findViewById(R.id.btn2).setVisibility(View.GONE);
        TextView textView = localView.findViewById(R.id.tv_content);
        textView.setText(content);
        TextView btn1 = localView.findViewById(R.id.btn1);
        btn1.setText(btnStr1);
        btn1.setOnClickListener(onClickListener1);
        mDialog = new CustomDialog(mContext, localView, 0.75f);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.create();
        mDialog.show();
    }

    /**
     * Same as the single-button showDialog, but the view gets a rounded #FFFBF0 background with a
     * corner size from DensityUtil.dip2px(mContext, 10). isShowLoading decides whether the
     * progress bar in the text layout is shown.
     */
    @SuppressLint("NewApi")
    public static void showDialog(Activity mContext, boolean isShowLoading, String content,
                                  String btnStr1, final View.OnClickListener l1) {
        if (mContext.isFinishing() || mContext.isDestroyed()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            dismissDialog(mContext);
        }
        View localView = mContext.getLayoutInflater().inflate(R.layout.zy_dialog_text, null);
        Drawable drawable = CornerUtils.cornerDrawable(Color.parseColor("#FFFBF0"), DensityUtil.dip2px(mContext, 10));
        localView.setBackgroundDrawable(drawable);
        localView.findViewById(R.id.btn2).setVisibility(View.GONE);
        TextView textView = localView.findViewById(R.id.tv_content);
        final ProgressBar progress = localView.findViewById(R.id.progressBar);
        // GONE takes the progress bar out of the layout, so the text moves up when no loading
        // indicator is wanted.
        if (isShowLoading) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
        textView.setText(content);
        TextView btn1 = localView.findViewById(R.id.btn1);
        btn1.setText(btnStr1);
        btn1.setOnClickListener(l1);
        mDialog = new CustomDialog(mContext, localView, 0.7f);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.create();
        mDialog.show();
    }

    /**
     * Abstract TextWatcher that callers subclass for the edit dialog with tips. The dialog
     * forwards all three text events to it. After afterTextChanged it reads isClickEnable to
     * enable or disable the confirm button, and getTips to show or hide the hint. A subclass
     * should therefore set both values inside afterTextChanged. Until the first edit, the button
     * keeps its state from the layout.
     */
    public abstract static class DialogEditTextWatcher implements TextWatcher {

        /**
         * Read after every afterTextChanged and false until the subclass sets it. When false, the
         * confirm button is disabled.
         */
        private boolean isClickEnable = false;
        /**
         * Shown under the field only when clicking is disabled and this text is not empty.
         */
        private String tips;

        public boolean isClickEnable() {
            return isClickEnable;
        }

        public void setClickEnable(boolean clickEnable) {
            isClickEnable = clickEnable;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }
    }


    /**
     * Two-button message dialog in the mDialog slot with the rounded background. Both listeners
     * come from the caller and neither dismisses, so each listener decides whether to call
     * dismissDialog.
     */
    @SuppressLint("NewApi")
    public static void showDialog(Activity mContext, String content, String btnStr1, final View.OnClickListener onClickListener1,
                                  String btnStr2, final View.OnClickListener onClickListener2) {
        if (mContext.isFinishing() || mContext.isDestroyed()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            dismissDialog(mContext);
        }
        View localView = mContext.getLayoutInflater().inflate(R.layout.zy_dialog_text, null);
        Drawable drawable = CornerUtils.cornerDrawable(Color.parseColor("#FFFBF0"), DensityUtil.dip2px(mContext, 10));
        localView.setBackgroundDrawable(drawable);
        TextView textView = localView.findViewById(R.id.tv_content);
        textView.setText(content);
        TextView btn1 = localView.findViewById(R.id.btn1);
        btn1.setText(btnStr1);
        btn1.setOnClickListener(onClickListener1);
        TextView btn2 = localView.findViewById(R.id.btn2);
        btn2.setText(btnStr2);
        btn2.setOnClickListener(onClickListener2);
        mDialog = new CustomDialog(mContext, localView, 0.7f);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.create();
        mDialog.show();
    }


    /**
     * Single-button message dialog where cancelable controls both back-key and outside-touch
     * cancel. With true, the user can close it without pressing btn1, in which case btn1's
     * listener never runs.
     */
    @SuppressLint("NewApi")
    public static void showDialog(Activity mContext, String content,
                                  String btnStr1, final View.OnClickListener onClickListener1, boolean cancelable) {
        if (mContext.isFinishing() || mContext.isDestroyed()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            dismissDialog(mContext);
        }
        View localView = mContext.getLayoutInflater().inflate(R.layout.zy_dialog_text, null);
        Drawable drawable = CornerUtils.cornerDrawable(Color.parseColor("#FFFBF0"), DensityUtil.dip2px(mContext, 10));
        localView.setBackgroundDrawable(drawable);
        TextView textView = localView.findViewById(R.id.tv_content);
        textView.setText(content);
        TextView btn1 = localView.findViewById(R.id.btn1);
        btn1.setText(btnStr1);
        btn1.setOnClickListener(onClickListener1);
        localView.findViewById(R.id.btn2).setVisibility(View.GONE);
        mDialog = new CustomDialog(mContext, localView, 0.7f);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.create();
        mDialog.show();
    }

    /**
     * Closes and clears mDialog on the calling thread. When the activity is finishing or destroyed
     * it does nothing, and mDialog keeps its reference until the next show overwrites it.
     */
    public static void dismissDialog(Activity mActivity) {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * No activity check is made here, so the toasts' auto-dismiss can call this after the activity
     * is gone. The pending auto-dismiss timer is always cancelled, even when no dialog is showing.
     */
    public static void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        cancelTimer();
    }

    /**
     * Shows an indeterminate platform ProgressDialog. Only isDestroyed is checked, not
     * isFinishing. A null title falls back to the please_wait string, and a null message leaves
     * the message empty. The back key cancels it, but with no cancel listener _progressDialog
     * keeps its reference until dismissProgressDialog or the next show.
     */
    public static void showProgressDialog(Activity mContext, String title, String message) {

        if (mContext.isDestroyed()) {
            return;
        }
        // Any earlier progress dialog is closed first, so at most one is tracked.
        if (_progressDialog != null)
            dismissProgressDialog();

        String titleAll;
        if (title != null)
            titleAll = title;
        else
            titleAll = mContext.getString(R.string.please_wait);

        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setTitle(titleAll);
        pd.setIcon(R.mipmap.ic_launcher);
        if (message != null)
            pd.setMessage(message);
        pd.setIndeterminate(true);
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(null);
        pd.show();
        _progressDialog = pd;
    }

    /**
     * Exceptions thrown by dismiss are printed and swallowed. The field is cleared in every case,
     * so a failed dismiss does not block the next show.
     */
    public static void dismissProgressDialog() {
        if (_progressDialog != null) {
            try {
                _progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        _progressDialog = null;
    }


    /**
     * Shows a loading spinner in the mLoadingDialog slot. Back key and outside touch can close it.
     * It is never auto-dismissed, so callers close it with dismissLoadingDialog or by showing a
     * toast.
     */
    public static void showLoadingDialog(final Activity mContext, final String message) {
        if (mContext.isFinishing() || mContext.isDestroyed()) {
            return;
        }

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Besides closing the previous loading view, this cancels any pending toast timer,
                // so a toast's auto-dismiss cannot close this spinner.
                dismissLoadingDialog();
                View localView = mContext.getLayoutInflater().inflate(R.layout.weui_loading_layout, null);
                WeuiToastLoadingView toastLoadingview = localView.findViewById(R.id.loadingview);
                toastLoadingview.setText(message);
                toastLoadingview.showLoading();
                mLoadingDialog = new CustomDialog(mContext, localView, 0.9f);
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setCanceledOnTouchOutside(true);
                mLoadingDialog.create();
                mLoadingDialog.show();
            }
        });

    }


    /**
     * cancel stops the timer's future runs and purge drops its cancelled tasks. Nulling the field
     * makes any runnable already posted by that timer fail the identity check in
     * dismissAfterTimeout.
     */
    private static void cancelTimer() {
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
            timeOutTimer.purge();
            timeOutTimer = null;
        }
    }


    /**
     * Sets a new timeOutTimer for the toast just shown. Its task fires on the Timer's own thread
     * after TimeoutDismiss milliseconds and posts to the UI thread, which closes the toast only if
     * this timer is still current.
     */
    private static void dismissAfterTimeout(final Activity mContext) {
        // Each toast gets a fresh Timer with its own thread. The caller must cancel the old one
        // first through dismissLoadingDialog, because this assignment overwrites the field without
        // cancelling.
        final Timer timer = new Timer();
        timeOutTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: toast A arms T1, then toast B arrives within a second and arms
                        // T2. If T1 had already fired and queued this runnable, it sees
                        // timeOutTimer == T2 and leaves B open.
                        if (timeOutTimer == timer) {
                            dismissLoadingDialog();
                        }
                    }
                });
            }
        }, TimeoutDismiss);
    }

    /**
     * Shows a fail toast that closes itself after TimeoutDismiss. The back key can close it
     * earlier, but an outside touch cannot.
     */
    public static void showToastFail(final Activity mContext, final String message) {
        if (mContext.isFinishing() || mContext.isDestroyed()) {
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View localView = mContext.getLayoutInflater().inflate(R.layout.weui_loading_layout, null);
                WeuiToastLoadingView toastLoadingview = localView.findViewById(R.id.loadingview);
                toastLoadingview.setText(message);
                // Must come before dismissAfterTimeout. This call cancels the timer, so placing it
                // after would cancel the timer just armed for this toast.
                dismissLoadingDialog();
                toastLoadingview.showFail();
                // Arming before mLoadingDialog is assigned works, because the timer task only
                // posts to the UI thread, which is busy running this runnable until the dialog is
                // shown.
                dismissAfterTimeout(mContext);
                mLoadingDialog = new CustomDialog(mContext, localView, 0.9f);
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.create();
                mLoadingDialog.show();
            }
        });

    }

    /**
     * Same flow and ordering as showToastFail, but the view shows the success state.
     */
    public static void showToastSuc(final Activity mContext, final String message) {
        if (mContext.isFinishing() || mContext.isDestroyed()) {
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View localView = mContext.getLayoutInflater().inflate(R.layout.weui_loading_layout, null);
                WeuiToastLoadingView toastLoadingview = localView.findViewById(R.id.loadingview);
                toastLoadingview.setText(message);
                dismissLoadingDialog();
                toastLoadingview.showSuccess();
                dismissAfterTimeout(mContext);
                mLoadingDialog = new CustomDialog(mContext, localView, 0.9f);
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.create();
                mLoadingDialog.show();
            }
        });
    }


    /**
     * Two-button Weui message dialog in the mDialog slot with a white rounded background. The back
     * key closes it, but an outside touch does not. Neither listener dismisses, so each must call
     * dismissDialog if the dialog should close.
     */
    @SuppressLint("NewApi")
    public static void showWeuiDoubleBtnDialog(Activity mContext, String titleContent, String content, String btnStr1, final View.OnClickListener onClickListener1,
                                               String btnStr2, final View.OnClickListener onClickListener2) {
        if (mContext.isFinishing() || mContext.isDestroyed()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            dismissDialog(mContext);
        }
        View localView = mContext.getLayoutInflater().inflate(R.layout.weui_dialog_message_style1, null);
        Drawable drawable = CornerUtils.cornerDrawable(Color.parseColor("#FFFFFF"), DensityUtil.dip2px(mContext, 10));
        localView.setBackgroundDrawable(drawable);
        // An empty or null title leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(titleContent)) {
            TextView tv_title = ((TextView) localView.findViewById(R.id.tv_title));
            tv_title.setText(titleContent);
        }

        TextView textView = localView.findViewById(R.id.tv_content);
        textView.setText(content);
        TextView btn1 = localView.findViewById(R.id.btn1);
        btn1.setText(btnStr1);
        btn1.setOnClickListener(onClickListener1);
        TextView btn2 = localView.findViewById(R.id.btn2);
        btn2.setText(btnStr2);
        btn2.setOnClickListener(onClickListener2);
        mDialog = new CustomDialog(mContext, localView, 0.75f);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.create();
        mDialog.show();
    }


    /**
     * Single-button Weui dialog. Unlike the other mDialog methods it posts to the UI thread, so it
     * can be called from a background thread. It calls dismissDialog without its own showing
     * check, relying on the check inside dismissDialog.
     */
    @SuppressLint("NewApi")
    public static void showWeuiSingleBtnDialog(final Activity mContext, final String content,
                                               final String btnStr1, final View.OnClickListener onClickListener1) {
        if (mContext.isFinishing() || mContext.isDestroyed()) {
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog(mContext);
                View localView = mContext.getLayoutInflater().inflate(R.layout.weui_dialog_message_style2, null);
                Drawable drawable = CornerUtils.cornerDrawable(Color.parseColor("#FFFFFF"), DensityUtil.dip2px(mContext, 10));
                localView.setBackgroundDrawable(drawable);
                TextView textView = localView.findViewById(R.id.tv_content);
                textView.setText(content);
                TextView btn1 = localView.findViewById(R.id.btn1);
                btn1.setText(btnStr1);
                btn1.setOnClickListener(onClickListener1);
                mDialog = new CustomDialog(mContext, localView, 0.65f);
                mDialog.setCancelable(true);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.create();
                mDialog.show();
            }
        });
    }


    /**
     * Edit dialog prefilled with editContent and the cursor at the end. btn1's listener receives
     * the button view as usual. The back key closes the dialog, but an outside touch does not.
     */
    @SuppressLint("NewApi")
    public static void showWeuiEditTextDialog(Activity mContext, String listTitle, String editContent, String btnStr1, final View.OnClickListener onClickListener1,
                                              String btnStr2, final View.OnClickListener onClickListener2) {
        if (mContext.isFinishing() || mContext.isDestroyed()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            dismissDialog(mContext);
        }
        View localView = mContext.getLayoutInflater().inflate(R.layout.weui_dialog_edittext, null);
        Drawable drawable = CornerUtils.cornerDrawable(Color.parseColor("#FFFFFF"), DensityUtil.dip2px(mContext, 10));
        localView.setBackgroundDrawable(drawable);
        TextView tv_title = ((TextView) localView.findViewById(R.id.tv_title));
        final EditText edit_content = localView.findViewById(R.id.edit_content);
        tv_title.setText(listTitle);
        edit_content.setText(editContent);
        // Places the cursor after the last character, so typing appends. An empty text gives
        // position 0.
        edit_content.setSelection(edit_content.getText().length());
        TextView btn1 = localView.findViewById(R.id.btn1);
        btn1.setText(btnStr1);
        btn1.setOnClickListener(onClickListener1);
        TextView btn2 = localView.findViewById(R.id.btn2);
        btn2.setText(btnStr2);
        // the confirm listener receives the edit field instead of the button
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener2.onClick(edit_content);
            }
        });

        mDialog = new CustomDialog(mContext, localView, 0.75f);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.create();
        mDialog.show();
    }


    /**
     * Edit dialog whose confirm button and hint line follow an optional DialogEditTextWatcher.
     * With a null watcher every event is ignored, so the button stays as the layout sets it and
     * the hint stays hidden.
     */
    @SuppressLint("NewApi")
    public static void showWeuiEditTextDialog(Activity mContext, String listTitle, String editContent, String btnStr1, final View.OnClickListener onClickListener1,
                                              String btnStr2, final View.OnClickListener onClickListener2, final DialogEditTextWatcher dialogEditTextWatcher) {
        if (mContext.isFinishing() || mContext.isDestroyed()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            dismissDialog(mContext);
        }
        View localView = mContext.getLayoutInflater().inflate(R.layout.weui_dialog_edittext, null);
        Drawable drawable = CornerUtils.cornerDrawable(Color.parseColor("#FFFFFF"), DensityUtil.dip2px(mContext, 10));
        localView.setBackgroundDrawable(drawable);
        TextView tv_title = ((TextView) localView.findViewById(R.id.tv_title));
        final EditText edit_content = localView.findViewById(R.id.edit_content);
        tv_title.setText(listTitle);
        edit_content.setText(editContent);
        edit_content.setSelection(edit_content.getText().length());
        final TextView tv_tips = ((TextView) localView.findViewById(R.id.tv_tips));
        // The hint starts hidden. Only the first afterTextChanged can reveal it.
        tv_tips.setVisibility(View.GONE);

        TextView btn1 = localView.findViewById(R.id.btn1);
        btn1.setText(btnStr1);
        btn1.setOnClickListener(onClickListener1);
        final TextView btn2 = localView.findViewById(R.id.btn2);
        btn2.setText(btnStr2);
        // the confirm listener receives the edit field instead of the button
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener2.onClick(edit_content);
            }
        });

        edit_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (dialogEditTextWatcher != null) {
                    dialogEditTextWatcher.beforeTextChanged(charSequence, i, i1, i2);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (dialogEditTextWatcher != null) {
                    dialogEditTextWatcher.onTextChanged(charSequence, i, i1, i2);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (dialogEditTextWatcher != null) {
                    dialogEditTextWatcher.afterTextChanged(editable);
                    // Example: if the watcher sets clickEnable false and tips to "too long",
                    // confirm is disabled and the hint shows that text. Once clickEnable is true
                    // the hint is hidden again, even if tips is still set.
                    btn2.setEnabled(dialogEditTextWatcher.isClickEnable());

                    if (!dialogEditTextWatcher.isClickEnable() && !TextUtils.isEmpty(dialogEditTextWatcher.getTips())) {
                        tv_tips.setVisibility(View.VISIBLE);
                        tv_tips.setText(dialogEditTextWatcher.getTips());
                    } else {
                        tv_tips.setVisibility(View.GONE);
                        tv_tips.setText(dialogEditTextWatcher.getTips());
                    }
                }
            }
        });

        mDialog = new CustomDialog(mContext, localView, 0.9f);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.create();
        mDialog.show();
    }

    /**
     * Shows a Weui action sheet of strings under title. The sheet is kept in none of the static
     * slots, so no dismiss method here closes it, and it is not posted to the UI thread.
     */
    public static void showActionSheetDialog(Activity mContext, String title, String[] strings,
                                             OnOperItemClickL onOperItemClickL) {
        if (mContext.isFinishing() || mContext.isDestroyed()) {
            return;
        }
        WeuiActionSheetDialog builder = new WeuiActionSheetDialog(mContext, strings, null);
        builder.title(title).titleTextSize_SP(14.5f).itemTextColor(Color.parseColor("#333333")).show();
        // The item listener is attached after show, and clicks reach onOperItemClickL from then
        // on.
        builder.setOnOperItemClickL(onOperItemClickL);
    }



}
