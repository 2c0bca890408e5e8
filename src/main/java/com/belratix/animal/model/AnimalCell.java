/*
 * Adds zoo behaviour to the base cell: it chooses the view class for each item kind, decides
 * whether harvest, feeding and actions are available from flags, timers and item data, and picks
 * the texture frame to draw. Animal counts and habitat levels come from UserAnimal records looked
 * up by the unrotated item id, and numberOfAnimals caches the count per cell for a short random
 * interval. increaseNumberOfAnimals and increaseHabitatLevel update that record, then play
 * particles and sounds and hold dialogs back for maxParticleDuration. income scales the base
 * income by the animal count and the habitat's harvest bonus.
 */
package com.belratix.animal.model;

import com.belratix.animal.view.HabitatDriveStar;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.SoundEffect;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.view.BuildingDriveStar;
import com.belratix.dolphin.view.CropDriveStar;
import com.belratix.dolphin.view.DecorationDriveStar;
import com.belratix.dolphin.view.FarmDriveStar;
import com.belratix.dolphin.view.GroundTileDriveStar;
import com.belratix.dolphin.view.MultiPhaseItemDriveStar;

import java.util.List;
import java.util.Random;

public class AnimalCell extends CellBase {
    /**
     * Wall-clock milliseconds of the last reload of cachedAnimalCount.
     */
    private long lastCachedTime = 0;
    /**
     * Zero also means not yet loaded, so a habitat with no animals reloads on every call.
     */
    public int cachedAnimalCount;
    /**
     * validPathsAroundCell skips road cells where this is set.
     */
    public boolean pathInUse;

    public AnimalCell(int positionX, int positionZ, int itemId, int startTime) {
        super(positionX, positionZ, itemId, startTime);
    }

    public AnimalCell(int positionX, int positionZ, int itemId, int startTime, int flags) {
        super(positionX, positionZ, itemId, startTime, flags);
    }

    public AnimalCell(int positionX, int positionZ, int itemId, int secondaryItemId, int state, int startTime, int flags) {
        super(positionX, positionZ, itemId, secondaryItemId, state, startTime, flags);
    }

    public AnimalCell(Vertex vertex, int itemId) {
        super(vertex, itemId);
    }

    /**
     * The first matching branch wins: roads and rivers are checked before the item id, animals
     * before preparation stages, and anything unmatched gets a crop view refreshed with frequency
     * 15.
     */
    @Override
    public DriveStar driveStarInstanceForThisModel() {
        Item item = getItem();
        int id = this.itemId;
        DriveStar cell;
        if (item.isRoad() || item.isRiver()) {
            cell = new DecorationDriveStar(this);
        } else if (id == 2) {
            // ground tile
            cell = new GroundTileDriveStar(this);
        } else if (item.isAnimal()) {
            cell = new HabitatDriveStar(this);
        } else if (item.preparationStages != null && item.preparationStages.size() > 0) {
            cell = new MultiPhaseItemDriveStar(this);
        } else if (item.isServiceBuilding() || (item.isDecoration() && item.maturity > 0)) {
            cell = new BuildingDriveStar(this);
        } else {
            CropDriveStar farmCell = new CropDriveStar(this);
            farmCell.setRefreshFrequency(15);
            cell = farmCell;
        }
        return cell;
    }

    /**
     * The tutorial can veto first. Items with a maturity are harvestable once now reaches start
     * time plus maturity and the cell is not dead, or whenever flag bit 2 is set; with no start
     * time only bit 2 counts. A start of 1000 with maturity 300 becomes harvestable at 1300. Items
     * without maturity depend only on flag bit 1.
     */
    @Override
    public boolean canHarvest() {
        if (TutorialParser.instance().harvestAllowedForCell((Cell) this) == false)
            return false;

        Item item = getItem();
        if (item.maturity > 0) {
            if (getStartTime() <= 0) {
                return (flags & 2) != 0;
            }

            return GameContext.instance().now() >= getStartTime() + item.maturity && !isDead()
                    || ((flags & 2) != 0);

        } else {
            return (flags & 1) != 0;
        }
    }

    /**
     * Flag 4 is computed rather than read from the bits: false on a foreign board for items with
     * lifespan 0, otherwise the result of canHarvest.
     */
    @Override
    public boolean flagIsSet(int flag) {
        if (flag == 4) {
            if (GameContext.instance().isCurrentBoardForeign() == true && getItem().lifespan == 0)
                return false;
            return canHarvest();
        }
        return (flags & flag) != 0;
    }

