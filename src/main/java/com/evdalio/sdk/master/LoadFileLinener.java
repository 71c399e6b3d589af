/*
 * Callback interface with a single method, call, taking an int type.
 */
package com.evdalio.sdk.master;

public interface LoadFileLinener {
    void call(int type);
}
