package com.obririx.p2p_ipc;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.activity.DeviceAddActivity;
import com.obririx.cloud.activity.MainActivity;
import com.obririx.cloud.activity.Screens;
import com.obririx.cloud.controller.DeviceController;
import com.obririx.cloud.net.Urls;
import com.obririx.p2p_ipc.task.BaseTask;
import com.obririx.p2p_ipc.udp.udpReceive;
import com.obririx.standin.CloudStandIn;
import com.obririx.standin.IpCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraSearchTest {
    private CloudStandIn cloud;
    private IpCamera camera;
    private ActivityController<DeviceAddActivity> add;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
        Camera.phone();
    }

    @After
    public void tearDown() throws Exception {
        // The add screen is destroyed first, which ends its BLE scan, then the camera and the
        // cloud are stopped; add and camera stay null in tests that never create them.
        if (add != null) {
            add.destroy();
        }
        if (camera != null) {
            camera.stop();
        }
        cloud.stop();
    }

    /** The search goes out as the 12-byte BC_GET_DEVICE; the reply's DID opens the live view. */
    @Test
    public void searchFindsTheCameraByItsDid() throws Exception {
        camera = Camera.start(Camera.DID, Camera.PASSWORD);
        add = Camera.addScreen(new Intent());
        Intent next = Camera.search(add.get());
        // Only the first search packet is checked: 12 bytes whose bytes 4 and 5 are 01 01, the
        // same command bytes that send writes for 0x0101.
        assertArrayEquals(new byte[]{0x4F, 0x54, 0x5A, 0x42, 0x01, 0x01, 0, 0, 0, 0, 0, 0}, camera.searches.get(0));
        assertEquals(IPCActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Camera.DID, next.getStringExtra("key_did"));
    }

    /** A logged-in user adds a camera from Home's empty grid: its live view opens, paused. */
    @Test
    public void addCameraFromHome() throws Exception {
        Host.login(cloud, "13800000051", "secret5");
        camera = Camera.start(Camera.DID, Camera.PASSWORD);
        final MainActivity main = Screens.open(MainActivity.class);
        // no devices yet: the grid holds only its add cell, once this user's (empty) list replaced an earlier test's
        Screens.until("the user's device list", () -> DeviceController.getInstance().getAllDevice().isEmpty());
        ((GridView) main.findViewById(R.id.allDevice_listview)).performItemClick(null, 0, 0);
        Intent toAdd = Screens.next(main);
        assertEquals(DeviceAddActivity.class.getName(), toAdd.getComponent().getClassName());
        add = Camera.addScreen(toAdd);
        Intent next = Camera.search(add.get());
        // Opened without the surface step of Camera.live and with no tap on power, so the view
        // stays in its paused state.
        IPCActivity ipc = Screens.open(IPCActivity.class, next);
        assertEquals(Camera.DID, ((TextView) ipc.findViewById(R.id.tv_did)).getText().toString());
        assertEquals(View.VISIBLE, ipc.findViewById(R.id.view_state_pause).getVisibility());
    }

    /** Only a BC_GET_DEVICE_RESP from another address reports a DID, cut at its NUL. */
    @Test
    public void onlyDeviceRepliesFromOtherAddressesReportADid() throws Exception {
        final List<String> dids = new CopyOnWriteArrayList<>();
        // The handler runs on the main looper, so its messages reach dids only when that looper is
        // idled, as below.
        new udpReceive(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == BaseTask.MSG_DID) {
                    dids.add((String) msg.obj);
                }
            }
        }).start();
        // Gives the receiver thread time to open its socket; UDP keeps no queue, so a packet sent
        // before it listens is lost.
        Thread.sleep(200);
        // The first packet carries 0x0101, the command bytes of the search itself, and the second
        // another command; neither may report a DID.
        send(0x0101, "SMCA-SEARCH");
        send(0x0202, "SMCA-SET-REPLY");
        send(0x0102, "SMCA-000777-FOUND");
        Screens.until("a DID", () -> !dids.isEmpty());
        // Waits, then drains the main looper, so a DID posted for any of the three packets is in
        // the list before the list is compared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[SMCA-000777-FOUND]", dids.toString());

        // From here on, the phone's Wi-Fi address is the setting's host, the host that send's
        // packets come from. A reply now reads as the phone's own and must add nothing.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName(Urls.serverHost()));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        send(0x0102, "SMCA-000888-SELF");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Still only the one DID from before.
        assertEquals(1, dids.size());
    }

    /** A packet as a device at the setting's host would broadcast it. */
    private static void send(int cmd, String devId) throws Exception {
        // Allocated zeroed, so every byte not written stays 0; little-endian order makes
        // 0x425A544F land as 4F 54 5A 42, the search's first four bytes.
        ByteBuffer packet = ByteBuffer.allocate(268).order(ByteOrder.LITTLE_ENDIAN);
        packet.putInt(0x425A544F).putInt(cmd).putInt(256);
        // The DID starts at offset 100, and the zero bytes after it are the NUL it is cut at; a
        // DID longer than 168 bytes would overflow the 268-byte buffer.
        packet.position(100);
        packet.put(devId.getBytes());
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            // Sent to the broadcast address that IpCamera.broadcast gives for the host, on the
            // port the receiver must listen on for these tests to pass.
            socket.send(new DatagramPacket(packet.array(), 268, IpCamera.broadcast(InetAddress.getByName(Urls.serverHost())), 33301));
        }
    }
}
