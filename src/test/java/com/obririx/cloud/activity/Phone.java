/*
 * Puts the Robolectric phone into the state the device-add screens need. Bluetooth LE is present
 * and on, location permissions are granted with GPS on, and Wi-Fi is connected to a given SSID.
 * Each call sets all of these on the current application.
 */
package com.obririx.cloud.activity;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

/** The phone's part when adding devices: its radios and location. */
final class Phone {

    /**
     * Private, so the class is used only through its static method.
     */
    private Phone() {
    }

    /** Bluetooth LE on, location granted and on, Wi-Fi joined to ssid. */
    static void radiosOn(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The shadow WifiInfo is set as the WifiManager's connection info, so the SSID read from
        // it is the given ssid; provision's "HomeNet" check depends on this.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }
}
