/*
 * Reaches an optional device-verification library and two game-engine activity types only through
 * reflection, so the app runs whether or not they are bundled. Every method catches all exceptions
 * and falls back to null or a no-op. A missing class, method or field therefore looks the same as
 * a failed call. getMacAddress keeps its result in a static field that persists across calls.
 */
package app.support;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public final class ExternalBridge {

    private static String macAddress;

    /**
     * Invokes the static env(Context) with a null receiver. The cast to JSONObject sits inside the
     * try, so an unexpected return type also yields null.
     */
    public static JSONObject getSafeEnv(Context context) {
        JSONObject desData = null;
        try {
            Class<?> safeManagerClass = Class.forName("com.landebex.safeverify.SafeManager");
            Method getSafeDeviceInfo = safeManagerClass.getDeclaredMethod("env", Context.class);
            getSafeDeviceInfo.setAccessible(true);
            Object jsonData = getSafeDeviceInfo.invoke(null, context);
            desData = (JSONObject) jsonData;
        } catch (Exception e) {
        }
        return desData;
    }

    /**
     * Class.forName throws when the engine activity class is absent, which turns the whole method
     * into a no-op. Otherwise it reports focus to an activity that has lost it.
     */
    public static void resumeWindowFocus(Activity activity) {
        try {
            Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            if (activity == null) {
                return;
            }

            if (!activity.hasWindowFocus()) {
                activity.onWindowFocusChanged(true);
            }

        } catch (Exception e) {
        }

    }

    /**
     * Wraps invocationHandler in a dynamic proxy that implements the library's callback interface,
     * then passes it to the two-argument env. The given classLoader must be able to see that
     * interface, or proxy creation throws and the error is swallowed.
     */
    public static void registerCallback(Context context, InvocationHandler invocationHandler, ClassLoader classLoader) {
        try {

            Class<?> safeManagerClass = Class.forName("com.landebex.safeverify.SafeManager");
            Class<?> callBackClass = Class.forName("com.landebex.safeverify.SafeManager$CallBack");
            Method env = safeManagerClass.getMethod("env", Context.class, callBackClass);
            Object callBack = Proxy.newProxyInstance(classLoader, new Class[]{callBackClass}, invocationHandler);

            env.invoke(null, context, callBack);

        } catch (Exception e) {
        }

    }

    public static String getMacAddress(Context context) {
        try {
            // Only a non-null result is cached, so a null or failed lookup is tried again on the
            // next call.
            if (macAddress == null) {
                Class<?> macUtilsCls = Class.forName("com.landebex.safeverify.device.macaddress.MacAddressUtils");
                Method getMacAddressMethod = macUtilsCls.getDeclaredMethod("getMacAddress", Context.class);
                macAddress = (String) getMacAddressMethod.invoke(null, context);
            }
        } catch (Exception e) {
        }

        return macAddress;
    }


    public static void resumeUnityPlayer(Activity activity) {
        if (activity == null) {
            return;
        }

        try {
            Class.forName("com.unity3d.player.UnityPlayerActivity");
            Field player = null;
            Class c = activity.getClass();
            // Walks up from the concrete class, because the field may be declared on a superclass.
            // getDeclaredField throws rather than returning null, so the catch moves one level up
            // and a hit breaks out of the loop.
            while (c != Object.class) {
                try {
                    player = c.getDeclaredField("mUnityPlayer");
                } catch (Exception e) {
                    c = c.getSuperclass();
                    continue;
                }
                break;
            }

            if (player != null) {
                player.setAccessible(true);
                Object unityPlayer = player.get(activity);
                // resume is looked up as a public method on the runtime class of the field's
                // value. A null field value throws here and is swallowed.
                Method mResume = unityPlayer.getClass().getMethod("resume");
                mResume.invoke(unityPlayer);
                activity.onWindowFocusChanged(true);
            }

        } catch (Exception e) {
        }
    }
}
