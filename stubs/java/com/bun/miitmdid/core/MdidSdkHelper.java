// Stand-in for the MSA OAID SDK (not served by Maven Central): no device identifier provider is
// present, so every request reports "not supported" with no supplier.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {

    // MSA's code for a device whose identifiers are not supported.
    private static final int DEVICE_NOT_SUPPORTED = 1008612;

    public static int InitSdk(Context context, boolean log, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return DEVICE_NOT_SUPPORTED;
    }
}
