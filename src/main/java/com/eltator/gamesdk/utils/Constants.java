package com.eltator.gamesdk.utils;

import android.Manifest;

/**
 * SDK 常量与全局标记
 */
public class Constants {

    /**
     * 游戏运行需要的权限（存储 + 手机信息），顺序即缺少权限提示的顺序
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * 存储权限
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * 本次支付结果是否已回调给游戏（打开支付界面时重置）
     */
    public static boolean ISPAYCALLBACK = false;

    /**
     * 支付界面是否正在显示
     */
    public static boolean TWPAYDIALOGSHOWING = false;
}
