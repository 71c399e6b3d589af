package com.evdalio.h5_game.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;

/**
 * 与页面互相调用的WebView: Java对象注入页面, 调用页面上的处理函数
 */
public class QWebView extends WebView {
    /** namespace为空时Java对象在页面上的名字 */
    private static final String DEFAULT_NAMESPACE = "_dsbridge";

    public QWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace == null ? DEFAULT_NAMESPACE : namespace);
    }

    /**
     * 调用页面的window[method], 参数按顺序传入, 返回值(JSON文本)交给handler
     */
    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        Gson gson = new Gson();
        String script = "window[" + gson.toJson(method) + "].apply(window," + gson.toJson(args) + ")";
        evaluateJavascript(script, new ValueCallback<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onReceiveValue(String value) {
                handler.onValue((T) value);
            }
        });
    }
}
