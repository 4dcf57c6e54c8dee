package com.alibaba.sdk.android.push;

import android.content.Context;

/**
 * Stand-in for the Aliyun mobile push service (not served by any registry here). Push is an
 * outside service that is not rebuilt: this plain stand-in lets the app run. register,
 * bindAccount and unbindAccount succeed at once with a plain response string; no message is ever
 * pushed.
 */
public class CloudPushService {
    public String getDeviceId() {
        return "local-push-device";
    }

    public void register(Context context, CommonCallback callback) {
        callback.onSuccess("register success");
    }

    public void bindAccount(String account, CommonCallback callback) {
        callback.onSuccess("bind account success: " + account);
    }

    public void unbindAccount(CommonCallback callback) {
        callback.onSuccess("unbind account success");
    }
}
