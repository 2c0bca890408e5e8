package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

import java.util.List;

/** The engine's tunables, served in the login's "appConstants" object (the app's AppConstants adds the animal ones). */
public class AppGameConstants extends ModelObject {
    public String achievementImagePath;
    public String animationsImagePath;
    public String areaImagePath;
    public String colorButtonImagePath;
    public String itemCategoryImagePath;
    public String itemImagePath;
    public String itemPreviewImagePath;
    public String itemThumbnailImagePath;
    public String questThumbnailImagePath;
    public String serverImagePathRoot;
    /** {"<ui image name>": "<path under serverImagePathRoot>"}. */
    public StormHashMap uiImagePaths;
    public String characterImagePath;
    public String defaultAvatar;
    public List<String> mandatoryAvatarItemLocations;
    public String googleAnalyticsAccountId = "";
    public String invitationEmailSubject;
    public String invitationEmailBody;
    public String tutorialGuide;
    /** A dictionary here turns the GetJar offer wall on. */
    public StormHashMap getJarInfo;
    /** Pitch of the board camera (0 = use the engine's default). */
    public float cameraSlope;
    public float zoomMinRatio;
    public float happinessNeutral;
    public float maxFpSuggestion;
    public float newbieHelpTextDelayMultiplier;
    public int newbieLevel;
    /** Seconds between uploads of the queued change events. */
    public int changeEventSyncInterval;
    public int cashRewardPileAmount;
    public int cashStoreCategory;
    public int cashStoreSubcategory;
    public int defaultWallTileItemId;
    public int energyPurchaseItemId;
    public int fertilizerItemId;
    public int masteryPointsForPlantingItem;
    public int minimumLevelForItemMastery;
    public int maxNumberMicroTappable;
    /** Seconds between micro-tappable spawns; 0 = none. */
    public int microtappableInterval;
    /** Bit mask of the InteractiveReward types shown as tappable billboards. */
    public int rewardEnableFlags;
    public float rewardShowingPeriod;
    public boolean isCollectionEnabled;
    public boolean unlockedMode;
    /** Particle effects run at full rate at or above this frame rate and stop below the cut-off. */
    public int particleTargetFPS;
    public int particleCutOffFPS;
    /** A frame gap (seconds) longer than this restarts the particles instead of advancing them. */
    public int particleTimeout;

    public float cameraSlope() {
        return cameraSlope > 0 ? cameraSlope : 1;
    }

    /** URL prefix of the guide character images. */
    public String characterImagePath() {
        return characterImagePath != null ? characterImagePath : (serverImagePathRoot != null ? serverImagePathRoot : "") + "characters/";
    }

    public int getParticleTargetFPS() {
        return particleTargetFPS > 0 ? particleTargetFPS : 30;
    }

    public int getParticleCutOffFPS() {
        return particleCutOffFPS > 0 ? particleCutOffFPS : 15;
    }

    public int getParticleTimeout() {
        return particleTimeout > 0 ? particleTimeout : 1;
    }

    /** The guide character shown in dialogs. */
    public String gameGuide() {
        return tutorialGuide;
    }

    /** Drawable of the guide; 0 here (the game's constants pick one). */
    public int guideImagePath() {
        return 0;
    }
}
