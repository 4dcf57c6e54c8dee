/*
 * Callback contract: onSuccess receives the typed result, and onFail receives an error code and
 * message.
 */
package com.obririx.cloud.net;

public interface NetCallBack<T> {
    void onSuccess(T data);

    void onFail(int errorCode, String errorMsg);
}
