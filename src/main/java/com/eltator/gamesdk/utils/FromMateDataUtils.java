/*
 * Reads one value from the application's manifest meta-data and returns it as an Object.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class FromMateDataUtils {

    /**
     * 根据meta-data中key获取value的值
     * @param ctx
     * @param key meta-data定义的key值
     * @return 获取到的meta-data的值
     */
    public static Object getObjectFromMateData(Context ctx, String key) {
        Object value = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA);
            // If the application declares no meta-data, metaData is null. The resulting exception
            // is swallowed like any lookup failure, and null is returned.
            value = ai.metaData.get(key);
        } catch (Exception e) {

        }
        return value;

    }

}
