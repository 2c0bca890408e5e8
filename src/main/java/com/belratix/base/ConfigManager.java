/*
 * Holds one shared map of named values, where a flag is on only if its value is Boolean.TRUE.
 */
package com.belratix.base;

import java.util.HashMap;

/** Process-wide flags and values. */
public class ConfigManager {
    private static ConfigManager instance;

    private final HashMap<String, Object> values = new HashMap<String, Object>();

    public static synchronized ConfigManager instance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void turnOn(String key) {
        values.put(key, Boolean.TRUE);
    }

    public boolean boolValue(String key) {
        // An unset key, a false value or a value of any other type all read as false.
        return Boolean.TRUE.equals(values.get(key));
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }
}
