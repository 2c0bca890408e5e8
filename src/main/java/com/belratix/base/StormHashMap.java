/*
 * Reads server data leniently. The numeric getters share getNumber, which accepts numbers,
 * booleans and numeric strings. The dictionary and array getters return null unless the stored
 * value is of that type.
 */
package com.belratix.base;

import android.text.Html;

import java.util.ArrayList;
import java.util.HashMap;

/** The server's dictionaries: a map with lenient typed getters; absent keys give 0, false, "" or null. */
public class StormHashMap extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    /**
     * Shared by every caller, so it must stay empty.
     */
    public static final StormHashMap EMPTY_MAP = new StormHashMap();

    private double getNumber(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public int getInt(String key) {
        // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
        return (int) getNumber(key);
    }

    public float getFloat(String key) {
        return (float) getNumber(key);
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof String) {
            // "true" in any case, or non-zero numeric text, is true; "false" or other text is
            // false.
            return "true".equalsIgnoreCase((String) value) || getNumber(key) != 0;
        }
        return getNumber(key) != 0;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? "" : value.toString();
    }

    /** A display name as the server sends it, with HTML entities unescaped. */
    public String getName(String key) {
        return Html.fromHtml(getString(key)).toString();
    }

    public StormHashMap getDictionary(String key) {
        Object value = get(key);
        return value instanceof StormHashMap ? (StormHashMap) value : null;
    }

    @SuppressWarnings("rawtypes")
    public ArrayList getArray(String key) {
        Object value = get(key);
        // Only an ArrayList matches; other list types give null.
        return value instanceof ArrayList ? (ArrayList) value : null;
    }
}
