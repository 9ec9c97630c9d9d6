/*
 * Reads and writes typed values in one private preferences file, picking the SharedPreferences
 * getter or putter from the runtime type of the value passed in. Writes go through EditorCompat.
 * It looks up Editor.apply once by reflection and uses commit when apply cannot be found or
 * invoked. The three public static strings are key names for use by other code.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtils {

    public static String mediaSiteId = "media_site_id";
    public static String supportSensor = "SUPPORTSENSOR";
    public static String backupDomainNum="BACKUPDOMAINNUM";


    /**
     * The default's type picks the getter, so it must match the stored type. A null default, or
     * one of an unlisted type, returns null without reading anything.
     */
    public static Object getPref(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences("talvaro.xml", Context.MODE_PRIVATE);
        if (value instanceof String) {
            return sp.getString(key, (String) value);
        } else if (value instanceof Integer) {
            return sp.getInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            return sp.getFloat(key, (Float) value);
        } else if (value instanceof Long) {
            return sp.getLong(key, (Long) value);
        } else {
            return null;
        }
    }

    public static void removePref(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences("talvaro.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        EditorCompat.apply(editor);
    }

    public static void putPref(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences("talvaro.xml", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types are stored as their toString text, so they read back only as strings.
            editor.putString(key, value.toString());
        }
        EditorCompat.apply(editor);
    }

    // Uses Editor.apply() when it can be found, otherwise falls back to commit()
    private static class EditorCompat {

        /**
         * Resolved once, when EditorCompat is first used, and reused for every write.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        /**
         * apply queues the write to disk and returns, while the fallback commit writes
         * synchronously. The three caught reflection errors fall through to commit, so a failed
         * reflective call still ends in a commit.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }


}
