package app.support;

import android.app.Activity;
import android.content.Context;

import com.eltator.gamesdk.utils.CheckNeedPermissionStateUtils;

/**
 * Storage and permission state, on CheckNeedPermissionStateUtils.
 */
public class StorageUtils {

    /**
     * True when a storage permission is NOT granted, so external storage must not be used.
     */
    public static boolean isStorageUnavailable(Context context) {
        // Inverted sense: true means the permission is missing, not that storage is ready.
        return CheckNeedPermissionStateUtils.checkNeedStoragePermissionState(context);
    }

    /**
     * True when one of the SDK's required permissions is not granted.
     */
    public static boolean hasMissingPermission(Activity activity) {
        // True means at least one required permission is not granted.
        return CheckNeedPermissionStateUtils.checkNeedPermissionState(activity);
    }

    /**
     * The prompt listing the required permissions that are not granted.
     */
    public static String getMissingPermissionText(Activity activity) {
        // Text for the permissions that are still not granted.
        return CheckNeedPermissionStateUtils.getNeedPermissionMsg(activity);
    }
}
