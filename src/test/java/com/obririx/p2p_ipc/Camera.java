package com.obririx.p2p_ipc;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.widget.GridView;

import com.obririx.cloud.R;
import com.obririx.cloud.activity.DeviceAddActivity;
import com.obririx.cloud.activity.Screens;
import com.obririx.cloud.model.DeviceType;
import com.obririx.cloud.net.Urls;
import com.obririx.standin.IpCamera;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/** The camera and the phone's part for the camera screens. */
final class Camera {
    static final String DID = "SMCA-000123-ABCDE";
    /** The user and password that GetStreamTask holds. */
    static final String USER = "testuser";
    static final String PASSWORD = "PASSWORD_PLACEHOLDER";

    /** What the phone's H.264 decoder was given, input by input. */
    static final List<byte[]> decoded = new CopyOnWriteArrayList<>();

    private Camera() {
    }

    /** A camera at the host of the smc.server setting. */
    static IpCamera start(String did, String password) throws IOException {
        return new IpCamera(Urls.serverHost(), did, USER, password).start();
    }

    /** Bluetooth on and location granted, so the add screen goes straight to its grid. */
    static void phone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The add-device screen, opened with that intent; destroy it after, which ends its BLE scan. */
    static ActivityController<DeviceAddActivity> addScreen(Intent intent) {
        return Robolectric.buildActivity(DeviceAddActivity.class, intent).setup();
    }

    /** Taps the "P2P-IPC" type and returns the screen the search opens. */
    static Intent search(DeviceAddActivity add) {
        GridView grid = add.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("P2P-IPC".equals(((DeviceType) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(null, i, 0);
            }
        }
        return Screens.next(add);
    }

    /**
     * Opens the live view with that intent, with a decoder that records its input, and hands it
     * its surface as Android does once the view is drawn.
     */
    static ActivityController<IPCActivity> live(Intent intent) {
        decoded.clear();
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
            byte[] input = new byte[in.remaining()];
            in.get(input);
            decoded.add(input);
        }));
        ActivityController<IPCActivity> controller = Robolectric.buildActivity(IPCActivity.class, intent).setup();
        TextureView view = controller.get().findViewById(R.id.textureView);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        return controller;
    }

    static Intent liveIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), IPCActivity.class).putExtra(IPCActivity.KEY_DID, DID);
    }
}
