/*
 * Catalogue item with animal-game rules: sorts items into kinds from their inherited category and
 * subcategory codes, picks the items unlocked at a level, and splits an item's experience reward
 * between preparation stages and finishing. The habitat field decides whether an animal counts as
 * cross-bred. The kind checks only read item fields and can be called in any order.
 */
package com.belratix.animal.model;

import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.Attraction;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.model.ItemBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AnimalItem extends ItemBase {
    public static final int ITEM_CATEGORY_ANIMAL = 1;
    public static final int ITEM_CATEGORY_TREE = 2;
    public static final int ITEM_CATEGORY_CROP = 3;
    public static final int ITEM_CATEGORY_DECORATION = 6;
    public static final int ITEM_CATEGORY_SERVICE_BUILDING = 5;
    public static final int ITEM_CATEGORY_CONSTRUCTABLE_PART = 22;
    public static final int ITEM_CATEGORY_COLLECTION = 70;
    public static final int ITEM_CATEGORY_EXPANSION = 96;
    public static final int ITEM_CATEGORY_FEATURED = 97;

    @Deprecated
    public static final int ITEM_CATEGORY_FACTORY = -1;
    @Deprecated
    public static final int ITEM_CATEGORY_CONTRACT = -2;
    @Deprecated
    public static final int ITEM_CATEGORY_COMMERCIAL = -3;
    @Deprecated
    public static final int ITEM_CATEGORY_RESIDENTIAL = -4;
    @Deprecated
    public static final int ITEM_CATEGORY_STOVE = -6;
    @Deprecated
    public static final int ITEM_CATEGORY_WALL_TILE = -8;
    @Deprecated
    public static final int ITEM_CATEGORY_GROUND_TILE = -5;
    @Deprecated
    public static final int ITEM_CATEGORY_WALL_DECORATION = -7;

    /**
     * Subcategory values only mean something together with a category: 1 is a shop under
     * decorations but farm land under crops, and 3 is a door under decorations but a tree under
     * crops.
     */
    public static final int ITEM_SUBCATEGORY_DOOR = 3;
    public static final int ITEM_SUBCATEGORY_SHOP = 1;

    public static final int ITEM_SUBCATEGORY_FARM_LAND = 1;
    public static final int ITEM_SUBCATEGORY_TREE = 3;

    public Habitat habitat;
    public Attraction attraction;

    /**
     * Scans the shared item map and keeps items that match all four tests: minimum level equal to
     * the given level exactly, no favor cost, shown by the market, and bit value 4 of flags clear.
     * Order follows the HashMap and is unspecified, and a level with no matches yields an empty
     * list.
     */
    public static ArrayList<Item> loadItemsAtLevel(int level) {
        ArrayList<Item> itemsAtLevel = new ArrayList<>();

        HashMap<Integer, Item> allItems = GameContext.instance().items;
        Iterator<Integer> iter = allItems.keySet().iterator();
        while(iter.hasNext()) {
            Item item = allItems.get(iter.next());
            if (item.minLevel == level && item.favorCost == 0 && MarketActivity.staticIsItemVisible(item) && ((item.flags & 4) == 0))
                itemsAtLevel.add(item);
        }

        return itemsAtLevel;
    }

    /**
     * Gap between the last two animation timing points, e.g. timings 0, 0.5, 1.25 give 0.75; null
     * or fewer than two points give 0.
     */
    public float animationWaitTime() {
        ArrayList<Number> animationTimings = (ArrayList<Number>)this.animationTimings;
        if(animationTimings!=null) {
            if (animationTimings.size() >= 2) {
                return animationTimings.get(animationTimings.size() - 1).floatValue() - animationTimings.get(animationTimings.size() - 2).floatValue();
            }
        }
        return 0.0f;
    }

    public boolean isFactory(){
        return category == ITEM_CATEGORY_CROP && subcategory == ITEM_SUBCATEGORY_FARM_LAND;
    }

    public boolean isAnimal(){
        return category == ITEM_CATEGORY_ANIMAL;
    }

    public boolean isServiceBuilding() {
        return category == ITEM_CATEGORY_SERVICE_BUILDING;
    }

    public boolean isCollection() { return category == ITEM_CATEGORY_COLLECTION; }

    public boolean canWater() {
        return income > 0 || food > 0;
    }

    public boolean isTree(){
        return category == ITEM_CATEGORY_CROP && subcategory == ITEM_SUBCATEGORY_TREE;
    }

    /**
     * Any crop-category item that is neither farm land nor a tree.
     */
    public boolean isCrop(){
        return category == ITEM_CATEGORY_CROP && subcategory != ITEM_SUBCATEGORY_FARM_LAND && subcategory != ITEM_SUBCATEGORY_TREE;
    }

    public boolean isDecoration(){
        return category == ITEM_CATEGORY_DECORATION;
    }

    public boolean isContract(){
        return isCrop();
    }

    public boolean isEnergyRefill(){
		return rewardType == 7;
	}

    public boolean isDoor(){
        return category == ITEM_CATEGORY_DECORATION && subcategory == ITEM_SUBCATEGORY_DOOR;
    }

    public boolean isShop(){
        return category == ITEM_CATEGORY_DECORATION && subcategory == ITEM_SUBCATEGORY_SHOP;
    }

    public boolean isStamp() {
        return isServiceBuilding();
    }

    public boolean isCrossBreedAnimal() {
        return habitat != null && habitat.isCrossBreed != 0;
    }


    /**
     * A null habitat counts as not cross-bred here.
     */
    public boolean isRewardAnimal() {
        return isAnimal() && isLoot() && !isCrossBreedAnimal();
    }

    public boolean updatesFrame() {
        return (category == ITEM_CATEGORY_CROP ||
                category == ITEM_CATEGORY_DECORATION ||
                category == ITEM_CATEGORY_ANIMAL ||
                category == ITEM_CATEGORY_SERVICE_BUILDING ||
                isRoad() ||
                isRiver());
    }

    /**
     * Items with preparation stages, or that are constructable, give 0 here; other items give
     * their full experience.
     */
    public int addToWorldExperience() {
        return (preparationStages != null && !preparationStages.isEmpty()) || isConstructable() ? 0 : experience;
    }

    /**
     * Divides experience into stage count plus two parts and floors the result: 100 experience
     * over 3 stages gives floor(100 / 5.0) = 20. Without stages the share is 0.
     */
    public int preparationExperience() {
        if (preparationStages != null && !preparationStages.isEmpty()) {
            return (int) Math.floor(experience / (preparationStages.size() + 2.0));
        } else {
            return 0;
        }
    }


    public boolean isFood(){
        return rewardType == 7;
    }

    /**
     * With stages the list holds two equal shares, then the remainder after (stages + 1) shares:
     * 103 experience over 3 stages gives 20, 20, 23. Without stages it holds the full experience
     * as its only entry. With stages there are three entries whatever the stage count.
     */
    public List<Integer> netFinishExperience() {
        ArrayList<Integer> exps = new ArrayList<>();
        if (preparationStages != null && !preparationStages.isEmpty()) {
            int prepExp = preparationExperience();
            exps.add(prepExp);
            exps.add(prepExp);
            exps.add(experience - (preparationStages.size() + 1) * prepExp);
        } else {
            exps.add(experience);
        }
        return exps;
    }
}
