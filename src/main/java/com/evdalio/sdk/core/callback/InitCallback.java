/*
 * Receives the SDK's init outcome from onCreate as a code and a message.
 */
package com.evdalio.sdk.core.callback;

public interface InitCallback {
    void onResult(int code, String msg);
}
