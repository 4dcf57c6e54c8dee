/*
 * Shows a camera QR scanner: `initView` sets up the scanner view, and the activity passes resume
 * and pause on to it. Each decoded result is stored in `mLastResult` and its text is logged. While
 * a result is stored, the back key restarts the camera preview instead of leaving. A button opens
 * `DeviceAddActivity` for adding a device by hand.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obririx.cloud.R;
import com.obririx.cloud.activity.zxscanner.DeCodeActivity;
import com.obririx.cloud.scan.Myscanview;
import com.obririx.cloud.utils.DeviceTools;
import com.obririx.cloud.utils.LogUtil;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;

public class DeviceAddScanActivity extends DeCodeActivity implements View.OnClickListener, OnScannerCompletionListener {

    private Myscanview mScannerView;
    /**
     * Non-null from a decode until the preview restarts. This is the condition `onKeyDown` checks.
     */
    private Result mLastResult;

    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_scan);
        initView();
    }


    private void initView() {
        DeviceTools.setFullScreen(this);
        DeviceTools.setLightStatusBar(this, true);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.scan_qrcode_title));
        mScannerView = findViewById(R.id.scanner_view);
        mScannerView.setMediaResId(R.raw.beep);
        mScannerView.setLaserColor(Color.parseColor("#604A36"));
        mScannerView.setLaserFrameBoundColor(Color.parseColor("#604A36"));
        mScannerView.setOnScannerCompletionListener(this);
        mScannerView.setDrawText(getString(R.string.scan_qrcode_tips), 13, R.color.black, true, 10);
        mScannerView.setScanMode("QR_CODE");
        findViewById(R.id.btn_add_self).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The scanner is resumed before `super.onResume()` and paused before `super.onPause()`.
        mScannerView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mScannerView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScannerView.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: the first back press after a scan restarts the preview with no delay and
        // consumes the key; a second press, with the result cleared, leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mLastResult != null) {
            restartPreviewAfterDelay(0L);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 在经过一段延迟后重置相机以进行下一次扫描。
     */
    private void restartPreviewAfterDelay(long delayMS) {
        mScannerView.restartPreviewAfterDelay(delayMS);
        resetStatusView();
    }

    private void resetStatusView() {
        // Clearing the result gives the back key its normal behaviour again.
        mLastResult = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.btn_add_self:

                intent.setClass(this, DeviceAddActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScannerCompletion(Result rawResult, ParsedResult recognizedResult, Bitmap barcodeBitmap) {
        // The parent's handler runs first. The result is stored even when it is null, and only a
        // non-null result is logged.
        super.onScannerCompletion(rawResult, recognizedResult, barcodeBitmap);
        //返回的二维码信息
        mLastResult = rawResult;
        if (rawResult != null) {
            String codeResult = rawResult.getText();
            LogUtil.w("++++++++++++" + codeResult);
        }
    }
}
