package com.evdalio.sdk.http;

/**
 * The SDK's name for an okhttp3 call: handed to {@link Callback} with the answer.
 */
public class Call {
    private final okhttp3.Call mCall;

    public Call(okhttp3.Call call) {
        this.mCall = call;
    }
}
