package com.alibaba.sdk.android.push;

/**
 * Stand-in for the Aliyun mobile push SDK's result callback (not served by any registry here; a
 * push service is an outside service, see CloudPushService).
 */
public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
