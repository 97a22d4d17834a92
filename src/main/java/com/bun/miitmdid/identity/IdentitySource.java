/*
 * Single-method contract returning a String, implemented by IdentityProvider.
 */
package com.bun.miitmdid.identity;

import androidx.annotation.Keep;

@Keep
public interface IdentitySource {

    @Keep
    String a();

}
