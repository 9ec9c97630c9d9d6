/*
 * An Application subclass that forwards attach, create and configuration-change events to
 * SdkManager. It does so only in the process whose name equals the package name, so other
 * processes of the app skip SDK setup. attachBaseContext runs first and loads the configuration
 * and listener list that onCreate and onConfigurationChanged then use.
 */
package sdk.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import java.util.List;

public class SdkApplication extends Application {

    /**
     * 判断当前进程是否是主进程
     */
    private boolean isMainProgress() {
        // Defaults to true, so if the process query throws, the SDK still initialises. A scan that
        // completes without a match gives false.
        boolean ret = true;
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            String packageName = getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == myPid && packageName.equals(info.processName)) {
                    return true;
                }
            }
            ret = false;
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public void attachBaseContext(Context base) {
        // Must come before isMainProgress, which needs the base context for getSystemService and
        // getPackageName.
        super.attachBaseContext(base);
        Log.i("examplesdk", "application attachBaseContext");
        if (isMainProgress()) {
            SdkManager.getInstance().attachContext(this, base);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("examplesdk", "application onConfigurationChanged");
        if (isMainProgress()) {
            SdkManager.getInstance().propagateConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("examplesdk", "application onAppCreate");
        if (isMainProgress()) {
            SdkManager.getInstance().init(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i("examplesdk", "application onTerminate");
    }

}
