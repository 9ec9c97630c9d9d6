/*
 * Wraps a string-to-string HashMap that holds developer configuration. The copying constructor
 * puts each entry of the given map through putValue, and a null map gives an empty config.
 */
package sdk.core;

import java.util.HashMap;
import java.util.Map;

public class ConfigMap {

    private Map<String, String> values = new HashMap<String, String>();

    public ConfigMap() {
        super();
    }

    public ConfigMap(Map<String, String> values) {
        this();
        if (values != null) {
            for (String key : values.keySet()) {
                putValue(key, values.get(key));
            }
        }
    }

    /**
     * 获取key对应的value
     */
    public String getValue(String key) {
        // A missing key and a key stored with a null value both give null.
        if (values.containsKey(key)) {
            return values.get(key);
        }
        return null;
    }

    /**
     * 添加key和value
     */
    public void putValue(String key, String value) {
        values.put(key, value);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each entry becomes one key=value line, in HashMap iteration order rather than insertion
        // order.
        for (String key : values.keySet()) {
            builder.append(key);
            builder.append("=");
            builder.append(values.get(key));
            builder.append("\n");
        }
        return builder.toString();
    }

}
