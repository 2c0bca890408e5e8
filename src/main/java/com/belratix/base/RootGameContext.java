package com.belratix.base;

import com.belratix.app.model.AppConstants;

import java.util.HashMap;

/** Root of the game state container: the server's constants, the content version and when each key was last merged. */
public abstract class RootGameContext {
    public AppConstants appConstants;
    /** Appended as "?v=" to every image URL so the CDN serves the current content. */
    public String contentCdnVersion = (String) ConfigManager.instance().getValue("CLIENT_CONTENT_CDN_VERSION");

    private final HashMap<String, Long> timestamps = new HashMap<String, Long>();

    public abstract boolean hasChangeEvents();

    public abstract void mergeChanges(StormHashMap gameData);

    public abstract void cacheUserInfo();

    public abstract float getNewbieHelpTextDelayMultiplierInSeconds();

    public abstract float getZoomMinRatio();

    public abstract String getGameGuide();

    public abstract int getGuideImagePath();

    /** Records when the server last sent the given key. */
    public void updateTimestampForKey(String key) {
        synchronized (timestamps) {
            timestamps.put(key, System.currentTimeMillis());
        }
    }

    public void removeTimestampForKey(String key) {
        synchronized (timestamps) {
            timestamps.remove(key);
        }
    }
}
