/*
 * Holds a Components bundle of session, payload and device models alongside native static methods
 * taking either a Context or a provider with a JSONObject body. The private constructor leaves the
 * public static native taking a Context, which returns an IdentityProvider, as the visible way to
 * get one from outside. The three private helpers each return a boolean, and the IdentitySource
 * method returning a String is also native.
 */
package com.bun.miitmdid.identity;

import android.content.Context;

import com.bun.miitmdid.identity.model.Device;
import com.bun.miitmdid.identity.model.Payload;
import com.bun.miitmdid.identity.model.Session;

import androidx.annotation.Keep;

import org.json.JSONObject;

/**
 * 标识符提供类
 */
@Keep
public class IdentityProvider implements IdentitySource {

    /**
     * Created together with the provider, so components is never null after construction, though
     * its three fields start as null until assigned.
     */
    @Keep
    public Components components = new Components();

    @Keep
    private IdentityProvider() {
    }

    @Keep
    public native static IdentityProvider a(Context context);

    @Keep
    private native static boolean a(IdentityProvider provider, JSONObject body);

    @Keep
    private native static boolean b(IdentityProvider provider, JSONObject body);

    @Keep
    private native static boolean c(IdentityProvider provider, JSONObject body);

    @Override
    @Keep
    public native String a();

    /**
     * A non-static inner class, so each Components is bound to an enclosing IdentityProvider
     * instance, and its fields are public for outside assignment.
     */
    @Keep
    public class Components {

        @Keep
        public Session session;

        @Keep
        public Payload payload;

        @Keep
        public Device device;

        @Keep
        public Components() {
        }

    }

}
