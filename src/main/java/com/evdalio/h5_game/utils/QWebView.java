/*
 * Calls named page functions from Java and holds those calls until the page says it is ready. The
 * constructor exposes a PageReady object to the page. callHandler builds a window[method].apply
 * script and either runs it at once or queues it. The page's dsinit posts to the UI thread, sets
 * the ready flag and drains the queue in order. Loading any non-javascript: URL clears the flag
 * again.
 */
package com.evdalio.h5_game.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 与页面互相调用的WebView: Java对象注入页面, 调用页面上的处理函数.
 * 页面的处理函数就绪后调用 _dsb.dsinit(); 在此之前的callHandler按顺序等待, 就绪时执行.
 * 加载新地址(javascript:除外)后重新等待新页面就绪.
 */
public class QWebView extends WebView {
    /** namespace为空时Java对象在页面上的名字 */
    private static final String DEFAULT_NAMESPACE = "_dsbridge";
    /** 页面调用dsinit()的对象在页面上的名字 */
    private static final String READY_NAMESPACE = "_dsb";
    /**
     * Calls made before the current page called dsinit. The runnable posted by dsinit drains this
     * list on the UI thread.
     */
    private final List<Runnable> mWaitingCalls = new ArrayList<>();
    private boolean mPageReady = false;

    public QWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptObject(new PageReady(), READY_NAMESPACE);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptObject(Object object, String namespace) {
        // A null namespace becomes the default name, so a page reaches an object registered
        // without a name under that name.
        addJavascriptInterface(object, namespace == null ? DEFAULT_NAMESPACE : namespace);
    }

    @Override
    public void loadUrl(String url) {
        // A javascript: URL runs inside the current page, so readiness is kept. Any other URL
        // loads a new page, which must call dsinit again.
        if (!url.startsWith("javascript:")) {
            mPageReady = false;
        }
        super.loadUrl(url);
    }

    /**
     * 调用页面的window[method], 参数按顺序传入, 返回值(JSON文本)交给handler
     */
    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        Gson gson = new Gson();
        // Gson quotes the method name and turns args into a JSON array. Example: method "onPay"
        // with args {1,"a"} gives window["onPay"].apply(window,[1,"a"]).
        final String script = "window[" + gson.toJson(method) + "].apply(window," + gson.toJson(args) + ")";
        Runnable call = new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, new ValueCallback<String>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onReceiveValue(String value) {
                        // evaluateJavascript always delivers a String of JSON text, so T should be
                        // String or Object for the unchecked cast to hold when the handler uses
                        // the value.
                        handler.onValue((T) value);
                    }
                });
            }
        };
        if (mPageReady) {
            call.run();
        } else {
            mWaitingCalls.add(call);
        }
    }

    /**
     * 页面上的 _dsb: 页面就绪时调用dsinit(), 等待中的调用在主线程上按顺序执行
     */
    public class PageReady {
        @JavascriptInterface
        public void dsinit() {
            // Page calls arrive on a WebView bridge thread. Posting moves the flag change and the
            // queued evaluateJavascript calls onto the UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    mPageReady = true;
                    for (Runnable call : mWaitingCalls) {
                        call.run();
                    }
                    // The list is cleared after the loop, so each queued call runs once. A later
                    // dsinit finds the list empty.
                    mWaitingCalls.clear();
                }
            });
        }
    }
}
