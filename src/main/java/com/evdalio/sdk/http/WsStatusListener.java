package com.evdalio.sdk.http;

import com.evdalio.sdk.okio.ByteString;

/**
 * Events of the websocket opened by {@link OkHttp#wbsSconnect}, delivered on the main thread.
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
