/*
 * Reports which required assets and activities are missing from the host app. It starts from a
 * list of required names, each ending in ';', and deletes every name it finds installed, so an
 * empty result means nothing is missing. The service and provider checks require nothing and
 * return null.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.eltator.gamesdk.activity.TwWebReActivity;

import java.io.IOException;

public class CheckNeedPackageInfoUtils {
    //检查Asset资源目录下的文件是否都在
    public static String checkNeedAssets(Context context) {
        String assetsMsg = "supplierconfig.json;";
        try {
            // list("") returns only the top level of the assets folder, so a required file inside
            // a subfolder is never matched.
            String[] assets = context.getAssets().list("");
            if (assets != null) {
                for (String asset : assets) {
                    // Matched as a whole ";"-ended entry, so an asset whose name is only part of a
                    // required name removes nothing.
                    if ((";" + assetsMsg).contains(";" + asset + ";")) {
                        assetsMsg = (";" + assetsMsg).replace(";" + asset + ";", ";").substring(1);
                    }
                }
            }
        } catch (IOException e) {
            // If listing fails, the full required list is returned, so every asset reads as
            // missing.
            e.printStackTrace();
        }
        return assetsMsg;
    }

    //检查Activity注册是否完全
    public static String checkNeedActivity(Context context) {
        // The same class name is listed twice. One matching activity removes both entries, because
        // replace removes every occurrence of the name.
        String activityMsg = TwWebReActivity.class.getName() + ";" +
                TwWebReActivity.class.getName() + ";";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activity : packageInfo.activities) {
                // contains is a plain substring test, but replace only removes the name when it is
                // followed by ';'.
                if (activityMsg.contains(activity.name)) {
                    activityMsg = activityMsg.replace(activity.name + ";", "");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the full list is returned, so every activity reads as
            // missing.
            e.printStackTrace();
        }
        return activityMsg;
    }

    //检查NeedService是否注册
    public static String checkNeedService(Context context) {
        //默认没有需要使用到的Service
        return null;
    }

    //检查NeedProvider是否注册
    public static String checkNeedProvider(Context context) {
        //默认没有需要使用Provider
        return null;
    }

}
