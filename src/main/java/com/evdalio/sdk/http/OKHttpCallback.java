package com.evdalio.sdk.http;

/**
 * Answer of {@link OkHttp#post}. The JSON answer is parsed with Gson into T, the type argument of
 * the subclass; a raw subclass gets the JSON only, with null data. A non-empty loading text is
 * shown while the request runs.
 */
public abstract class OKHttpCallback<T> {
    final String loadingText;

    public OKHttpCallback() {
        this("");
    }

    public OKHttpCallback(String loadingText) {
        this.loadingText = loadingText;
    }

    public abstract void onSuccess(String json, T data);

    public abstract void onFailure(Exception e);
}
