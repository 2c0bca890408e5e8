package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;

/** The player's energy, kept in memory: full at start, capped by the level's maximum (GameContext.energySchedule). */
public class PlayerData {
    private static PlayerData instance;
    private static final int DEFAULT_MAX_ENERGY = 10;

    private int energy = -1;

    public static synchronized PlayerData instance() {
        if (instance == null) {
            instance = new PlayerData();
        }
        return instance;
    }

    /** energySchedule {"<level>": max energy}; the highest level listed at or below the player's counts. */
    public int maxEnergy() {
        GameContext gc = GameContext.instance();
        if (gc.energySchedule == null || gc.userInfo == null) {
            return DEFAULT_MAX_ENERGY;
        }
        for (int level = gc.userInfo.getLevel(); level > 0; level--) {
            if (gc.energySchedule.containsKey(String.valueOf(level))) {
                return gc.energySchedule.getInt(String.valueOf(level));
            }
        }
        return DEFAULT_MAX_ENERGY;
    }

    public synchronized void addToEnergy(int amount) {
        int max = maxEnergy();
        energy = Math.min(max, (energy < 0 ? max : energy) + amount);
    }
}
