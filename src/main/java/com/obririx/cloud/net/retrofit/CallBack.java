/*
 * File transfer listener where only onError and onSucess must be implemented; the start, progress
 * and completion hooks do nothing by default.
 */
package com.obririx.cloud.net.retrofit;

public abstract class CallBack {
    public void onStart() {
    }

    public abstract void onError(Throwable throwable);

    public void onCompleted() {
    }

    public abstract void onSucess(String path, String name, long fileSize);

    public void onProgress(long value) {
    }
}
