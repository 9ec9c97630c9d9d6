/*
 * Combines resource-id lookups by name, a JSON-to-account parser, thin preference accessors and
 * screen-size queries. Id lookups use the given Application or Context when it is non-null.
 * Otherwise they fall back to AppConfig.context and then to the application held by SdkManager.
 * The preference helpers share the same private file as PrefsUtils but commit synchronously. The
 * screen helpers cast their Context to Activity, so they must be given one.
 */
package app.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import game.sdk.account.net.model.Account;
import sdk.game.entry.net.config.AppConfig;
import sdk.core.SdkManager;

public class ResUtil {

    /**
     * getIdentifier returns 0 when no resource of that type and name exists, the same value a null
     * application gives.
     */
    public static int getResourceId(Application mApplication, String type, String name) {
        if (mApplication == null) {
            return 0;
        }

        return mApplication.getResources().getIdentifier(name, type,
                mApplication.getPackageName());
    }

    /**
     * A null context defers to getResId and its fallback chain.
     */
    public static int getResourceId(Context context, String type, String name) {
        if (context == null) {
            return getResId(type, name);
        }
        return context.getResources().getIdentifier(name, type,
                context.getPackageName());
    }

    /**
     * Uses AppConfig.context, else the application from SdkManager. If that is null too, the
     * result is 0.
     */
    public static int getResId(String type, String name) {
        if (AppConfig.context == null) {
            return getResourceId(SdkManager.getInstance().getApplication(), type, name);
        }

        return AppConfig.context.getResources().getIdentifier(name, type,
                AppConfig.context.getPackageName());
    }

    /**
     * Flattens an array of objects into one key/value Account per member:
     * [{"a":"1","b":"2"},{"c":"3"}] gives three accounts, a, b and c. A JSON error part-way
     * through returns the accounts collected so far.
     */
    public static List<Account> parseInfoList(Context context, String result) {
        List<Account> infoMap = new ArrayList<>();
        try {
            JSONArray jarray = new JSONArray(result);
            JSONObject object;
            JSONArray contents;
            for (int i = 0; i < jarray.length(); i++) {
                object = jarray.getJSONObject(i);
                // names() returns null for an empty object, which is why it is checked before the
                // loop.
                contents = object.names();
                if (contents != null) {
                    for (int j = 0; j < contents.length(); j++) {
                        Account account = new Account();
                        String key = contents.getString(j);
                        String value = object.getString(key);
                        account.setKey(key);
                        account.setValue(value);
                        infoMap.add(account);
                    }
                }

            }
        } catch (JSONException e) {
            LogUtils.error("get infomap exception , e : " + e);
        }
        return infoMap;
    }

    /**
     * commit writes synchronously, unlike PrefsUtils, which prefers apply.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(
                "talvaro.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * getMetrics gives the area available to the app, without system decorations.
     */
    public static float getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        float screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
        return screenWidth;

    }

    /**
     * getRealMetrics includes system decorations, so this can be larger than getScreenWidth.
     */
    public static float getRealScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay()
                .getRealMetrics(dm);
        float screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
        return screenWidth;

    }


    /**
     * A missing key reads as false.
     */
    public static Boolean getBoolean2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(
                "talvaro.xml", Context.MODE_PRIVATE);
        boolean sdkisshow = sp.getBoolean(key, false);
        return sdkisshow;
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(
                "talvaro.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as an empty string.
     */
    public static String getString2(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(
                "talvaro.xml", Context.MODE_PRIVATE);
        String t = sp.getString(key, "");
        return t;
    }

    /**
     * When soft keys are present, the height comes from the resource display metrics instead of
     * the window's default display.
     */
    public static float getScreenHeight(Context context) {
        if (hasSoftKeys(context)) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        float screenHeight = dm.heightPixels; // 屏幕高（像素，如：800px）
        return screenHeight;

    }

    public static boolean hasSoftKeys(Context mContext) {
        boolean hasSoftwareKeys = true;

        Display d = ((Activity) mContext).getWindowManager().getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        // Any gap between the real size and the app-visible size counts as on-screen keys. A real
        // size of 1080x2340 against 1080x2210 differs by 130 px in height, so the result is true.
        hasSoftwareKeys = (realWidth - displayWidth) > 0
                || (realHeight - displayHeight) > 0;

        return hasSoftwareKeys;
    }


}
