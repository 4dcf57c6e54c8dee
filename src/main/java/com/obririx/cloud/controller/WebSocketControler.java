/*
 * Provides a lazily created shared instance that holds one Gson and the parts of a socket address:
 * host, port, path and topic prefix.
 */
package com.obririx.cloud.controller;

import com.google.gson.Gson;

public class WebSocketControler {

    private static WebSocketControler instance;

    public static WebSocketControler getInstance() {
        if (instance == null) {
            instance = new WebSocketControler();
        }
        return instance;
    }

    private Gson mGson;

    private final String TAG = "WebSocketControler";

    private String uri = "ws://api.example";
    private String port = "8080";
    /**
     * Path appended to the host and port; topic names are prefixed with topic_prefix.
     */
    private String action = "/ws/any-socket/websocket";
    private String topic_prefix = "/topic/";

    public WebSocketControler() {
        mGson = new Gson();
    }

    public void connectStomp() {
    }


    public void disconnectStomp() {
    }

    private void resetSubscriptions() {
    }

    public void subscribe(String topic) {
    }

}
