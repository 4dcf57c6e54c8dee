/*
 * Turns any throwable from a request into a ResponeThrowable with a numeric code and a user-facing
 * Chinese message. handleException tests the types in order and the first match wins, so a subtype
 * must be tested before its supertype. Some branches also post EventBus events tagged
 * TAG_TOKEN_EXPIRATION or TAG_NET_WORK_FAIL.
 */
package com.obririx.cloud.net.retrofit;

import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.simple.eventbus.EventBus;

public class ExceptionHandle {
    public static ResponeThrowable handleException(Throwable e) {
        ResponeThrowable ex;
        // Every HttpException gets code HTTP_ERROR (1003) whatever its status; the status only
        // decides which event is posted.
        if (e instanceof HttpException) {             //HTTP错误
            HttpException httpException = (HttpException) e;
            ex = new ResponeThrowable(e, ERROR.HTTP_ERROR);
            // Status 438 (TOKEN_FAILURE) is read as token expiry: only that event fires, and
            // ex.message stays null.
            if (httpException.code() == TOKEN_FAILURE) {
                EventBus.getDefault().post("", "TAG_TOKEN_EXPIRATION");
            } else {
                ex.message = "网络错误";
                EventBus.getDefault().post("", "TAG_NET_WORK_FAIL");
            }
            return ex;
        } else if (e instanceof ServerException) {    //服务器返回的错误
            ServerException resultException = (ServerException) e;
            ex = new ResponeThrowable(resultException, resultException.code);
            ex.message = resultException.message;
            return ex;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            ex = new ResponeThrowable(e, ERROR.PARSE_ERROR);
            ex.message = "解析错误";            //均视为解析错误
            return ex;
        } else if (e instanceof ConnectException) {
            ex = new ResponeThrowable(e, ERROR.NETWORD_ERROR);
            ex.message = "连接失败";  //均视为网络错误
            return ex;
        } else if (e instanceof SSLHandshakeException) {
            ex = new ResponeThrowable(e, ERROR.SSL_ERROR);
            ex.message = "证书验证失败"; //SSL加密证书验证失败
            return ex;
        } else if (e instanceof ConnectTimeoutException) {
            ex = new ResponeThrowable(e, ERROR.TIMEOUT_ERROR);
            ex.message = "连接超时"; //连接超时
            return ex;
        } else if (e instanceof SocketTimeoutException) {
            ex = new ResponeThrowable(e, ERROR.TIMEOUT_ERROR);
            ex.message = "连接超时"; //连接超时
            return ex;
        } else if (e instanceof RuntimeException) {
            ex = new ResponeThrowable(e, ERROR.UNKNOWN);
            ex.message = "运行错误"; //RuntimeException运行错误
            return ex;
        } else {
            ex = new ResponeThrowable(e, ERROR.UNKNOWN);
            ex.message = "未知错误"; //未知错误
            EventBus.getDefault().post("", "TAG_NET_WORK_FAIL");
            return ex;
        }
    }

    /**
     * 约定异常
     */
    class ERROR {
        /**
         * 未知错误
         */
        public static final int UNKNOWN = 1000;
        /**
         * 解析错误
         */
        public static final int PARSE_ERROR = 1001;
        /**
         * 网络错误
         */
        public static final int NETWORD_ERROR = 1002;
        /**
         * 协议出错
         */
        public static final int HTTP_ERROR = 1003;

        /**
         * 证书出错
         */
        public static final int SSL_ERROR = 1005;

        /**
         * 连接超时
         */
        public static final int TIMEOUT_ERROR = 1006;
    }

    /**
     * This is a non-static inner class, so an instance needs an enclosing ExceptionHandle.
     * handleException reads its public code and message directly.
     */
    public class ServerException extends RuntimeException {
        public int code;
        public String message;
    }

    /**
     * The public message field is separate from getMessage(), which returns the cause's toString()
     * because the constructor calls super(throwable).
     */
    public static class ResponeThrowable extends Exception {


        public int code;
        public String message;

        public ResponeThrowable(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }
    }

    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;
    private static final int TOKEN_FAILURE = 438;
}
