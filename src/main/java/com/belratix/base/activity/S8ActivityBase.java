package com.belratix.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belratix.base.RootAppBase;

import java.util.HashMap;
import java.util.List;

/**
 * Base of every page. A page stays alive once created; jumping to it again brings it to the front.
 * Each time it is created or shown again, the CallCenter parameters are written into it and its no-arg
 * {@link #onCreate()} hook runs (the background page, the game, is only set up once). Keeps whether a jump
 * between pages is under way, and the live (or detached) page instances.
 */
public class S8ActivityBase extends Activity {
    static final HashMap<Class<?>, Activity> live = new HashMap<Class<?>, Activity>();
    private static final HashMap<Class<?>, Activity> detached = new HashMap<Class<?>, Activity>();
    private static final HashMap<Activity, Integer> retainCounts = new HashMap<Activity, Integer>();
    private static boolean internalTransition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        live.put(getClass(), this);
        showPage(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        RootAppBase app = RootAppBase.instance();
        showPage(app == null || !app.isBackgroundActivity(this));
    }

    private void showPage(boolean setUp) {
        List<?> callback = CallCenter.deliver(this);
        if (setUp) {
            onCreate();
        }
        CallCenter.call(this, callback);
    }

    /** Sets the page up, after its parameters have been delivered. */
    protected void onCreate() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        internalTransition = false;
    }

    @Override
    protected void onDestroy() {
        if (live.get(getClass()) == this) {
            live.remove(getClass());
        }
        super.onDestroy();
    }

    /** Re-populates the page. */
    public void refresh() {
    }

    public Context getContext() {
        return this;
    }

    /** Jumps to another page: leaves this one, starts the intent with the two animations and plays the sound. */
    public void transitToActivity(Intent intent, int enterAnim, int exitAnim, int soundId) {
        if (intent == null) {
            return;
        }
        if (intent.getComponent() == null || !getClass().getName().equals(intent.getComponent().getClassName())) {
            internalTransition = true;
            didJumpOutOfPage();
        }
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
        RootAppBase app = RootAppBase.instance();
        if (soundId != 0 && app != null && app.soundPool != null && app.canPlaySound()) {
            app.soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
        }
    }

    public void startActivity(Intent intent, int enterAnim, int soundId) {
        transitToActivity(intent, enterAnim, 0, soundId);
    }

    /** Starts another app: not a jump between pages, so the game counts as left. */
    public void startExternalActivity(Intent intent) {
        startActivity(intent);
    }

    /** Called when this page is left for another one. */
    protected void didJumpOutOfPage() {
    }

    public static boolean isInternalActivityTransition() {
        return internalTransition;
    }

    /** Bytes the heap can still grow by. */
    public static long getAvailableMemory() {
        Runtime rt = Runtime.getRuntime();
        return rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
    }

    /**
     * The live page of that class, else a detached instance (no window) kept until released, for calling the
     * page's logic; each call must be matched by {@link #releaseInstance}.
     */
    public static synchronized <T extends Activity> T instance(Class<T> c) {
        Activity a = live.get(c);
        if (a == null) {
            a = detached.get(c);
            if (a == null) {
                try {
                    a = c.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("cannot create " + c.getSimpleName(), e);
                }
                detached.put(c, a);
            }
        }
        Integer n = retainCounts.get(a);
        retainCounts.put(a, n == null ? 1 : n + 1);
        return c.cast(a);
    }

    public static synchronized void releaseInstance(Activity a) {
        Integer n = retainCounts.remove(a);
        if (n != null && n > 1) {
            retainCounts.put(a, n - 1);
        } else if (a != null && detached.get(a.getClass()) == a) {
            detached.remove(a.getClass());
        }
    }
}