    /**
     * The frame count comes from the item's textures list, or from preparationTextures while in
     * preparation. Stage 1 of 4 with 8 textures gives frame 2, and a negative stage gives the last
     * frame. Habitats use level minus one; other items with maturity scale by progress, so 10
     * textures at 55 percent give 4. The view refreshes only when the frame changes.
     */
    @Override
    public int frameId() {
        int frameId;
        Item item = getItem();

        int itemId = item.id;
        int maxFrames;

        List textures = item.itemView.getArray("textures");
        if (textures != null) {
            maxFrames = textures.size();
        }
        else
            maxFrames = 0;

        if (itemId == 2 || itemId == 3) {
            frameId = 0;
        }
        else if (item.isRoad()) {
            frameId = roadNeighbors;
        }else if (item.isRiver()) {
            frameId  = riverNeighbors;
        }
        else if (isInPreparation() == true) {
            int stage = currentPreparationStage();
            int frames;

            List preparationTextures = item.itemView.getArray("preparationTextures");
            if(preparationTextures != null)
                frames = preparationTextures.size();
            else
                frames = 0;

            if (frames <= 0)
                frameId = 0;
            else {
                // Replaced so the clamp below uses the preparation texture count.
                maxFrames = frames;
                if(stage < 0)
                    frameId = frames - 1;
                else
                    frameId = (stage * frames) / item.preparationStages.size();
            }
        }
        else if (item.habitat != null) {
            frameId = currentHabitatLevel() - 1;
        }
        else {
            int maturity = item.maturity;
            if (maturity == 0)
                frameId = maxFrames - 1;
            else
                frameId = (int)((maxFrames - 1) * percentCompleted());
        }

        // Values above the range drop to the last frame, and negative values also wrap to the last
        // frame; with no textures the result is -1.
        frameId = frameId > maxFrames - 1 ? maxFrames - 1 : frameId;
        frameId = frameId < 0 ? maxFrames - 1 : frameId;

        if (lastFrameId != frameId) {
            lastFrameId = frameId;
            associatedView().refresh();
        }

        return frameId;
    }

    @Override
    public boolean canClean() {
        return false;
    }

    /**
     * Rejects the current id and id 2. A crop target is allowed when either item names the other
     * as its requirement; any other target only when it requires this cell's item. Ids that do not
     * load are rejected.
     */
    @Override
    public boolean canTransitionToItemId(int targetItemId) {
        if (this.itemId == targetItemId || targetItemId == 2)
            return false;

        Item targetItem = Item.loadById(targetItemId);
        if (targetItem != null) {
            if (targetItem.category == AnimalItem.ITEM_CATEGORY_CROP) {
                if ((targetItem.requirementItemId == this.itemId) ||
                        (targetItem.id == getItem().requirementItemId)) {
                    return true;
                }
                else
                    return false;
            }
            if (targetItem.requirementItemId == this.itemId)
                return true;
        }
        return false;
    }

    @Override
    public boolean canMove() {
        return true;
    }

