// Stand-in for the MSA OAID SDK (not served by Maven Central): the device identifiers a supplier
// holds.
package com.bun.supplier;

public interface IdSupplier {

    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();

    String getUDID();

    void shutDown();
}
