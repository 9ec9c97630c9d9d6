// Stand-in for the MSA device-id SDK's (com.bun.*) result listener: the SDK calls OnSupport once
// with whether the device supports the ids and, if so, the supplier that holds them.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
