// Stand-in for the MSA device-id SDK's (com.bun.*) JLibrary, which loads the SDK's native library
// on Android Q+. The stand-in has no native part; it keeps the application context for the
// id lookups of MdidSdk / MdidSdkHelper.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    static Context appContext;

    public static void InitEntry(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }
}
