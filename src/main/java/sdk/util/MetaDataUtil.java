/*
 * Reads typed values from the application's own manifest meta-data. Each reader asks
 * PackageManager for the app's ApplicationInfo with GET_META_DATA and swallows any exception,
 * returning a default. The defaults differ per reader, so callers must know which sentinel means
 * absent. A null context throws before the try block.
 */
package sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtil {
    public MetaDataUtil() {
    }

    /**
     * Returns false when the key is missing, holds a non-boolean value, or the app has no
     * meta-data block.
     */
    public static boolean getBooleanMeta(Context context, String key) {
        PackageManager packageManager = context.getPackageManager();
        boolean result = false;

        try {
            Bundle metaData;
            if ((metaData = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData) != null) {
                Boolean value = metaData.getBoolean(key, false);
                result = value;
            }
        } catch (Exception e) {
            ;
        }

        return result;
    }

    /**
     * Returns 1000 if the lookup throws, -1 when the app has no meta-data block, and 0 for a
     * missing key.
     */
    public static int getIntMeta(Context context, String key) {
        PackageManager packageManager = context.getPackageManager();
        int result = 1000;

        try {
            Bundle metaData;
            if ((metaData = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData) != null) {
                int value = metaData.getInt(key, 0);
                result = value;
            } else {
                result = -1;
            }
        } catch (Exception e) {
            ;
        }

        return result;
    }

    public static Object getObjectMeta(Context context, String key) {
        PackageManager packageManager = context.getPackageManager();
        // Starts as Boolean false, so a failed lookup or missing meta-data block returns false,
        // while a missing key returns null from Bundle.get.
        Object result = false;

        try {
            Bundle metaData;
            if ((metaData = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData) != null) {
                Object value = metaData.get(key);
                result = value;
            }
        } catch (Exception e) {
            ;
        }

        return result;
    }

    /**
     * Any stored value is turned into text, so an integer 5 gives "5". A missing key or meta-data
     * block gives "", and only a thrown exception leaves "1000".
     */
    public static String getStringMeta(Context context, String key) {
        PackageManager packageManager = context.getPackageManager();
        String result = "1000";

        try {
            Bundle metaData;
            if ((metaData = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData) != null) {
                Object value = metaData.get(key);
                result = value != null ? String.valueOf(value) : "";
            } else {
                result = "";
            }
        } catch (Exception e) {
            ;
        }

        return result;
    }
}
