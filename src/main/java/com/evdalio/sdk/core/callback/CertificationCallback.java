/*
 * Receives the real-name dialog's outcome as a code and a message.
 */
package com.evdalio.sdk.core.callback;

public interface CertificationCallback {
    void onResult(int code, String msg);
}
