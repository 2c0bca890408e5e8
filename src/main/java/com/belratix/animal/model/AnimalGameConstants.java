/*
 * Game-wide tuning values for the zoo, covering breeding, visitor avatars, particles and ratings,
 * held as public fields with three derived accessors. The game guide is the current player's
 * avatar, and its image path is derived from it. timeToTakeAPicture falls back to the default
 * constant when the field is zero or negative.
 */
package com.belratix.animal.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.model.AppGameConstants;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class AnimalGameConstants extends AppGameConstants {
    public static final float DEFAULT_TIME_TO_TAKE_A_PICTURE = 1.0f;
    public int recoverAnimalCost;
    public String habitatImagePath;
    public int numberOfFreeBreedingSlots;
    public int numberOfFreeCrossBreedingSlots;
    public int breedingUnlockDefaultFavorCost;
    public int crossBreedingUnlockDefaultFavorCost;
    public int minimumCrossBreedLevel;
    public int supplyFoodExperience;
    /**
     * AnimalCell shows birth particles above this count and treats reaching it as having the
     * maximum animals.
     */
    public int breedingThreshold;
    public int breedingCapacity;
    public int breedingNotificationTimeout;
    public boolean hideOutsideScene;
    public StormHashMap ratingSchedule;
    public int baseAvatarFrequency;
    public int timeAtAttraction;
    public int numberOfStoresToVisit;
    public float timeToTakeAPicture;
    public int numberOfAnimalsToSee;
    public int maxDeviationOfTimeAtAttraction;
    public int maxDeviationOfNumOfStoresToVisit;
    public int maxDeviationOfNumOfAnimalsToSee;
    /**
     * AnimalCell adds this to the current epoch time in seconds to hold dialogs back.
     */
    public int maxParticleDuration;
    public int timeForAvatarAction;
    public float ratioAvatarNumberToAttraction;
    public float ratioAvatarNumberToNumberRoadCell;
    public int avatarNumberCap;
    public int randomAnimationInterval;


    @Override
    public String gameGuide() {
        return GameContext.instance().userInfo.avatar;
    }

    public float timeToTakeAPicture() {
        return this.timeToTakeAPicture <= 0 ? DEFAULT_TIME_TO_TAKE_A_PICTURE : this.timeToTakeAPicture;
    }

    @Override
    public int guideImagePath() {
        return ImageUtilExtensions.avatarProfileImageWithAvatar(this.gameGuide());
    }
}
