/*
 * Debounces clicks by remembering the last click time, either globally or per tag. A click is
 * reported as fast when it comes within the given interval of the previous one. Every check
 * records the current time, so repeated rapid clicks keep extending the block. The
 * setFastClickTrue methods clear that record.
 */
package com.eltator.gamesdk.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 快速点击判断
 */
public class IsFastClickUtils {
    private static long lastClickTime;
    private static Map<String,Long> map;

    public static boolean isFastClick(long mClick) {//时间间隔
        long time = System.currentTimeMillis();
        boolean flag=false;
        // Example: mClick 500, last click at 1000 and now 1300 gives 300 < 500, so the click is
        // fast.
        if (time - lastClickTime < mClick) {
            flag = true;
        }
        lastClickTime = time;
        return flag;
    }

    public static void setFastClickTrue() {//设置为可点击模式
        lastClickTime = 0;
    }

    /**
     *
     * @param mClick 时间间隔 ms
     * @param Tag 标识
     * @return
     */
    public static boolean isFastClick(long mClick,String Tag) {//时间间隔
        if(TextUtils.isEmpty(Tag)){
            // An empty tag never counts as fast and is not recorded.
            return false;
        }
        if(map==null){
            map=new HashMap<>();
        }
        long time = System.currentTimeMillis();
        // An unseen tag uses 0 as its last time, so its first click is effectively never fast.
        long oldTime=map.containsKey(Tag) ? map.get(Tag):0;
        boolean flag = time - oldTime < mClick;
        map.put(Tag,time);
        return flag;
    }

    /**
     * 移除对应
     * @param Tag  标识
     */
    public static void setFastClickTrue(String Tag) {//设置为可点击模式
        if (map != null && !TextUtils.isEmpty(Tag)) {
            if(map.containsKey(Tag)){
                map.remove(Tag);
            }
        }
    }
}
