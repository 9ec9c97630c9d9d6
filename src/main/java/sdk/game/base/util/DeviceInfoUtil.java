package sdk.game.base.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The device's brand, model, Android version and SIM operator, sent with every request.
 */
public class DeviceInfoUtil {

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The SIM operator code (MCC+MNC, e.g. "46000"); "" without a SIM or a context.
     */
    public static String getMnos(Context context) {
        // A null context gives "" rather than an exception.
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator can be null, or "" without a SIM; both come back as "".
        if (tm == null || tm.getSimOperator() == null) {
            return "";
        }
        return tm.getSimOperator();
    }
}
