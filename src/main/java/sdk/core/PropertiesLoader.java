/*
 * Reads a properties file from the app's assets into a plain map, trimming each key and value.
 */
package sdk.core;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesLoader {

    /**
     * 读取Propertioes
     */
    public static Map<String, String> loadProperties(Context context, String filename) {
        try {
            Properties p = new Properties();
            p.load(context.getAssets().open(filename));
            Map<String, String> properties = new HashMap<String, String>();
            for (Map.Entry<Object, Object> entry : p.entrySet()) {
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                // When two keys differ only by surrounding whitespace, whichever the Properties
                // iteration yields first is kept.
                if (!properties.containsKey(key)) {
                    properties.put(key, value);
                }
            }
            return properties;
        } catch (Exception e) {
            Log.i("examplesdk", "is m package");
            return null;
        }
    }

}
