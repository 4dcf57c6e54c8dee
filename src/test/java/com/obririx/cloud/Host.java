package com.obririx.cloud;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.obririx.cloud.net.Urls;
import com.obririx.standin.CloudStandIn;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric: what Android itself does for the app on a device, such as
 * binding the services the app asks for.
 */
public final class Host {

    private Host() {
    }

    /** Binds Paho's MqttService for the app, as Android would. */
    public static void start() {
        Application app = RuntimeEnvironment.getApplication();
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MqttService.class), service.onBind(new Intent()));
    }

    /** Starts the cloud stand-in on a free port and points the app at it (the smc.server setting). */
    public static CloudStandIn cloud() throws IOException {
        CloudStandIn standIn = CloudStandIn.start(0);
        System.setProperty(Urls.SERVER_SETTING, standIn.url());
        return standIn;
    }
}
