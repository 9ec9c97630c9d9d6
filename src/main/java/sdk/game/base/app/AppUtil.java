package sdk.game.base.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.eltator.gamesdk.utils.FromMateDataUtils;

import sdk.util.MetaDataUtil;

/**
 * Facts about the host app: its ids from the manifest meta-data, name, version, the network, and
 * whether another app is installed.
 */
public class AppUtil {

    /**
     * Manifest meta-data AGENT_ID (the same naming as AGENT_TYPE_ID); "" when absent.
     */
    public static String getAgentId(Context context) {
        return getMetaString(context, "AGENT_ID");
    }

    /**
     * Manifest meta-data PLACE_ID; "" when absent.
     */
    public static String getPlaceId(Context context) {
        return getMetaString(context, "PLACE_ID");
    }

    /**
     * Manifest meta-data SITE_ID; "" when absent.
     */
    public static String getSiteId(Context context) {
        return getMetaString(context, "SITE_ID");
    }

    /**
     * The game id (meta-data ELTATOR_GAME_ID), the SDK's app id.
     */
    public static String getAppId(Context context) {
        return "" + MetaDataUtil.getIntMeta(context, "ELTATOR_GAME_ID");
    }

    public static String getAppName(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            CharSequence label = context.getPackageManager().getApplicationLabel(info);
            // Any failure gives "", which getAppDirName then replaces with the package name.
            return label != null ? label.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The folder name the SDK's files go under: the app's name, or its package name when the
     * app has no name.
     */
    public static String getAppDirName(Context context) {
        String name = getAppName(context);
        if (TextUtils.isEmpty(name)) {
            name = context.getPackageName();
        }
        return name;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can be absent from the manifest; "" is returned then.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 when the package info cannot be read.
        return info != null ? info.versionCode : 0;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only existence matters, so no extra flags are asked for. On Android 11 and later,
            // package visibility rules can make an installed app look absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Connected means a link is up, not that the internet can be reached.
        return info != null && info.isConnected();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static String getMetaString(Context context, String key) {
        Object value = FromMateDataUtils.getObjectFromMateData(context, key);
        // String.valueOf also turns a numeric meta-data value into text, e.g. 1001 becomes "1001".
        return value != null ? String.valueOf(value) : "";
    }
}
