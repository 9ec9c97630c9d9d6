package com.eltator.gamesdk.zxing;

/**
 * 扫码登录插件的基类：插件类 com.journeyapps.barcodescanner.custom.TWZxingHelper 继承它，
 * 由 ZxingManager 反射创建（需要无参构造）
 */
public abstract class AbstractZxingHelper {

    /**
     * Keep this public and argument-free, because the subclass is created by reflection.
     */
    public AbstractZxingHelper() {
    }

    /**
     * 打开扫码界面，扫码登录成功后回调 listener
     */
    public abstract void startQRScan(IQRScanLoginSuccessListener listener);
}
