package com.evdalio.sdk.http;

import java.io.IOException;

/**
 * Answer of {@link OkHttp#get}, called on okhttp's thread, not the main thread.
 */
public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
