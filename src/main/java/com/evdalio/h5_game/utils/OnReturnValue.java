/*
 * Receives the JSON text that a page function returned to QWebView.callHandler.
 */
package com.evdalio.h5_game.utils;

/**
 * 页面处理函数的返回值
 */
public interface OnReturnValue<T> {
    void onValue(T retValue);
}
