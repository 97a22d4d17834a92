package com.bun.miitmdid.identity;

import keep.annotation.Keep;

/**
 * Implemented by IdentityProvider, which provides its method natively.
 */
@Keep
public interface IdentitySource {

    @Keep
    String a();

}
