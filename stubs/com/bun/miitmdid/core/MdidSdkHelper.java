// Stand-in for the MSA device-id SDK's (com.bun.*) MdidSdkHelper, the Android P+ entry point: the
// same lookup as MdidSdk. isLogOn only switched the SDK's own logging.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return new MdidSdk().InitSdk(context, listener);
    }
}
