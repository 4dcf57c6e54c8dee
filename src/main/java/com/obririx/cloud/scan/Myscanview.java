package com.obririx.cloud.scan;

import android.content.Context;
import android.util.AttributeSet;

import com.mylhyl.zxing.scanner.ScannerView;

/**
 * The app's QR scanner view (id scanner_view in activity_device_add_scan). Scan frame, laser, hint
 * text, beep and decoding come from ScannerView; DeviceAddScanActivity sets them up.
 */
public class Myscanview extends ScannerView {

    public Myscanview(Context context) {
        super(context);
    }

    public Myscanview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
