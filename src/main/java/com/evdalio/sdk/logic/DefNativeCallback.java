package com.evdalio.sdk.logic;

/**
 * Answer of a LoginModel request, called on the main thread with the server's JSON and its parsed
 * entity (on a network failure: the error text and an entity with status -1).
 */
public abstract class DefNativeCallback<T> {
    public abstract void onResult(String json, T data);
}
