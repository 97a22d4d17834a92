/*
 * Empty model with only a no-argument constructor, filling the device slot of
 * IdentityProvider.Components.
 */
package com.bun.miitmdid.identity.model;

import androidx.annotation.Keep;

@Keep
public class Device {

    @Keep
    public Device() {
    }

}
