/*
 * Callback interface with one no-argument method, succeed, returning nothing.
 */
package com.evdalio.sdk.master;

public interface OnStatusAccountLiener {
    void succeed();
}
