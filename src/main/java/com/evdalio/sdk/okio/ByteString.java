package com.evdalio.sdk.okio;

/**
 * The SDK's name for okio's ByteString: a binary websocket message.
 */
public class ByteString {
}
