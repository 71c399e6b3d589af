// Stand-in for the MSA OAID SDK, which no registry serves: no device identifier service here, so
// the listener is told at once that OAID is not supported.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return 0;
    }
}
