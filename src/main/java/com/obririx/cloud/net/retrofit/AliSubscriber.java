/*
 * RxJava observer that passes each emitted item straight to the abstract onSuccess. Stream errors
 * are only logged and printed. onFail posts the status under the TAG_ERROR_CODE event tag.
 */
package com.obririx.cloud.net.retrofit;

import com.obririx.cloud.utils.LogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.simple.eventbus.EventBus;

public abstract class AliSubscriber<T> implements Observer<T> {

    public abstract void onSuccess(T t);

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T baseResponse) {
        onSuccess(baseResponse);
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

    public void onFail(int status, String msg) {
        // Subscribers to TAG_ERROR_CODE receive only the status code; the message is not posted.
        EventBus.getDefault().post(status, "TAG_ERROR_CODE");
    }
}
