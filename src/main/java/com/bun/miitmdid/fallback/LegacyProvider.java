/*
 * Implements the InnerIdSupplier contract for one Android Context, with every operation native;
 * the Java side only records the context given at construction, and each member is kept so the
 * shrinker leaves it in place under its declared name.
 */
package com.bun.miitmdid.fallback;

import android.content.Context;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

import androidx.annotation.Keep;

@Keep
public class LegacyProvider implements InnerIdSupplier {
    @Keep
    private Context context;

    @Keep
    public LegacyProvider(Context context) {
        // No Java method in this class reads the context again after this assignment.
        this.context = context;
    }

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
