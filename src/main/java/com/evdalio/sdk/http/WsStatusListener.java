package com.evdalio.sdk.http;

import okhttp3.Response;
import okio.ByteString;

/**
 * Events of the websocket opened by {@link OkHttp#connectWebSocket}, delivered on the main thread.
 */
public abstract class WsStatusListener {
    public void onOpen(Response response) {
    }

    public void onMessage(String text) {
    }

    public void onMessage(ByteString bytes) {
    }

    public void onClosing(int code, String reason) {
    }

    public void onClosed(int code, String reason) {
    }

    public void onFailure(Throwable t, Response response) {
    }
}
