// Stand-in for the MSA device-id SDK's (com.bun.*) MdidSdk: reads the device's ids and hands them
// to the listener. The ids of this stand-in device are name-based UUIDs of the device's
// ANDROID_ID: OAID per device, VAID per device and app vendor (package), AAID per device and app.
// A device without an ANDROID_ID is reported as not supported (1008611), as MSA does.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

public class MdidSdk {

    /** The result codes of InitSdk, as in MSA. */
    private static final int INIT_OK = 0;
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008611;

    public int InitSdk(Context context, IIdentifierListener listener) {
        if (context == null) {
            context = JLibrary.appContext;
        }
        String androidId = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        String packageName = context.getPackageName();
        final String oaid = nameUuid("oaid:" + androidId);
        final String vaid = nameUuid("vaid:" + packageName + ":" + androidId);
        final String aaid = nameUuid("aaid:" + packageName + ":" + androidId);
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public String getOAID() {
                    return oaid;
                }

                @Override
                public String getVAID() {
                    return vaid;
                }

                @Override
                public String getAAID() {
                    return aaid;
                }
            });
        }
        return INIT_OK;
    }

    private static String nameUuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes()).toString();
    }
}
