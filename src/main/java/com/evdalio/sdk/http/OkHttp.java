/*
 * Wraps one OkHttpClient that serves form posts, raw gets and websockets through a shared
 * in-memory cookie store keyed by host. Cookies the server sets, or that saveCookies copies from a
 * web page, are replayed on later requests to the same host until they expire or cleanCookie
 * empties the store. post shows an optional loading indicator, then deliver parses the body with
 * Gson into the callback's type argument and calls onSuccess or onFailure. That answer runs on the
 * main thread or on okhttp's thread, as the caller chooses. Each getInstance call also replaces
 * the context used for the loading UI.
 */
package com.evdalio.sdk.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The SDK's one HTTP client. It keeps the server's session cookies until {@link #cleanCookie()},
 * so requests after a login run as the logged-in user.
 */
public class OkHttp {
    /**
     * Static, so the store is shared by every request. Every access goes through
     * synchronized(sCookies) because okhttp calls the cookie jar from its worker threads.
     */
    private static final Map<String, List<Cookie>> sCookies = new HashMap<>();
    private static OkHttp sInstance;
    /**
     * Main-looper handler that moves callbacks, websocket events and dialog dismissal onto the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();
    private final OkHttpClient mClient;
    /**
     * Overwritten by each getInstance and connectWebSocket call, so showLoading uses whichever
     * context was given last.
     */
    private Context mContext;

    private OkHttp() {
        mClient = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                synchronized (sCookies) {
                    // Cookies are grouped by host only; their path and domain attributes play no
                    // part in choosing a list.
                    List<Cookie> kept = sCookies.get(url.host());
                    if (kept == null) {
                        kept = new ArrayList<>();
                        sCookies.put(url.host(), kept);
                    }
                    // Replace by name: a kept cookie with the same name is removed before the new
                    // one is added. A list holding sid=1 that receives sid=2 ends with only sid=2,
                    // and when one response repeats a name, the last copy wins.
                    for (Cookie cookie : cookies) {
                        for (Iterator<Cookie> it = kept.iterator(); it.hasNext(); ) {
                            if (it.next().name().equals(cookie.name())) {
                                it.remove();
                            }
                        }
                        kept.add(cookie);
                    }
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> result = new ArrayList<>();
                synchronized (sCookies) {
                    List<Cookie> kept = sCookies.get(url.host());
                    if (kept != null) {
                        for (Cookie cookie : kept) {
                            // Expired cookies are filtered out when read but stay in the list.
                            // okhttp gives a cookie without Expires or Max-Age a far-future
                            // expiresAt, so such cookies pass this check.
                            if (cookie.expiresAt() > System.currentTimeMillis()) {
                                result.add(cookie);
                            }
                        }
                    }
                }
                return result;
            }
        }).build();
    }

    /**
     * Creates the single instance on first use; synchronized so that two threads cannot both build
     * a client.
     */
    public static synchronized OkHttp getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttp();
        }
        // The context is replaced even when the instance already exists.
        sInstance.mContext = context;
        return sInstance;
    }

    /**
     * Forgets the session: the next request goes out without cookies.
     */
    public static void cleanCookie() {
        synchronized (sCookies) {
            // Empties every host's cookies, not only those of one server.
            sCookies.clear();
        }
    }

    /**
     * Keeps the cookies ("a=1; b=2") a web page holds for url, so the SDK's requests run in the
     * page's session.
     */
    public void saveCookies(String url, String cookies) {
        // A null string is ignored. HttpUrl.get throws IllegalArgumentException when url is
        // malformed.
        if (cookies == null) {
            return;
        }
        HttpUrl httpUrl = HttpUrl.get(url);
        List<Cookie> list = new ArrayList<>();
        // Splits on a semicolon plus any following spaces, so "a=1; b=2" gives "a=1" and "b=2".
        // Each pair is parsed as a cookie for url, and pairs that fail to parse are dropped.
        for (String pair : cookies.split(";\\s*")) {
            Cookie cookie = Cookie.parse(httpUrl, pair);
            if (cookie != null) {
                list.add(cookie);
            }
        }
        // Routed through the jar so that the same per-host and replace-by-name rules apply.
        mClient.cookieJar().saveFromResponse(httpUrl, list);
    }

    /**
     * Same as the four-argument post with onUiThread false.
     */
    public <T> void post(String url, OkHttpParams params, OKHttpCallback<T> callback) {
        post(url, params, false, callback);
    }

    /**
     * Form-posts params to url. onUiThread true calls back on the main thread, false on okhttp's
     * thread (the caller moves to the main thread itself).
     */
    public <T> void post(String url, OkHttpParams params, final boolean onUiThread, final OKHttpCallback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        // Form fields follow the insertion order of OkHttpParams.
        for (Map.Entry<String, String> entry : params.params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        // Created before the call is queued, so with a non-empty loadingText this method has to be
        // called on the main thread, where dialogs and toasts can be shown.
        final ProgressDialog loading = showLoading(callback.loadingText);
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(onUiThread, loading, callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status check so that an error reply's text ends
                    // up in the exception message, for example "HTTP 500: <body>".
                    String json = response.body().string();
                    // Any non-2xx code becomes an IOException and reaches onFailure; only 2xx
                    // bodies go on to parsing.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + ": " + json);
                    }
                    deliver(onUiThread, loading, callback, json, null);
                } catch (Exception e) {
                    deliver(onUiThread, loading, callback, null, e);
                }
            }
        });
    }

    /**
     * Gets url and hands the raw answer to callback on okhttp's thread.
     */
    public void get(String url, Callback callback) {
        // No loading UI and no Gson parsing here; the caller's Callback receives okhttp's Response
        // directly.
        Request request = new Request.Builder().url(url).build();
        mClient.newCall(request).enqueue(callback);
    }

    /**
     * Opens a websocket. Events reach the listener on the main thread.
     */
    public void connectWebSocket(Context context, String url, final WsStatusListener listener) {
        // Replaces the shared context just as getInstance does.
        mContext = context;
        mClient.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, final Response response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOpen(response);
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, final String text) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(text);
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, final ByteString bytes) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(bytes);
                    }
                });
            }

            @Override
            public void onClosing(WebSocket webSocket, final int code, final String reason) {
                // Echoes the peer's close with the same code and reason so that the close
                // handshake can finish and onClosed can follow.
                webSocket.close(code, reason);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClosing(code, reason);
                    }
                });
            }

            @Override
            public void onClosed(WebSocket webSocket, final int code, final String reason) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClosed(code, reason);
                    }
                });
            }

            @Override
            public void onFailure(WebSocket webSocket, final Throwable t, final Response response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(t, response);
                    }
                });
            }
        });
    }

    /**
     * Empty text means no indicator. An Activity context gets a non-cancelable, indeterminate
     * ProgressDialog. Any other context gets only a short Toast, which needs no dismissal, so null
     * is returned.
     */
    private ProgressDialog showLoading(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (mContext instanceof Activity) {
            return ProgressDialog.show(mContext, null, text, true, false);
        }
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
        return null;
    }

    private <T> void deliver(boolean onUiThread, final ProgressDialog loading, final OKHttpCallback<T> callback, final String json, final Exception error) {
        T data = null;
        Exception failure = error;
        if (json != null) {
            // Reads T from the anonymous subclass's superclass; for example, new
            // OKHttpCallback<Response>() {} yields Response. A raw subclass has no
            // ParameterizedType here, so parsing is skipped and data stays null.
            Type type = callback.getClass().getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                // Only a concrete class or a parameterized type is passed to Gson. A type variable
                // or wildcard skips parsing, so data stays null.
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    try {
                        data = mGson.fromJson(json, arg);
                    } catch (Exception e) {
                        // A parse error turns the success into a call to onFailure carrying the
                        // Gson exception.
                        failure = e;
                    }
                }
            }
        }
        final T result = data;
        final Exception fail = failure;
        // Dismissal is always posted to the main thread, whatever thread the answer runs on. With
        // a direct callback, the dialog may therefore close only after the callback returns.
        if (loading != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    loading.dismiss();
                }
            });
        }
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (fail != null) {
                    callback.onFailure(fail);
                } else {
                    callback.onSuccess(json, result);
                }
            }
        };
        // With onUiThread false, the callback runs directly on okhttp's worker thread.
        if (onUiThread) {
            mHandler.post(answer);
        } else {
            answer.run();
        }
    }
}
