package com.belratix.dolphin.model;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ModelObject;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/**
 * One entry of the item catalogue (GameContext.items), as the server sends it. Sizes are in server points
 * (120 a cell), times in seconds. Rotated variants are items of their own that name their base in unrotatedItemId.
 */
public class ItemBase extends ModelObject {
    /** Orientation names used in texture file names, indexed by avatar/item orientation. */
    public static final String[] ROTATION_STRINGS = {"0", "1", "2", "3"};

    public int id;
    public String name;
    public String namePlural;
    public String imagePath;
    public int category;
    public int subcategory;
    public int flags;
    public int displayOrder;
    public int group;
    public int color;
    public long cost;
    public int favorCost;
    public long sellingPrice;
    /** Favor points that unlock the item before its minLevel; 0 when it cannot be unlocked early. */
    public int unlockFavorCost;
    public int experience;
    public int harvestExperience;
    public int income;
    public int food;
    public int energy;
    public int happiness;
    public int maturity;
    public int buildMaturity;
    public int lifespan;
    public int width;
    public int height;
    public int minLevel;
    public int minGroupSize;
    public int requirementItemId;
    /** The item this one is a rotated variant of; 0 when it is a base item. */
    public int unrotatedItemId;
    public int rewardType;
    public int rewardValue;
    public int rewardValue2;
    public StormHashMap itemView;
    /** Parts a constructable needs: partItemId -> {"quantity": n}. */
    public StormHashMap parts;
    public ArrayList<Object> preparationStages;
    public Object animationTimings;

    public ItemBase() {
    }

    /** The catalogue item with that id, or null. */
    public static Item loadById(int itemId) {
        GameContext gc = GameContext.instance();
        return gc == null || gc.items == null ? null : gc.items.get(itemId);
    }

    /** A duration as two display strings, amount and unit, e.g. ["3", "hours"]. */
    public static List<String> maturityStrings(int seconds) {
        String[] units = {"day", "hour", "minute", "second"};
        int[] lengths = {86400, 3600, 60, 1};
        int i = 0;
        // Walks down to the largest unit that is no longer than the duration; "second" is the
        // floor, so 0 or negative durations also end up there.
        while (i < 3 && seconds < lengths[i]) {
            i++;
        }
        // Rounds up in the chosen unit, e.g. 5400 s gives (5400 + 3599) / 3600 = 2, so ["2",
        // "hours"]; 86400 s gives ["1", "day"], while 0 s gives ["0", "seconds"].
        int amount = (seconds + lengths[i] - 1) / lengths[i];
        return Arrays.asList(String.valueOf(amount), amount == 1 ? units[i] : units[i] + "s");
    }

    public List<String> maturityStrings() {
        return maturityStrings(maturity);
    }

    public int getUnrotatedItemId() {
        // Every rotation of an item resolves to one id, so ownership and mastery lookups treat all
        // rotations as the same item.
        return unrotatedItemId > 0 ? unrotatedItemId : id;
    }

    /** Coins an action code of the action queue costs with this item (place, buy, contract, plow). */
    public long getCostForAction(int action) {
        return isPaidAction(action) ? cost : 0;
    }

    public int getFavorCostForAction(int action) {
        return isPaidAction(action) ? favorCost : 0;
    }

    private static boolean isPaidAction(int action) {
        // Only these action codes are charged; any other code costs neither coins nor favor.
        return action == 2 || action == 5 || action == 7 || action == 8 || action == 17;
    }

    public int unlockFp() {
        return unlockFavorCost;
    }

    /** Unlocked ahead of its level: the player has owned it already. */
    public boolean isUnlocked() {
        GameContext gc = GameContext.instance();
        // Uses the unrotated id, so owning any rotation of the item counts as owning it.
        String key = String.valueOf(getUnrotatedItemId());
        return (gc.userAnimals != null && gc.userAnimals.get(key) != null) || (gc.storedItems != null && gc.storedItems.get(key) != null);
    }

    public boolean hasItemMastery() {
        GameContext gc = GameContext.instance();
        List<?> tiers = gc.itemMastery == null ? null : gc.itemMastery.get(String.valueOf(getUnrotatedItemId()));
        return tiers != null && !tiers.isEmpty();
    }

    public StormHashMap parts() {
        return parts == null ? StormHashMap.EMPTY_MAP : parts;
    }

    public boolean isConstructable() {
        return parts != null && !parts.isEmpty();
    }

    public boolean isConstructablePart() {
        return category == Item.ITEM_CATEGORY_CONSTRUCTABLE_PART;
    }

    /** The constructable this item grows into once its parts are in. */
    public Item upgradedItem() {
        GameContext gc = GameContext.instance();
        // Returns the first match in the catalogue's iteration order, or null if nothing requires
        // this item.
        for (Item item : gc.items.values()) {
            if (item.requirementItemId == id && item.isConstructable()) {
                return item;
            }
        }
        return null;
    }

    public boolean showsConstruction() {
        return buildMaturity > 0;
    }

    /** The colour variants of this item (same group), in id order. */
    public List<Item> getVariations() {
        TreeMap<Integer, Item> variations = new TreeMap<Integer, Item>();
        // Group 0 means the item has no variants.
        if (group != 0) {
            for (Item item : GameContext.instance().items.values()) {
                if (item.group == group) {
                    variations.put(item.id, item);
                }
            }
        }
        // Falls back to the item alone, so the list is never empty.
        if (variations.isEmpty()) {
            variations.put(id, (Item) this);
        }
        return new ArrayList<Item>(variations.values());
    }

    /** An item can sit at 1/n of a cell along x when its width is a multiple of 1/n cell. */
    public int getXWorldPointDenominator() {
        return denominator(width);
    }

    public int getZWorldPointDenominator() {
        return denominator(height);
    }

    private static int denominator(int size) {
        // This is Euclid's gcd of the size and 120 (one cell). A width of 180 gives gcd 60, so 120
        // / 60 = 2 (half cells). A width of 40 gives 3, while a width of 240 or 0 gives 1.
        int a = Math.abs(size), b = 120;
        while (a != 0) {
            int t = b % a;
            b = a;
            a = t;
        }
        return 120 / b;
    }

    /** Centre of the footprint, in cells from the item's corner (where detail bubbles point). */
    public Vertex getOffset() {
        // 240 is twice the 120 points of a cell, so this is half the size in cells, e.g. a width
        // of 360 gives 1.5.
        return Vertex.make(width / 240.0f, 0, height / 240.0f);
    }

    /** How far (in cells) a detail bubble is pulled towards the camera, from the item's view. */
    public float getOffsetDetail() {
        return itemView == null ? 0 : itemView.getFloat("offsetDetail");
    }

    public boolean isLoot() {
        // Anything that costs neither coins nor favor counts as loot.
        return cost == 0 && favorCost == 0;
    }

    /** Items that grant something (expansion, energy, crates) rather than being placed. */
    public boolean isVirtual() {
        return rewardType != 0;
    }

    public boolean isStorable() {
        return !isVirtual();
    }

    public boolean isRoad() {
        return category == Item.ITEM_CATEGORY_DECORATION && subcategory == 2;
    }

    public boolean isRiver() {
        return category == Item.ITEM_CATEGORY_DECORATION && subcategory == 4;
    }

    public boolean isGroundTile() {
        return category == -5;
    }

    public boolean isWallTile() {
        return category == -8;
    }

    /** Decorations hung on a wall tile: windows and the like, and doors. */
    public boolean isWallDecoration() {
        return category == -7 || (category == Item.ITEM_CATEGORY_DECORATION && subcategory == Item.ITEM_SUBCATEGORY_DOOR);
    }
}
