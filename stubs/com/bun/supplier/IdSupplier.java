// Stand-in for the MSA device-id SDK's (com.bun.*) id holder: OAID, VAID and AAID of the device.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
