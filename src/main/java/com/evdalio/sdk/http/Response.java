package com.evdalio.sdk.http;

import okhttp3.ResponseBody;

/**
 * The SDK's name for an okhttp3 response.
 */
public class Response {
    private final okhttp3.Response mResponse;

    public Response(okhttp3.Response response) {
        this.mResponse = response;
    }

    public boolean isSuccessful() {
        return mResponse.isSuccessful();
    }

    public ResponseBody body() {
        return mResponse.body();
    }
}
