package sdk.game.base.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import app.support.PrefsUtils;
import sdk.core.SdkManager;

/**
 * Ids of this device. The uuid is made once and kept in the SDK's prefs, so it stays the same
 * across launches (the server keys the device's accounts to it, action "getuuid").
 */
public class DeviceIdUtil {

    /**
     * Changing this key gives every installed device a new uuid, and the server then sees a new
     * device.
     */
    private static final String UUID_KEY = "DEVICE_UUID";

    /**
     * Settings.Secure.ANDROID_ID, or the uuid when the device has none. A null context uses the
     * SDK's application.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            context = SdkManager.getInstance().getApplication();
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A device without ANDROID_ID falls back to the stored uuid, so the id returned is never
        // empty.
        if (TextUtils.isEmpty(androidId)) {
            return getUuid(context);
        }
        return androidId;
    }

    public static String getUuid(Context context) {
        if (context == null) {
            context = SdkManager.getInstance().getApplication();
        }
        String uuid = (String) PrefsUtils.getPref(context, UUID_KEY, "");
        // A new uuid is made only on the first call, or after the prefs are cleared.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PrefsUtils.putPref(context, UUID_KEY, uuid);
        }
        return uuid;
    }
}
