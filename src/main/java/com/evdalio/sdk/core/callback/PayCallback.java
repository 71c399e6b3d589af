/*
 * Receives the payment order that results from a pay call.
 */
package com.evdalio.sdk.core.callback;

import com.evdalio.sdk.entity.PayOrder;

public interface PayCallback {
    void onResult(PayOrder order);
}
