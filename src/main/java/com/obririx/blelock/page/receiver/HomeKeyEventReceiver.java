package com.obririx.blelock.page.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obririx.blelock.util.BLEUtil;

/**
 * Registered by MyApplication for ACTION_CLOSE_SYSTEM_DIALOGS. When the Home key sends the user
 * away from the app (reason "homekey"), the BLE lock connection is dropped, so no lock session is
 * left open in the background.
 */
public class HomeKeyEventReceiver extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
            BLEUtil.disConnect();
        }
    }
}
