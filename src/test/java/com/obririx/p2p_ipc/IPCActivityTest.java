package com.obririx.p2p_ipc;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.activity.DeviceAddActivity;
import com.obririx.cloud.activity.Screens;
import com.obririx.p2p_ipc.task.GetStreamTask;
import com.obririx.standin.CloudStandIn;
import com.obririx.standin.IpCamera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IPCActivityTest {
    private CloudStandIn cloud;
    private IpCamera camera;
    private ActivityController<IPCActivity> live;
    private ActivityController<DeviceAddActivity> add;

    @Before
    public void setUp() throws Exception {
        Host.start();
        cloud = Host.cloud();
        Camera.phone();
    }

    @After
    public void tearDown() throws Exception {
        // Both screens are destroyed before the camera stops, so neither still talks to it; the
        // add screen's destroy also ends its BLE scan.
        if (add != null) {
            add.destroy();
        }
        if (live != null) {
            live.destroy();
        }
        if (camera != null) {
            camera.stop();
        }
        cloud.stop();
    }

    /** The found camera's live view logs in, streams frames to the decoder, and stops. */
    @Test
    public void liveViewLogsInStreamsToTheDecoderAndStops() throws Exception {
        camera = Camera.start(Camera.DID, Camera.PASSWORD);
        add = Camera.addScreen(new Intent());
        Intent intent = Camera.search(add.get());
        live = Camera.live(intent);
        final IPCActivity ipc = live.get();
        assertEquals(Camera.DID, ((TextView) ipc.findViewById(R.id.tv_did)).getText().toString());

        // The first power tap starts the session; the control panel is visible at once, before any
        // frame arrives.
        Screens.tap(ipc, R.id.btn_power);
        assertEquals(View.VISIBLE, ipc.findViewById(R.id.view_control).getVisibility());
        Screens.until("three frames decoded", () -> Camera.decoded.size() >= 3);
        assertEquals(Camera.USER, camera.loginUser);
        assertEquals(Camera.PASSWORD, camera.loginPassword);
        assertEquals(28800, camera.zoneOffset);
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(IpCamera.videoPayload(i), Camera.decoded.get(i));
        }
        int[] buttons = {R.id.btn_top, R.id.btn_bottom, R.id.btn_left, R.id.btn_right, R.id.btn_call, R.id.btn_clip,
                R.id.btn_cloud_storage, R.id.btn_definition, R.id.btn_fullscreen, R.id.btn_looking_back, R.id.btn_vol, R.id.btn_screenshot};
        String[] toasts = {"up", "down", "left", "right", "call", "clip",
                "cloud storage", "definition", "fullscreen", "look back", "vol", "screensho"};
        // Each tap is checked against the toast at the same index, so the two arrays must keep the
        // same length of 12 and the same order.
        for (int i = 0; i < buttons.length; i++) {
            Screens.tap(ipc, buttons[i]);
            Screens.toast(toasts[i]);
        }

        Screens.tap(ipc, R.id.btn_power);
        paused(ipc);
        // Compared with the refused login's list of 0 and 11, the 4 and 9 here are the commands a
        // logged-in session adds.
        assertEquals(Arrays.asList(0, 4, 9, 11), camera.commands);
        Screens.until("the session closed", () -> camera.sessions.get() == 0);
    }

    /** Audio frames (20-byte header) go to the audio queue; the video frames after them stay whole. */
    @Test
    public void audioFramesKeepTheVideoInStep() throws Exception {
        camera = Camera.start(Camera.DID, Camera.PASSWORD);
        // Set before play, so the stream carries audio frames from the start.
        camera.withAudio = true;
        IPCActivity ipc = play();
        Screens.until("three frames decoded", () -> Camera.decoded.size() >= 3);
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(IpCamera.videoPayload(i), Camera.decoded.get(i));
        }
        // The head of the static audio queue must equal eight zero bytes; peek leaves it queued.
        assertArrayEquals(new byte[8], GetStreamTask.mAudioCache.peek());
        Screens.tap(ipc, R.id.btn_power);
        paused(ipc);
    }

    /** A refused login ends the session before the stream opens. */
    @Test
    public void wrongPasswordNeverOpensTheStream() throws Exception {
        camera = Camera.start(Camera.DID, "another-password");
        paused(play());
        assertEquals(Arrays.asList(0, 11), camera.commands);
        Screens.until("the session closed", () -> camera.sessions.get() == 0);
        // Camera.live clears decoded, so only this test's decoder input counts here.
        assertTrue(Camera.decoded.isEmpty());
    }

    /** A DID that is not online is tried once (only a time-out is retried), then the view pauses. */
    @Test
    public void unknownDidIsTriedOnce() throws Exception {
        camera = Camera.start("SMCA-000999-OTHER", Camera.PASSWORD);
        paused(play());
        // One handshake only: the failure is not a time-out, so no retry follows, and with no
        // session no command was sent.
        assertEquals(1, camera.handshakes.get());
        assertTrue(camera.commands.isEmpty());
    }

    /** The camera dropping the session mid-stream returns the view to paused. */
    @Test
    public void droppedSessionReturnsToPaused() throws Exception {
        camera = Camera.start(Camera.DID, Camera.PASSWORD);
        IPCActivity ipc = play();
        Screens.until("a frame decoded", () -> !Camera.decoded.isEmpty());
        // The drop comes after the first decoded frame, so the stream was running when the session
        // went away.
        camera.dropSessions();
        paused(ipc);
    }

    /** The view's texture going (the screen left) stops the decoding into it; a new texture decodes again. */
    @Test
    public void decodingStopsWithTheTextureAndResumesOnANewOne() throws Exception {
        camera = Camera.start(Camera.DID, Camera.PASSWORD);
        IPCActivity ipc = play();
        Screens.until("a frame decoded", () -> !Camera.decoded.isEmpty());
        TextureView view = ipc.findViewById(R.id.textureView);
        // Simulates Android destroying the view's texture, as when the screen is left.
        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(new SurfaceTexture(0));
        // Cleared after the destroy, so frames decoded before it don't count; any input in the
        // next 300 ms would mean decoding went on without a surface.
        Camera.decoded.clear();
        Thread.sleep(300);
        assertTrue(Camera.decoded.isEmpty());

        // A fresh texture, as Android hands over when the view is drawn again.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        Screens.until("a frame decoded on the new texture", () -> !Camera.decoded.isEmpty());
        Screens.tap(ipc, R.id.btn_power);
        paused(ipc);
    }

    private IPCActivity play() {
        // Kept in the field so tearDown destroys the view even when an assertion fails.
        live = Camera.live(Camera.liveIntent());
        Screens.tap(live.get(), R.id.btn_power);
        return live.get();
    }

    private static void paused(final IPCActivity ipc) {
        Screens.until("the paused state", () -> ipc.findViewById(R.id.view_state_pause).getVisibility() == View.VISIBLE);
    }
}
