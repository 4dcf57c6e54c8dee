package com.obririx.wifilock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obririx.cloud.Host;
import com.obririx.cloud.R;
import com.obririx.cloud.activity.MainActivity;
import com.obririx.cloud.mqtt.MqttController;
import com.obririx.cloud.utils.DialogUtil;
import com.obririx.standin.CloudStandIn;
import com.obririx.standin.MqttDevice;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-in user with the cloud stand-in, the MQTT broker of this machine (started here if none
 * listens on 127.0.0.1:1883) and the app's MQTT link started, as LoadingActivity starts it.
 */
public class Rig {
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();
    public final CloudStandIn cloud;
    public final String userId;
    private final Object probe = new Object() {
        @Subscriber(tag = "tag_BatteryPercentage")
        public void battery(Double value) {
            heard++;
        }
    };
    private int heard;

    public Rig() throws Exception {
        DialogUtil.mDialog = null;
        DialogUtil.mLoadingDialog = null;
        WifiLockController.getInstance().setIsWaitingDoorRing(false, null);
        broker();
        Host.start();
        cloud = Host.cloud();
        Host.login(cloud, "13800000008", "secret8");
        userId = cloud.accounts.byAccount("13800000008").get("id").getAsString();
        MqttController.getInstance().init();
    }

    public void stop() {
        screens.clear();
        EventBus.getDefault().unregister(probe);
        cloud.stop();
    }

    /** Binds the device to the user as admin; the binding as the app lists it. */
    public JsonObject bind(MqttDevice device, String deviceType, String nickName) {
        return cloud.devices.bind(userId, device.productKey, device.deviceName, deviceType, nickName);
    }

    /** The home screen once it lists the user's devices. */
    public MainActivity home(final int devices) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView grid = main.findViewById(R.id.allDevice_listview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == devices);
        return main;
    }

    /** The home screen once the app hears the lock live: its battery post has come over MQTT. */
    public MainActivity homeLive() {
        return homeLive(1);
    }

    /** The home screen once the app hears each lock live: the battery post each sends when subscribed. */
    public MainActivity homeLive(int locks) {
        EventBus.getDefault().register(probe);
        MainActivity main = home(locks);
        waitFor(() -> heard >= locks);
        return main;
    }

    /** Taps the device's cell on the home grid; the screen it opens. */
    public static <T extends Activity> T open(MainActivity main, int position, Class<T> screen) {
        GridView grid = main.findViewById(R.id.allDevice_listview);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return next(main, screen);
    }

    /** The screen the activity started last, built as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** Leaves the screen (back), as Android ends it. */
    public static void close(Activity screen) {
        screen.finish();
        screens.remove(screen).pause().stop().destroy();
    }

    /** Pulls the screen's list down (refresh) or, scrolled to its end, up (load more). */
    public static void pull(Activity screen, boolean down) {
        RecyclerView list = screen.findViewById(R.id.recycleView);
        list.scrollToPosition(down ? 0 : list.getAdapter().getItemCount() - 1);
        waitFor(() -> !list.isLayoutRequested());
        View layout = screen.findViewById(R.id.refresh_layout);
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        float to = y + (down ? 1 : -1) * layout.getHeight() / 3f;
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, to, 0));
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return root == null ? null : ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    /** A name no earlier run has used on the broker (its retained posts stay there). */
    public static String unique(String prefix) {
        return prefix + "-" + Long.toHexString(System.nanoTime());
    }

    /** Starts mosquitto on 127.0.0.1:1883 unless a broker listens there. */
    public static synchronized void broker() throws IOException, InterruptedException {
        if (listening()) {
            return;
        }
        File config = File.createTempFile("mosquitto", ".conf");
        Files.write(config.toPath(), "listener 1883 127.0.0.1\nallow_anonymous true\n".getBytes(StandardCharsets.UTF_8));
        final Process process = new ProcessBuilder("mosquitto", "-c", config.getPath())
                .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(50);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", 1883), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
