/*
 * Checks the QR scan screen without a camera. A 240 by 240 bitmap of a QR code is fed to the
 * Myscanview, and each decode is counted from the log lines written under the tag "test123".
 * Pressing Back while a result is held must restart scanning, so the same frame decodes a second
 * time. The add-self button must then lead to DeviceAddActivity.
 */
package com.obririx.cloud.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.scan.Myscanview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceAddScanActivityTest {

    @Test
    public void decodesQrFramesAndOpensTheTypeGrid() throws Exception {
        Host.start();
        DeviceAddScanActivity scan = Screens.open(DeviceAddScanActivity.class);
        Myscanview scanner = scan.findViewById(R.id.scanner_view);
        Bitmap frame = qr("PK:a1LightPK01 DN:light0001");
        scanner.decodeFrame(frame);
        // One matching log line after one frame; decoded counts every such line, so the count
        // grows by one with each accepted decode.
        assertEquals(1, decoded("PK:a1LightPK01 DN:light0001"));

        // While a result is held, Back restarts the scan instead of leaving.
        scan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Each poll feeds the frame again, since only a decode adds a log line; the count reaching
        // 2 means a second result was accepted after Back.
        Screens.until("the scan restarted", () -> {
            scanner.decodeFrame(frame);
            return decoded("PK:a1LightPK01 DN:light0001") == 2;
        });

        Screens.tap(scan, R.id.btn_add_self);
        assertEquals(DeviceAddActivity.class.getName(), Screens.next(scan).getComponent().getClassName());
    }

    /** The camera's part: a frame showing the code. */
    private static Bitmap qr(String text) throws Exception {
        // Matrix and bitmap are both 240 square, so every pixel copies one matrix bit: true gives
        // black, false gives white.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                frame.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return frame;
    }

    private static int decoded(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test123")) {
            // A line counts only when its message is exactly the plus-sign prefix followed by the
            // text; any other line under the tag adds nothing.
            count += ("++++++++++++" + text).equals(item.msg) ? 1 : 0;
        }
        return count;
    }
}
