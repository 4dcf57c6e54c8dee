/*
 * Turns Bluetooth adapter state broadcasts and ACL connect or disconnect broadcasts into calls on
 * one OnBluetoothListener. Each recognised action or state maps to one callback. The "on" state
 * and the connected event reach the listener after a delay. The others are delivered at once
 * inside onReceive. With no listener set, every broadcast is received and dropped.
 */
package com.obririx.blelock.page.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class BluetoothListenerReceiver extends BroadcastReceiver{



    /**
     * The single callback target, replaced by each setListener call; while it is null, events are
     * ignored.
     */
    private OnBluetoothListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        switch (action) {
            //蓝牙状态改变
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // The fallback 0 matches none of the four adapter STATE_ constants, so a missing
                // extra falls through the inner switch and fires no callback.
                int blueToothStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueToothStatus){
                    case BluetoothAdapter.STATE_OFF:
                        if(listener !=null) {
                            listener.onBluetoothOff();
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.e("BluetoothListener","STATE_ON");
                        if(listener !=null) {
                            // The Handler binds to the looper of the thread running onReceive. The
                            // runnable reads the listener field when it fires 2500 ms later, so it
                            // calls whichever listener is set at that moment.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onBluetoothOn();
                                }
                            },2500);

                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        if(listener !=null) {
                            listener.onBluetoothTurningOff();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        if(listener !=null) {
                            listener.onBluetoothTurningOn();
                        }
                        break;
                }
                break;
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                //设备已连接
                Log.e("BluetoothListener","ACTION_ACL_CONNECTED");
                if(listener !=null) {
                    // Deferred like the STATE_ON case, but onDeviceConnected runs after 1800 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDeviceConnected();
                        }
                    },1800);
                }
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                //设备已断开连接
                if(listener !=null) {
                    listener.onDeviceDisconnected();
                }
                break;

        }
    }

    public void setListener(OnBluetoothListener listener) {
        this.listener = listener;
    }

    /**
     * A concrete class with empty bodies rather than an interface, so a subclass overrides only
     * the events it needs and the rest do nothing.
     */
    public static class OnBluetoothListener {
        public OnBluetoothListener() {
        }

        //蓝牙状态改变
        public void onBluetoothOff(){}
        public void onBluetoothOn(){}
        public void onBluetoothTurningOff(){}
        public void onBluetoothTurningOn(){}
        //设备状态改变
        public void onDeviceConnected(){}
        public void onDeviceDisconnected(){}
    }

}
