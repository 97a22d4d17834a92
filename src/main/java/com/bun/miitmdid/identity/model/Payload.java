/*
 * Model carrying one public string field that stays null until assigned, used as the payload in
 * IdentityProvider.Components.
 */
package com.bun.miitmdid.identity.model;

import androidx.annotation.Keep;

@Keep
public class Payload {

    @Keep
    public String data;

    @Keep
    public Payload() {
    }

}
