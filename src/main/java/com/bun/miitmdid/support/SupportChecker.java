/*
 * Static-only helper with no fields, whose public native method returns a DeviceInfo, next to two
 * private native methods that each return a boolean.
 */
package com.bun.miitmdid.support;

import com.bun.miitmdid.supplier.DeviceInfo;

import androidx.annotation.Keep;

/**
 * 支持检查器类
 */
@Keep
public class SupportChecker {

    @Keep
    private native static boolean b();

    @Keep
    private native static boolean c();

    @Keep
    public native static DeviceInfo a();

}
