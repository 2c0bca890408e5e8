package com.belratix.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belratix.app.AppConfig;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MandatoryDialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.ProcessingView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application base: game flavour flags, the foreground page, page jumps, UI/GL thread posting, sounds and the
 * start-up wiring (AppConfig, the ConfigManager singletons the base views look up, page registry, sounds).
 * The game screen calls login() once it is up.
 */
public class RootAppBase extends Application {
    private static RootAppBase app;
    /** The engine's GL work; the renderer is a stand-in here, so one worker thread keeps it in order. */
    private static final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
        // One thread, so GL runnables run one at a time in the order they were posted.
        Thread t = new Thread(r, "GLThread");
        // Daemon, so this worker never keeps the process alive.
        t.setDaemon(true);
        return t;
    });

    public static boolean FARM_STORY, CITY_STORY, RESTAURANT_STORY, BAKERY_STORY, TREASURE_STORY, FASHION_STORY, ZOO_STORY,
            ZOO_STORY2, PETSHOP_STORY, ANIMAL_STORY, NEW_ITEM_MOVE_MODE, USE_BLOCK_EXPANSION, NIGHTCLUB_STORY, EMPIRE_STORY,
            CRIME_STORY, RPG_STORY;

    public volatile boolean offlineCachePopulated;
    public boolean apiCallCompleted;
    public boolean isNetworkAlive;
    public boolean hasLoaded;
    public StormHashMap loginCallResult;
    public ProcessingView processingView;
    public SharedPreferences preferences;
    public long syncTime;
    public SoundPool soundPool;
    public HashMap<String, Integer> loadedSounds;

    private S8ActivityBase currentActivity;
    private boolean showingConnectionError;

    public static boolean FARM_STORY() { return FARM_STORY; }
    public static boolean CITY_STORY() { return CITY_STORY; }
    public static boolean RESTAURANT_STORY() { return RESTAURANT_STORY; }
    public static boolean FASHION_STORY() { return FASHION_STORY; }
    public static boolean ZOO_STORY() { return ZOO_STORY; }
    public static boolean ZOO2_STORY() { return ZOO_STORY2; }
    public static boolean PETSHOP_STORY() { return PETSHOP_STORY; }
    public static boolean ANIMAL_STORY() { return ANIMAL_STORY; }
    public static boolean NIGHTCLUB_STORY() { return NIGHTCLUB_STORY; }
    public static boolean TREASURE_STORY() { return TREASURE_STORY; }
    public static boolean RPG_STORY() { return RPG_STORY; }
    /** Flavours this build has no package for. */
    public static boolean CREATURE_STORY() { return false; }
    public static boolean PET_HOTEL_STORY() { return false; }

    /** Indoor games: the shop has walls and a floor. */
    public static boolean HAS_WALLS_AND_GROUND() {
        return RESTAURANT_STORY || FASHION_STORY || NIGHTCLUB_STORY || PETSHOP_STORY;
    }

    public static boolean HAS_ON_BOARD_EXPANSION() {
        return USE_BLOCK_EXPANSION;
    }

    /** The animal games' daily bonus shows four day badges. */
    public static boolean HAS_4DAY_DAILY_BONUS() {
        return ANIMAL_STORY;
    }

    public RootAppBase() {
        // Set in the constructor, before onCreate, so instance() already works during onCreate.
        app = this;
    }

    public static RootAppBase instance() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init();
        preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        ConfigManager config = ConfigManager.instance();
        config.setValue("AppBase", this);
        config.setValue("GameContext", GameContext.instance());
        config.setValue("DialogManager", DialogManager.instance());
        config.setValue("GameController", GameController.instance());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) {
                if (a instanceof S8ActivityBase) {
                    // Only S8ActivityBase pages count. Resuming any other activity leaves the
                    // previous page as current.
                    currentActivity = (S8ActivityBase) a;
                    ViewUtil.pageShown(currentActivity);
                }
            }

            public void onActivityDestroyed(Activity a) {
                // Cleared only if the destroyed page is still the current one, so a late destroy
                // cannot wipe a page resumed after it.
                if (currentActivity == a) {
                    currentActivity = null;
                }
            }

            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        });
        registerActivities();
        loadSound();
    }

    /** The page in the foreground (the last resumed one). */
    public S8ActivityBase currentActivity() {
        return currentActivity;
    }

    /** Pages are registered with CallCenter by the game (App); the base has none of its own. */
    protected void registerActivities() {
    }

    /** Hook: the game screen calls it once it is up. The game (AppBase) handles the answer. */
    public void login() {
        StormApi.instance().login(this, null);
    }

    /** Hook: the game's notion of its background page (AppBase: the game screen). */
    public boolean isBackgroundActivity(S8ActivityBase activity) {
        return false;
    }

    /** Opens the page by name (legacy controller names allowed) from the foreground page; unknown names are ignored. */
    public static void jumpToPage(String page, int enterAnim, int exitAnim, int sound) {
        // With no app, no foreground page, or a name CallCenter does not know, nothing happens.
        S8ActivityBase from = app == null ? null : app.currentActivity();
        Intent intent = from == null ? null : CallCenter.getActivityIntent(from, page);
        if (intent != null) {
            from.transitToActivity(intent, enterAnim, exitAnim, sound);
        }
    }

    public static void runOnUiThread(Runnable r) {
        // Always posts, even from the UI thread, so r runs later and never inline.
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs on the UI thread; with waitUntilDone the caller waits for it (inline when already on the UI thread). */
    public static void runOnUiThread(final Runnable r, boolean waitUntilDone) {
        if (!waitUntilDone) {
            runOnUiThread(r);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            // Waiting on the latch from the UI thread would never end, because the posted runnable
            // could not run there.
            r.run();
        } else {
            final CountDownLatch done = new CountDownLatch(1);
            runOnUiThread(() -> {
                try {
                    r.run();
                } finally {
                    // Counted down in finally, so an exception in r does not leave the caller
                    // waiting forever.
                    done.countDown();
                }
            });
            try {
                done.await();
            } catch (InterruptedException e) {
                // If interrupted, the caller stops waiting while r may still run later; the
                // interrupt flag is restored.
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void runOnGLThread(Runnable r) {
        glThread.execute(r);
    }

    /** Creates the sound pool; the game then loads its sounds and turns on "SOUNDS_LOADED". */
    public void loadSound() {
        // At most 4 sounds play at once; SoundPool drops a stream to start a fifth.
        soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        loadedSounds = new HashMap<String, Integer>();
    }

    /** Loads the raw resource of that name (if the build has it) under its name. */
    public void loadSound(String name) {
        int raw = ResourceHelper.getRaw(name);
        // 0 means the build has no raw resource of that name. The name stays out of loadedSounds,
        // so playSound ignores it.
        if (raw != 0) {
            loadedSounds.put(name, soundPool.load(this, raw, 1));
        }
    }

    public boolean canPlaySound() {
        return ConfigManager.instance().boolValue("SOUNDS_LOADED");
    }

    public void playSound(String name) {
        // Silent before loadSound() and for names never loaded.
        Integer id = loadedSounds == null ? null : loadedSounds.get(name);
        if (id != null && canPlaySound()) {
            // Full volume on both channels, priority 1, no loop, normal rate.
            soundPool.play(id, 1f, 1f, 1, 0, 1f);
        }
    }

    public void playTapSound() {
        playSound("main_menu_clicked");
    }

    /** A blocking failure message over the foreground page; closing it logs in again. */
    public void showConnectionError(String reason) {
        S8ActivityBase activity = currentActivity();
        Log.w("Storm8", "connection error: " + reason);
        // Only one error dialog shows at a time. Errors raised while it is up, or with no
        // foreground page, are only logged.
        if (activity == null || showingConnectionError) {
            return;
        }
        showingConnectionError = true;
        MessageDialogView view = MessageDialogView.getViewWithFailureMessage(activity,
                reason + ". Please check your connection and try again.");
        view.show(v -> {
            // The flag is cleared before the retry, so a failing login can show a new dialog.
            showingConnectionError = false;
            login();
        });
    }

    public void showMandatoryDialog(MandatoryNotice notice) {
        MandatoryDialogView view = new MandatoryDialogView(currentActivity());
        view.init(notice);
        view.show();
    }

    public static String getVersionName() {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure, including a null app, gives "".
            return "";
        }
    }
}
