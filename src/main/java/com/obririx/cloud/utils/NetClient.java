package com.obririx.cloud.utils;

import android.os.Handler;
import android.os.Looper;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.obririx.cloud.net.Urls;
import com.obririx.cloud.net.retrofit.ExceptionHandle;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP client of the controllers that build their own full URLs. Requests run on OkHttp's threads;
 * both callback methods are delivered on the main thread. A transport failure or a non-2xx answer
 * goes through ExceptionHandle (which posts TAG_NET_WORK_FAIL, or TAG_TOKEN_EXPIRATION on HTTP 438)
 * and then to onFailure with the code ExceptionHandle gives.
 */
public class NetClient {
    private static NetClient netClient;
    private final OkHttpClient okHttpClient = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface MyCallBack {
        void onFailure(int errorCode);

        void onResponse(String response);
    }

    /**
     * Callback of the controllers that parse the response text into T themselves.
     */
    public interface EntityCallBack<T> {
        void onFailure(int errorCode);

        void onResponse(T entity);
    }

    public static NetClient getNetClient() {
        if (netClient == null) {
            netClient = new NetClient();
        }
        return netClient;
    }

    /**
     * GET with the params as query string; null values are left out.
     */
    public void asyncGet(String url, Map<String, String> params, MyCallBack callBack) {
        HttpUrl httpUrl = toHttpUrl(url);
        if (httpUrl == null) {
            fail(new IOException("bad url: " + url), callBack);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        enqueue(new Request.Builder().url(builder.build()).get().build(), callBack);
    }

    /**
     * POST of a JSON text body.
     */
    public void asyncPostBody(String url, String jsonBody, MyCallBack callBack) {
        HttpUrl httpUrl = toHttpUrl(url);
        if (httpUrl == null) {
            fail(new IOException("bad url: " + url), callBack);
            return;
        }
        RequestBody body = RequestBody.create(Urls.MediaType.JSON_TYPE, jsonBody == null ? "" : jsonBody);
        enqueue(new Request.Builder().url(httpUrl).post(body).build(), callBack);
    }

    /**
     * GET of a complete URL.
     */
    public void callNet(String url, MyCallBack callBack) {
        asyncGet(url, null, callBack);
    }

    private HttpUrl toHttpUrl(String url) {
        return Urls.redirect(url == null ? null : HttpUrl.parse(url));
    }

    private void enqueue(Request request, final MyCallBack callBack) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e, callBack);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(new HttpException(retrofit2.Response.error(response.body(), response)), callBack);
                        return;
                    }
                    final String result = response.body() == null ? "" : response.body().string();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onResponse(result);
                            }
                        }
                    });
                } catch (IOException e) {
                    fail(e, callBack);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void fail(final Throwable e, final MyCallBack callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ExceptionHandle.ResponeThrowable ex = ExceptionHandle.handleException(e);
                LogUtil.w("NetClient failure " + ex.code + ": " + e);
                if (callBack != null) {
                    callBack.onFailure(ex.code);
                }
            }
        });
    }
}
