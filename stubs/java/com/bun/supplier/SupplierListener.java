// Stand-in for the MSA OAID SDK (not served by Maven Central): the listener type an InnerIdSupplier
// is given. Nothing calls it.
package com.bun.supplier;

public interface SupplierListener {
}
