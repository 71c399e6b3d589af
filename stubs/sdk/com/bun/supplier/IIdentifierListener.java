// Stand-in for the MSA OAID SDK's listener type (not served by any registry).
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
