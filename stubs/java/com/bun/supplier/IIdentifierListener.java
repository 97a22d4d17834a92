// Stand-in for the MSA OAID SDK (not served by Maven Central): told whether device identifiers
// are supported, with the supplier that holds them (null when there is none).
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
