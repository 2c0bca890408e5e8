package com.belratix.base.util;

import android.util.Log;

import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.StormApi;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Offline copy of the login's system data (its version, items, category slots and quests) in the app's files dir,
 * so a login that omits unchanged system data can be completed from disk.
 */
public class GameContextOfflineCacheManager {
    private static final String[] KEYS = {"systemDataVersion", "items", "categorySlots", "quests"};
    private static final GameContextOfflineCacheManager instance = new GameContextOfflineCacheManager();
    private final ObjectMapper mapper = new ObjectMapper();

    public static GameContextOfflineCacheManager instance() {
        return instance;
    }

    private File file() {
        return new File(RootAppBase.instance().getFilesDir(), "gameContextCache.json");
    }

    /** Writes the system data of the login answer (replacing the old copy only once the new one is complete). */
    public synchronized boolean writeToDiskJackson(String json) {
        try {
            JsonNode login = mapper.readTree(json);
            ObjectNode kept = mapper.createObjectNode();
            for (String key : KEYS) {
                if (login.has(key)) {
                    kept.set(key, login.get(key));
                }
            }
            File file = file();
            File tmp = new File(file.getPath() + ".tmp");
            mapper.writeValue(tmp, kept);
            return tmp.renameTo(file);
        } catch (Exception e) {
            Log.w("Storm8", "cannot write the offline cache", e);
            return false;
        }
    }

    /** The cached system data, typed as StormApi parses it; null when there is none or it cannot be read. */
    public synchronized StormHashMap readFromDiskJackson() {
        try {
            return StormApi.parse(new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w("Storm8", "cannot read the offline cache: " + e);
            return null;
        }
    }
}
