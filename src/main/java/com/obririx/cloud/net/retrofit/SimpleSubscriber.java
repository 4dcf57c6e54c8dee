/*
 * RxJava observer that unwraps a BaseResponse envelope. When isOk holds, the data goes to
 * onSuccess; otherwise the status and message are logged and sent to onFail, which posts the
 * status under TAG_ERROR_CODE. Stream errors are only logged.
 */
package com.obririx.cloud.net.retrofit;

import com.obririx.cloud.utils.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.simple.eventbus.EventBus;

public abstract class SimpleSubscriber<T> implements Observer<BaseResponse<T>> {

    /**
     * Holds the last envelope received, even a failed one, and stays null until onNext first runs.
     */
    private BaseResponse response;

    public abstract void onSuccess(T t);

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(BaseResponse<T> baseResponse) {

        this.response = baseResponse;
        if (baseResponse.isOk()) {
            onSuccess(baseResponse.getData());
        } else {
            LogUtil.w("msg:" + baseResponse.getMsg());
            onFail(baseResponse.getStatus(), baseResponse.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        //处理响应失败信息
        LogUtil.w("++++++++++++onError");
        e.printStackTrace();
    }

    @Override
    public void onComplete() {

    }

    public BaseResponse getBaseResponse() {
        return response;
    }

    public void onFail(int status, String msg) {
        EventBus.getDefault().post(status, "TAG_ERROR_CODE");
    }
}
