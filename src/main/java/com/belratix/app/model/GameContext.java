package com.belratix.app.model;

import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.particleSys.ParticleScheme;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The game state of this app: everything the server sends is merged into its public fields (one field per key).
 * The clock is the server's: now() = userInfo.serverTime + device seconds since the login answer arrived.
 */
public class GameContext extends GameContextBase {
    private static GameContext instance;

    /** Promotions: {"dialog"|"avatar"|"billboard"|"socialRow": {"ads": [...]}}. */
    public StormHashMap ads;
    /** The karma board: the neighbours ranked by karma ({profileId, name, level, avatar, karma, happiness}). */
    public ArrayList<Object> karmaBoard;
    /** {"receivedGifts": [ReceivedGiftItem]}. */
    public StormHashMap news;
    /** Particle emitters by effect file name. */
    public HashMap<String, ArrayList<ParticleScheme>> particleSystemSchemes;

    /** A fresh, unshared context (the singleton is made by instance()). */
    public GameContext() {
    }

    /**
     * Synchronized so two threads cannot each create a context.
     */
    public static synchronized GameContext instance() {
        if (instance == null) {
            instance = new GameContext();
            // Registered on first creation, so views that look up "GameContext" get this same
            // singleton.
            ConfigManager.instance().setValue("GameContext", instance);
        }
        return instance;
    }

    /** Called when the login answer arrives: its serverTime is the server's clock at this device moment. */
    public void updateLoginTime() {
        if (this.userInfo != null) {
            // Device seconds at the moment the answer arrived; now() adds the device time since
            // then to serverTime. Skipped while there is no userInfo.
            this.userInfo.clientTime = System.currentTimeMillis() / 1000;
        }
    }
}
