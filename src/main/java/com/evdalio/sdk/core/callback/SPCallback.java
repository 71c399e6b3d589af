/*
 * Carries login-start, login-result and certification results to the game shell; SysDSBridgeApi
 * reports through it.
 */
package com.evdalio.sdk.core.callback;

public interface SPCallback<T> {
    void onSuccess(int code, T data);

    void onFailure(int code);

    void onStartLogin(int code, String method);

    void onShowCertificationInf(int code, String param);

    void onGetCertificationInf(int code, String param);
}
