/*
 * On Android 10 and later, initialises the MSA identifier library with the application; on earlier
 * versions it does nothing, and an exception from the library is logged and swallowed, so startup
 * carries on without it.
 */
package com.eltator.reportbus.util;

import android.app.Application;
import android.os.Build;

import com.bun.miitmdid.core.JLibrary;
import com.eltator.gamesdk.utils.TwLogUtils;

public class MdidInit {

    /**
     * @apiNote 当设备版本为android 10.0及以上的设备进行初始化
     * @param application app 上下文
     */
    public static void InitEntry(Application application){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            try{
                JLibrary.InitEntry(application);
            }catch (Exception e){
                TwLogUtils.e(e.getMessage());
            }
        }
    }
}