    @Override
    public boolean canShowMarket() {
        // Only a factory with no secondary item offers the market.
        if (getItem().isFactory() && secondaryItemId == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isWaterable() {
        if(isUnderConstruction() || isInPreparation() || isBeingAdded())
            return false;
        return super.isWaterable();
    }

    /**
     * Non-animal cells and habitats in preparation report 0. The count is reloaded when the cache
     * is 0, a refresh is asked for, or it is older than a random 500 to 699 ms, which spreads
     * reloads over time. Without a record the old cached value is kept but the timestamp still
     * moves.
     */
    public int numberOfAnimals(boolean refresh) {
        int count = 0;
        if(getItem().isAnimal() && isInPreparation() == false) {
            int update = new Random().nextInt(200) + 500;
            if (cachedAnimalCount == 0 || refresh || System.currentTimeMillis() - lastCachedTime > update) {
                UserAnimal ua = UserAnimal.loadById(getItem().getUnrotatedItemId());
                if (ua != null)
                    cachedAnimalCount = ua.count;
                lastCachedTime = System.currentTimeMillis();
            }
            return cachedAnimalCount;
        }

        return count;
    }

    public int numberOfAnimals() {
        return numberOfAnimals(false);
    }

    public int currentHabitatLevel() {
        int level = 1;
        if(getItem().isAnimal() && isInPreparation() == false) {
            UserAnimal ua = UserAnimal.loadById(getItem().getUnrotatedItemId());
            if(ua != null)
                level = ua.habitatLevel;
        }

        return level;
    }

    /**
     * An existing record and this cell's cache both go up by one; a missing record is created and
     * stored in userAnimals without touching the cache. A count above breedingThreshold shows the
     * baby particle, or the family particle when it equals breedingCapacity.
     */
    public void increaseNumberOfAnimals() {
        UserAnimal ua;
        if(getItem().isAnimal()) {
            ua = UserAnimal.loadById(getItem().getUnrotatedItemId());
            if(ua != null) {
                ua.count++;
                cachedAnimalCount++;
            }
            else {
                ua = new UserAnimal(getItem().getUnrotatedItemId(), 1, 1);
                GameContext.instance().userAnimals.put(String.valueOf(getItem().getUnrotatedItemId()), ua);
            }

            if(ua.count > GameContext.instance().appConstants.breedingThreshold) {
                StormHashMap particleDict = GameContext.instance().driveStarData.getDictionary("eventParticles");
                String particleName = "collectBaby";
                String sfx = "particle_baby_born";

                if(ua.count == GameContext.instance().appConstants.breedingCapacity) {
                    particleName = "completeFamily";
                }
                showEventParticle(particleDict.getString(particleName));
                SoundEffect.play(sfx);
                // keep dialogs from showing while the particle effect plays
                ViewUtil.dontShowDialogsUntil = (int)(System.currentTimeMillis() / 1000) + GameContext.instance().appConstants.maxParticleDuration;
            }
            QuestManager.instance().haveItem(getItem());
        }
    }

    /**
     * Expects a UserAnimal record to exist. Going past the last upgrade, for example from level 3
     * to 4 with 3 upgrades, shows the completion particle without a sound; earlier levels show the
     * upgrade particle and play the construction sound.
     */
    public void increaseHabitatLevel() {
        UserAnimal ua;
        if(getItem().isAnimal()) {
            ua = UserAnimal.loadById(getItem().getUnrotatedItemId());
            ua.habitatLevel++;
            StormHashMap particleDict = GameContext.instance().driveStarData.getDictionary("eventParticles");
            if(ua.habitatLevel > getItem().habitat.habitatUpgrades.size()) {
                showEventParticle(particleDict.getString("completeHabitat"));
            }
            else {
                showEventParticle(particleDict.getString("upgradeHabitat"));
                SoundEffect.play("particle_construction");
            }
            // keep dialogs from showing while the particle effect plays
            ViewUtil.dontShowDialogsUntil = (int)(System.currentTimeMillis() / 1000) + GameContext.instance().appConstants.maxParticleDuration;
        }
    }

    /**
     * Needs at least two animals and flag bit 0x400.
     */
    public boolean canShowBabyAnimal() {
        return this.getItem().isAnimal() && numberOfAnimals() >= 2 && (flags & 0x400) != 0;
    }

    @Override
    public boolean canFertilize() {
        return false;
    }

    /**
     * Feeding needs an animal item, a start time of exactly 0, and no construction, preparation or
     * pending add.
     */
    public boolean canFeed() {
        if (!getItem().isAnimal() || getStartTime() != 0 || isUnderConstruction() || isInPreparation() || isBeingAdded())
            return false;
        else
            return true;
    }

    /**
     * The bonus is read from the upgrade entry keyed by level minus one, so level 2 reads entry 1;
     * a missing entry leaves the multiplier at 1. A bonus of 25 gives 1.25, and 4 animals at base
     * 10 yield 50; fractions round up.
     */
    public int incomeHabitatLevel(int habitatLevel) {
        Item item = getItem();
        int income = 0;
        if(item != null && item.isAnimal()) {
            float roiMultiplier = 1.0f;
            int bonusFactor = 0;
            if(item.habitat != null && item.habitat.habitatUpgrades != null && item.habitat.habitatUpgrades.getDictionary(String.valueOf(habitatLevel - 1)) != null)
                bonusFactor = item.habitat.habitatUpgrades.getDictionary(String.valueOf(habitatLevel - 1)).getInt("harvestBonusFactor");
            roiMultiplier += bonusFactor / 100f;

            float roi = super.income();
            float totalProfit = numberOfAnimals() * roi * roiMultiplier;
            income = (int) Math.ceil(totalProfit);
        }

        return income;
    }

    @Override
    public int income() {
        return this.getItem().isAnimal() ? incomeHabitatLevel(this.currentHabitatLevel()) : super.income();
    }

    /**
     * Because && binds tighter than ||, this is true when the habitat is under construction or
     * being built, or when it can neither be fed nor harvested, is not in preparation and item
     * flag bit 4 is clear.
     */
    @Override
    public boolean canShowActions() {
        Item item = getItem();
        if (item.isAnimal()) {
            return isUnderConstruction() || isBeingBuilt() || !canFeed() && !canHarvest() && !isInPreparation() && ((item.flags & 4) == 0);
        }
        return super.canShowActions();
    }

    @Override
    public int cleanedItemId() {
        return 0;
    }

    /**
     * Only farm views show particles; a game-loop timer, given maxParticleDuration, then clears
     * the view's particle file.
     */
    public void showParticle(String particleFileName) {
        DriveStar view = associatedView();
        if(view instanceof FarmDriveStar) {
            FarmDriveStar farmDriveStar = (FarmDriveStar)view;
            farmDriveStar.showParticle(particleFileName, 1, 0.0f);
            final GameLoopTimerSelector selector = GameLoopTimerSelector.timerSelector("FarmDriveStar.setParticleFile()", new Runnable() {
                @Override
                public void run() {
                    ((FarmDriveStar)view).setParticleFile(null);
                }
            }, GameContext.instance().appConstants.maxParticleDuration, 0.0, true);
            GameController.instance().addGameLoopTimerSelector(selector);
        }
    }

    @Override
    public int harvestExperience() {
        return 0;
    }

    /**
     * Uses breedingThreshold rather than breedingCapacity as the limit.
     */
    @Override
    public boolean hasMaxAnimals() {
        return numberOfAnimals() >= GameContext.instance().appConstants.breedingThreshold;
    }
}
