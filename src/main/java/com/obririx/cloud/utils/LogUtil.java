/*
 * Writes debug output behind one static flag: w sends warnings to the Android log under a fixed
 * tag, and sysout prints to standard output without a newline. Both do nothing while the flag is
 * false.
 */
package com.obririx.cloud.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "test123";
    /**
     * Starts true and nothing here changes it, so both methods emit output.
     */
    private static boolean isDeBug = true;

    public static void w(String msg) {
        if(isDeBug)
            Log.w(TAG, msg);
    }

    public static void sysout(String msg) {
        if(isDeBug)
            System.out.print(msg);
    }
}
