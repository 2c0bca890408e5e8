package com.belratix.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import com.belratix.app.activity.GameActivity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Page registry (activities by simple name; legacy "XViewController"/"XController" names mean "XActivity")
 * and the parameters handed to a page: set before the jump, written into the page (setter or public field)
 * when it is created or shown again.
 */
public class CallCenter {
    private static final HashMap<String, Class<? extends Activity>> classes = new HashMap<String, Class<? extends Activity>>();
    private static final HashMap<String, LinkedHashMap<String, Object>> pending = new HashMap<String, LinkedHashMap<String, Object>>();
    private static GameActivity gameActivity;

    public static void registerActivityClass(Class<? extends Activity> c) {
        classes.put(c.getSimpleName(), c);
    }

    public static void registerGameActivity(GameActivity a) {
        gameActivity = a;
    }

    public static GameActivity getGameActivity() {
        return gameActivity;
    }

    /** The page's registered name: legacy controller names map to activity names. */
    static String pageName(String page) {
        return page == null ? null : page.replaceFirst("(View)?Controller$", "Activity");
    }

    static Class<? extends Activity> activityClass(String page) {
        return page == null ? null : classes.get(pageName(page));
    }

    /** An intent for the page, bringing an existing instance to the front; null (logged) for an unknown page. */
    public static Intent getActivityIntent(Context from, String page) {
        Class<? extends Activity> c = activityClass(page);
        if (c == null) {
            Log.w("CallCenter", "unknown page " + page);
            return null;
        }
        Intent intent = new Intent(from, c).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Queues a parameter for the page; it reaches the page when the page is created or shown again. */
    public static synchronized void set(String page, String key, Object value) {
        String name = pageName(page);
        LinkedHashMap<String, Object> values = pending.get(name);
        if (values == null) {
            pending.put(name, values = new LinkedHashMap<String, Object>());
        }
        values.put(key, value);
    }

    /** The queued value, else the live page's field, else null. */
    public static synchronized Object get(String page, String key) {
        LinkedHashMap<String, Object> values = pending.get(pageName(page));
        if (values != null && values.containsKey(key)) {
            return values.get(key);
        }
        Activity live = S8ActivityBase.live.get(activityClass(page));
        try {
            return live == null ? null : live.getClass().getField(key).get(live);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the queued parameters into the page, KVC style (setKey(..) if there is one, else the public field),
     * and returns the "onCreateCallback" list, if one was queued, for {@link #call} after the page's onCreate().
     */
    static synchronized List<?> deliver(Object page) {
        LinkedHashMap<String, Object> values = pending.remove(page.getClass().getSimpleName());
        if (values == null) {
            return null;
        }
        List<?> callback = (List<?>) values.remove("onCreateCallback");
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String key = e.getKey();
            try {
                Method setter = null;
                for (Method m : page.getClass().getMethods()) {
                    if (m.getName().equals("set" + Character.toUpperCase(key.charAt(0)) + key.substring(1)) && m.getParameterTypes().length == 1) {
                        setter = m;
                    }
                }
                if (setter != null) {
                    setter.invoke(page, e.getValue());
                } else {
                    page.getClass().getField(key).set(page, e.getValue());
                }
            } catch (Exception ex) {
                Log.w("CallCenter", "cannot set " + key + " on " + page.getClass().getSimpleName(), ex);
            }
        }
        return callback;
    }

    /** Runs a callback list [methodName, Pair(parameterType, argument)...] on the page. */
    @SuppressWarnings("unchecked")
    static void call(Object page, List<?> callback) {
        if (callback == null || callback.isEmpty()) {
            return;
        }
        int n = callback.size() - 1;
        Class<?>[] types = new Class<?>[n];
        Object[] args = new Object[n];
        for (int i = 0; i < n; i++) {
            Pair<Class<?>, Object> p = (Pair<Class<?>, Object>) callback.get(i + 1);
            types[i] = p.first;
            args[i] = p.second;
        }
        try {
            page.getClass().getMethod((String) callback.get(0), types).invoke(page, args);
        } catch (Exception e) {
            Log.w("CallCenter", "callback " + callback.get(0) + " failed", e);
        }
    }
}
