/*
 * A second InnerIdSupplier implementation that, unlike LegacyProvider, carries its own state: an
 * initialized flag, a SupplierListener and three identifier strings, plus the context. All
 * behavior is native, including static methods that take the provider as an explicit argument so
 * code outside the instance can operate on it. StartTask holds one of these providers for use when
 * it runs.
 */
package com.bun.miitmdid.impl;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

import androidx.annotation.Keep;

/**
 * 内部ID提供者类
 * 负责管理应用内部的标识符信息，包括OAID、VAID、AAID等
 */
@Keep
public class InnerIdProvider implements InnerIdSupplier {

    /**
     * Starts false, and no Java method here writes it, so only native code changes it.
     */
    @Keep
    private boolean initialized = false;

    /**
     * Null until a listener is stored; nothing in Java assigns it.
     */
    @Keep
    private SupplierListener listener;

    /**
     * The OAID, VAID and AAID fields all start as empty strings rather than null.
     */
    @Keep
    private String oaid = "";

    @Keep
    private String vaid = "";

    @Keep
    private String aaid = "";

    @Keep
    private Context context;

    @Keep
    public InnerIdProvider(Context context) {
        this.context = context;
    }

    @Keep
    private native void b();

    @Keep
    public native static String a(InnerIdProvider supplier, String id);

    @Keep
    public native static Context a(InnerIdProvider provider);

    @Keep
    public native static void b(InnerIdProvider provider);

    @Override
    @Keep
    public native boolean a();

    @Override
    @Keep
    public native void a(SupplierListener listener);

    @Override
    @Keep
    public native boolean isSupported();

    @Override
    @Keep
    public native String getOAID();

    @Override
    @Keep
    public native String getVAID();

    @Override
    @Keep
    public native String getAAID();

    @Override
    @Keep
    public native String getUDID();

    @Override
    @Keep
    public native void shutDown();

}
