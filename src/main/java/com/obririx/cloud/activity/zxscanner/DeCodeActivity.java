package com.obririx.cloud.activity.zxscanner;

import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;

/**
 * Base of the scan screens: receives what the scanner view decoded. Subclasses handle the result
 * after calling super.
 */
public class DeCodeActivity extends AppCompatActivity implements OnScannerCompletionListener {

    @Override
    public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
    }
}
