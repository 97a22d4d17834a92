/*
 * Keeps one static string shared across the process, starting null, with a native static method
 * returning a String.
 */
package com.bun.miitmdid.request;

import androidx.annotation.Keep;

@Keep
public class Store {
    
    @Keep
    private static String cache;

    @Keep
    public native static String a();
    
}
