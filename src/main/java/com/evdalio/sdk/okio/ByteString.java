package com.evdalio.sdk.okio;

/**
 * The SDK's name for okio's ByteString: a binary websocket message.
 */
public class ByteString {
    private final okio.ByteString mBytes;

    public ByteString(okio.ByteString bytes) {
        this.mBytes = bytes;
    }
}
