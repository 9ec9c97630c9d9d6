/*
 * Holds one lazily created shared instance. Its constructor loads a scanner helper class by name
 * and instantiates it. If that fails, the helper stays null and startScan does nothing.
 */
package com.eltator.gamesdk.zxing;

import com.eltator.gamesdk.onelogin.TwOneLoginManager;

public class ZxingManager {
    private AbstractZxingHelper zxingHelper;

    /**
     * Volatile lets other threads see a fully built instance after the double-checked lock.
     */
    private volatile static  ZxingManager instance;
    public  static ZxingManager getInstance() {
        if (instance == null) {
            //没初始化的情况下 就是单例，
            synchronized (TwOneLoginManager.class) {
                if (instance == null) {
                    instance = new ZxingManager();
                }
            }
        }
        return instance;
    }

    public ZxingManager(){
        Class<?> aClass = null;
        try {
            aClass = Class.forName("com.journeyapps.barcodescanner.custom.TWZxingHelper");
            // Needs a public no-argument constructor; a missing class or wrong type is caught
            // here.
            zxingHelper = (AbstractZxingHelper) aClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startScan(IQRScanLoginSuccessListener listener){
        if (zxingHelper!=null){
            zxingHelper.startQRScan(listener);
        }
    }
}
