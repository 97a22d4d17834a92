// Stand-in for the MSA OAID SDK (not served by Maven Central): the supplier contract that the
// in-tree InnerIdProvider and LegacyProvider implement. The SDK ships these two members under
// their obfuscated names a().
package com.bun.supplier;

public interface InnerIdSupplier extends IdSupplier {

    boolean a();

    void a(SupplierListener listener);
}
