/*
 * Holds string parameters in a private map that starts empty, with a native method returning a map
 * and a native boolean method taking a flag, two source strings, a key and a value.
 */
package com.bun.miitmdid.request;

import java.util.HashMap;
import java.util.Map;

import androidx.annotation.Keep;

@Keep
public class Config {

    /**
     * A HashMap, so each key appears once and putting a repeated key replaces its value.
     */
    @Keep
    private Map<String, String> params = new HashMap<>();

    @Keep
    public Config() {
    }

    @Keep
    private native Map<String, String> a();

    @Keep
    public native boolean a(boolean enabled, String sourceFile, String sourceImage, String key, String value);

}
