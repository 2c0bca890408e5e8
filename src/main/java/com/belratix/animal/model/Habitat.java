/*
 * Per-habitat-type settings: completion rewards, sound, animal scale and X/Z offsets for left,
 * right and centre positions, and breeding timings and costs that UserSlot reads for maturity,
 * lifespan and fertilize prices. A non-zero isCrossBreed marks the animals AnimalItem treats as
 * cross-bred.
 */
package com.belratix.animal.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;

import java.util.Locale;

public class Habitat extends ModelObject {

    public int completeRewardCash;
    public int completeRewardFavorPoints;
    public int completeRewardExperience;
    public int completeRewardItemId;

    public String animalSoundFileName;

    public int flipLeftBillboard;
    public int flipRightBillboard;

    public int animalScaleLeft;
    public int animalScaleRight;
    public int animalScaleCenter;

    public int offsetXAnimalLeft;
    public int offsetXAnimalRight;
    public int offsetXAnimalCenter;

    public int offsetZAnimalLeft;
    public int offsetZAnimalRight;
    public int offsetZAnimalCenter;

    public int breedingMaturity;
    public int breedingInstantCompleteCost;
    public int breedingRecoverCost;
    public int breedingLifespan;
    public int breedingFavorCost;
    public int breedingCost;

    public int habitatType;
    public int isCrossBreed;

    public StormHashMap habitatUpgrades;

    /**
     * Builds path + "habitat<type>-<level>.png?v=<cdn version>", so type 2, level 3 gives
     * habitat2-3.png. Locale.ENGLISH keeps the numbers in ASCII digits on any device locale.
     */
    public static String habitatImageUrlWithHabitatType(int habitatType_, int level) {
        return String.format(Locale.ENGLISH, "%shabitat%d-%d.png?v=%s",
                GameContext.instance().appConstants.habitatImagePath, habitatType_, level, GameContext.instance().contentCdnVersion);
    }
}
