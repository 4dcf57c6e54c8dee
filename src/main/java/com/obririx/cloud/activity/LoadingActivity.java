/*
 * Splash screen. It initializes the MQTT controller and asks the server, through the Retrofit API,
 * whether the stored user id is still logged in. After a fixed 2-second delay it opens the main
 * screen on success or the login screen otherwise, then finishes. Only on success does it first
 * bind the cloud push account.
 */
package com.obririx.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obririx.cloud.R;
import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.controller.LoginController;
import com.obririx.cloud.controller.UserController;
import com.obririx.cloud.mqtt.MqttController;
import com.obririx.cloud.net.retrofit.RetrofitClient;
import com.obririx.cloud.net.retrofit.RetrofitFactory;
import com.obririx.cloud.net.retrofit.SimpleSubscriber;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_layout);
        MqttController.getInstance().init();
        // The login check uses the id of the user that UserController currently holds.
        String id = UserController.getInstance().getmUserInfo().getId();
        RetrofitFactory
                .getApiService(this)
                .smcIsLoginById(id)
                .compose(RetrofitClient.schedulersTransformer())
                .compose(RetrofitClient.transformer())
                .subscribe(new SimpleSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        LoginController.getInstance().bindCloudPushAccount();
                        goNext(true);
                    }

                    @Override
                    public void onFail(int code, String message) {
                        goNext(false);
                    }

                    @Override
                    public void onError(Throwable t) {
                        goNext(false);
                    }
                });
    }

    /**
     * Waits 2000 ms on a Timer thread, then starts the next activity and finishes with a fade
     * transition. Cancelling the timer after its single run lets the Timer thread end.
     */
    private void goNext(final boolean isLogin) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isLogin){
                    // isInitWeather is cleared only on the logged-in path, just before the main
                    // screen opens.
                    UserController.getInstance().isInitWeather = false;
                    startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(LoadingActivity.this, LoginActivity.class));
                }
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                timer.cancel();
            }
        }, 2000);
    }
}
