package com.belratix.dolphin.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;

import java.util.ArrayList;

/** The player's profile and wallet, the server clock at login and the last change-event version the server applied. */
public class UserInfo extends ModelObject {
    private static final String SETTINGS = "UserSettings";
    private static final String EFFECTS_SOUND = "effectsSoundEnabled";

    public String name;
    /** JSON of the zoo-keeper avatar (e.g. {"gender":"female","index":1}); empty until the player picks one. */
    public String avatar;
    public String helpUrl;
    public long cash;
    /** Gems ("favor points"). */
    public int favorAmount;
    public int experience;
    /** The experience the HUD shows; lags behind experience until the XP rewards are collected. */
    public int displayExperience;
    public int karmaAmount;
    public int food;
    public int pendingFood;
    public int totalCollectedFood;
    /** Neighbours + 1. */
    public int groupSize;
    /** Zoo rating: stars * 100. */
    public int happiness;
    public int slotsUnlocked;
    public long totalSpentCash;
    public int totalSpentFavorPoints;
    /** {"<achievementId>": rank}. */
    public StormHashMap achievementRanks;
    /** Server epoch seconds when the login answer was made. */
    public int serverTime;
    /** Device epoch seconds when serverTime arrived (restamped by GameContext.updateLoginTime()). */
    public long clientTime = System.currentTimeMillis() / 1000;
    public int changeEventVersion;
    /** The sound-effects switch of the settings screen, kept on the device by cacheSettings(). */
    public boolean effectsSoundEnabled = settings() == null || settings().getBoolean(EFFECTS_SOUND, true);

    /**
     * Level from GameContext.levelSchedule, the experience at which each level from 2 on starts:
     * 1 + the thresholds reached, at most the schedule's length (its last entry closes the top level).
     */
    public int getLevel() {
        ArrayList<Object> schedule = GameContext.instance().levelSchedule;
        if (schedule == null) {
            return 1;
        }
        int level = 1;
        for (Object threshold : schedule) {
            if (experience >= ((Number) threshold).intValue()) {
                level++;
            }
        }
        return Math.max(1, Math.min(level, schedule.size()));
    }

    public void setExperience(int newExperience) {
        setExperience(newExperience, true);
    }

    /** updateDisplay false: the HUD keeps the old value until the experience reward is collected. */
    public void setExperience(int newExperience, boolean updateDisplay) {
        experience = newExperience;
        if (updateDisplay) {
            displayExperience = newExperience;
        }
    }

    public void setDisplayExperience(int newDisplayExperience) {
        displayExperience = newDisplayExperience;
    }

    /** Spends gems. */
    public void adjustFavorAmount(int cost) {
        favorAmount -= cost;
        totalSpentFavorPoints += cost;
    }

    public boolean isAvatarSet() {
        return avatar != null && avatar.length() > 0;
    }

    public boolean isEffectsSoundEnabled() {
        return effectsSoundEnabled;
    }

    /** Keeps the player's settings on the device. */
    public void cacheSettings() {
        SharedPreferences settings = settings();
        if (settings != null) {
            settings.edit().putBoolean(EFFECTS_SOUND, effectsSoundEnabled).commit();
        }
    }

    private static SharedPreferences settings() {
        RootAppBase app = RootAppBase.instance();
        return app == null ? null : app.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    /** Face drawable for a happiness ratio (happiness per visitor): 1 happy (>= 1), 2 content (>= 0.5), 3 unhappy. */
    public static String happinessIconForRatio(float ratio) {
        return "happiness_icon_" + (ratio >= 1 ? 1 : ratio >= 0.5f ? 2 : 3);
    }
}
