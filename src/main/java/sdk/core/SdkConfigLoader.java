/*
 * A lazily created singleton. It reads the app's manifest metadata, loads developer settings from
 * an assets properties file into a ConfigMap, and builds one of two plugin classes by reflection.
 * The plugin's Activity constructor receives SdkManager's current activity.
 */
package sdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SdkConfigLoader {

    private static SdkConfigLoader instance = null;

    private SdkConfigLoader() {
        SdkConfigLoader.class.toString();
        new HashMap<Integer, String>();
    }

    public static SdkConfigLoader getInstance() {
        if (instance == null) {
            instance = new SdkConfigLoader();
        }
        return instance;
    }

    public Bundle readMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Never returns null: a missing package or absent metadata both give an empty Bundle,
            // so SdkManager.attachContext can call containsKey directly.
            return (info != null && info.metaData != null) ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            // ignored
        }
        return new Bundle();
    }

    /**
     * 创建代理类
     */
    public Object createPlugin(int type) {
        // Types 1 and 2 each select a class. For any other type clazz stays null, and the
        // resulting NullPointerException from getDeclaredConstructor is caught below, giving null.
        Class clazz = null;
        try {
            switch (type) {
                case 1:
                    clazz = Class.forName("com.a.b.c.a.a");
                    break;
                case 2:
                    clazz = Class.forName("com.a.b.c.a.b");
                    break;
            }
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }

        try {
            // The activity passed in is the one stored by SdkManager.initModules; if that has not
            // run yet, null is passed.
            Constructor constructor = clazz.getDeclaredConstructor(Activity.class);
            return constructor.newInstance(SdkManager.getInstance().getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 读取开发者配置信息
     */
    public ConfigMap loadDeveloperConfig(Context context) {
        // A missing or unreadable file gives a null map, which becomes an empty ConfigMap rather
        // than an error.
        Map<String, String> properties = PropertiesLoader.loadProperties(context, "eltator_developer_config.properties");
        return new ConfigMap(properties);
    }

}
