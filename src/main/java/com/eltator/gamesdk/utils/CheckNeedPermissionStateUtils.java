/*
 * Checks which runtime permissions from Constants' PERMISSIONS and STORAGE_PERMISSIONS lists are
 * not yet granted. It also builds a user-facing message naming the missing ones. The checks stop
 * at the first permission that is not granted. getNeedPermissionMsg walks the whole list and uses
 * seletPermissionMsg to turn each missing permission into a readable description.
 */
package com.eltator.gamesdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class CheckNeedPermissionStateUtils {

    /**
     * 检查是否需要申请必要权限
     * @param context
     * @return
     */
    public static boolean checkNeedPermissionState(Activity context){
        // Returns true at the first permission that is not granted. An empty list gives false,
        // meaning no request is needed.
        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            int state = ContextCompat.checkSelfPermission(context, Constants.PERMISSIONS[i]);
            if (state != PackageManager.PERMISSION_GRANTED){
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否需要申请必要权限
     * @param context
     * @return
     */
    public static boolean checkNeedCheckPermissionState(Activity context){
        // Same loop over the same list as checkNeedPermissionState, so both give the same answer.
        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            int state = ContextCompat.checkSelfPermission(context, Constants.PERMISSIONS[i]);
            if (state != PackageManager.PERMISSION_GRANTED){
                return true;
            }
        }
        return false;
    }
    /**
     * 检查是否需要申请储存权限
     * @param context
     * @return
     */
    public static boolean checkNeedStoragePermissionState(Context context){
        // Takes a plain Context rather than an Activity, since ContextCompat.checkSelfPermission
        // accepts any Context.
        for (int i = 0; i < Constants.STORAGE_PERMISSIONS.length; i++) {
            int state = ContextCompat.checkSelfPermission(context, Constants.STORAGE_PERMISSIONS[i]);
            if (state != PackageManager.PERMISSION_GRANTED){
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前需要申请的权限
     * @param context
     * @return
     */
    public static String getNeedPermissionMsg(Activity context){
        // The header and footer are always added, so the message is never empty, even when every
        // permission is granted. Check the state first before showing it.
        String message = "当前游戏缺少以下必要权限:";
        for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
            int state = ContextCompat.checkSelfPermission(context, Constants.PERMISSIONS[i]);
            if (state != PackageManager.PERMISSION_GRANTED){
                // Each missing permission adds a newline and its description. A permission with no
                // case below adds an empty line.
                message +="\n"+ seletPermissionMsg(Constants.PERMISSIONS[i]);
            }
        }
        message += "\n请您允许所需要的权限才能正常游戏，请点击【确定】按钮进行权限授权";
        return message;
    }
    /**
     * 获取当前未赋予权限对应权限描述
     * @param permission
     * @return
     */
    public static String seletPermissionMsg(String permission){
        // A permission with no matching case returns the empty string, never null. A null argument
        // throws NullPointerException from the String switch.
        String description= "";
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                description = "获取手机信息权限";
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                description = "读取储存卡权限";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                description = "写入储存卡权限";
                break;
            case Manifest.permission.READ_SMS:
                description = "读取手机短信权限";
                break;
            case Manifest.permission.SEND_SMS:
                description = "发送手机短信权限";
                break;
        }
        return description;
    }

}
