// Stand-in for MobSDK (not served by Maven Central): the privacy-policy grant the app reports is
// accepted and dropped. The app always passes null as the callback.
package com.mob;

public class MobSDK {

    public static void submitPolicyGrantResult(boolean granted, Object callback) {
    }
}
