package com.evdalio.sdk.http;

/**
 * The SDK's name for an okhttp3 call: handed to {@link Callback} with the answer.
 */
public class Call {
}
