/*
 * Defines the records of player actions sent to the server. Each concrete event holds public
 * fields and implements csv() by passing them, in a fixed order, to the shared helper, which puts
 * the simple class name, version and time in front. Subclasses of CellEvent that add no fields
 * reuse its x, z form; those with extra fields list x and z first themselves. The text is rebuilt
 * on every call, and nothing is cached.
 */
package com.belratix.dolphin.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One player action for the server to replay. Text form (csv()): "Name,version,time,field1,field2…" with the fields in
 * declaration order, booleans as 0/1 and strings URL-encoded (so they hold no ',' or ';'); getChangeEvents() appends
 * ",collectionItemId" and joins the events with ';'.
 */
public abstract class ChangeEvent {
    /** Server time of the action (GameContext.now()). */
    public int time;
    /** Sequence number stamped by GameContext.addChangeEvent (userInfo.changeEventVersion + 1). */
    public int version;
    /** A collectible the action found (0 = none), chosen by CollectionManager. */
    public int collectionItemId;

    /**
     * The order of the arguments a subclass passes to the helper is the order of the fields in the
     * text, so reordering them changes the line.
     */
    public abstract String csv();

    /**
     * The simple name of a nested class has no outer prefix: a BuyAnimal with version 5, time
     * 1000, itemId 12 and withFavor true gives BuyAnimal,5,1000,12,1.
     */
    protected String csv(Object... fields) {
        StringBuilder text = new StringBuilder(getClass().getSimpleName()).append(',').append(version).append(',').append(time);
        for (Object field : fields) {
            text.append(',');
            if (field instanceof Boolean) {
                text.append((Boolean) field ? 1 : 0);
            } else if (field instanceof String) {
                try {
                    // Encoding turns a space into '+' and a comma into %2C, so "a b,c" becomes
                    // a+b%2Cc.
                    text.append(URLEncoder.encode((String) field, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch is not reached.
                    throw new IllegalStateException(e);
                }
            } else if (field != null) {
                text.append(field);
            }
        }
        return text.toString();
    }

    /**
     * giftId is text, so it goes in URL-encoded.
     */
    public static class AcceptGift extends ChangeEvent {
        public String giftId;

        public String csv() {
            return csv(giftId);
        }
    }

    public static class IgnoreGift extends ChangeEvent {
        public String giftId;

        public String csv() {
            return csv(giftId);
        }
    }

    public static class BreedAnimal extends ChangeEvent {
        public int itemId;
        public int slot;

        public String csv() {
            return csv(itemId, slot);
        }
    }

    public static class BuyAllConstructableParts extends ChangeEvent {
        public int itemId;

        public String csv() {
            return csv(itemId);
        }
    }

    /**
     * withFavor follows the item id as 1 or 0.
     */
    public static class BuyAnimal extends ChangeEvent {
        public int itemId;
        public boolean withFavor;

        public String csv() {
            return csv(itemId, withFavor);
        }
    }

    public static class BuyPart extends ChangeEvent {
        public int itemId;
        public int quantity;
        public int constructableId;

        public String csv() {
            return csv(itemId, quantity, constructableId);
        }
    }

    public static class ClearAnimal extends ChangeEvent {
        public int slot;

        public String csv() {
            return csv(slot);
        }
    }

    public static class ClearCrossBreedAnimal extends ChangeEvent {
        public int pen;

        public String csv() {
            return csv(pen);
        }
    }

    public static class CollectAnimal extends ChangeEvent {
        public int slot;

        public String csv() {
            return csv(slot);
        }
    }

    /** x, z: world point where the baby is placed, or -1,-1 when it joins an existing habitat. */
    public static class CollectCrossBreedAnimal extends ChangeEvent {
        public int x;
        public int z;
        public int pen;

        public String csv() {
            // For a baby in pen 2 that joins a habitat, the line ends with ,-1,-1,2.
            return csv(x, z, pen);
        }
    }

    public static class CrossBreedAnimal extends ChangeEvent {
        public int childId;
        public int parent1Id;
        public int parent2Id;
        public int pen;

        public String csv() {
            return csv(childId, parent1Id, parent2Id, pen);
        }
    }

    /**
     * The fields are ints, so float figures such as a tracker's average must be converted before
     * they are stored here.
     */
    public static class DevicePerformanceStats extends ChangeEvent {
        public int averageFrameRate;
        public int frameRateDeviation;
        public int worstFrameRate;
        public int bestFrameRate;
        public int numberOfFrameRateSamples;

        public String csv() {
            return csv(averageFrameRate, frameRateDeviation, worstFrameRate, bestFrameRate, numberOfFrameRateSamples);
        }
    }

    public static class FeedAnimal extends ChangeEvent {
        public int itemId;

        public String csv() {
            return csv(itemId);
        }
    }

    public static class FertilizeAnimal extends ChangeEvent {
        public int slot;

        public String csv() {
            return csv(slot);
        }
    }

    public static class FertilizeCrossBreedAnimal extends ChangeEvent {
        public int pen;

        public String csv() {
            return csv(pen);
        }
    }

    public static class MicroTappable extends ChangeEvent {
        public int tappableId;

        public String csv() {
            return csv(tappableId);
        }
    }

    /**
     * The action is free text and goes URL-encoded.
     */
    public static class PerformAction extends ChangeEvent {
        public String action;

        public String csv() {
            return csv(action);
        }
    }

    /** charged: bought (true) or taken from storage (false); the same for the wall events. */
    public static class ReplaceGround extends ChangeEvent {
        public int x;
        public int z;
        public int itemId;
        public boolean charged;

        public String csv() {
            // Ground item 7 bought for cell 3, 4 gives ReplaceGround, version, time, then 3,4,7,1.
            return csv(x, z, itemId, charged);
        }
    }

    /**
     * Carries only x, while ReplaceWallz carries only z; otherwise the two lines have the same
     * shape.
     */
    public static class ReplaceWallx extends ChangeEvent {
        public int x;
        public int itemId;
        public boolean charged;

        public String csv() {
            return csv(x, itemId, charged);
        }
    }

    public static class ReplaceWallz extends ChangeEvent {
        public int z;
        public int itemId;
        public boolean charged;

        public String csv() {
            return csv(z, itemId, charged);
        }
    }

    public static class SellWallDecoration extends ChangeEvent {
        public int x;
        public int wallType;

        public String csv() {
            return csv(x, wallType);
        }
    }

    /**
     * Its fields match SellWallDecoration, so only the leading name tells the two lines apart.
     */
    public static class StoreWallDecoration extends ChangeEvent {
        public int x;
        public int wallType;

        public String csv() {
            return csv(x, wallType);
        }
    }

    public static class UnlockPen extends ChangeEvent {
        public int pen;

        public String csv() {
            return csv(pen);
        }
    }

    public static class UpgradeHabitat extends ChangeEvent {
        public int itemId;
        public boolean withFavor;

        public String csv() {
            return csv(itemId, withFavor);
        }
    }

    /** An action on the board cell at x, z (world units). */
    public abstract static class CellEvent extends ChangeEvent {
        public int x;
        public int z;

        /**
         * The field-less subclasses below inherit this, so each of their lines is just the name,
         * version, time, x and z.
         */
        public String csv() {
            return csv(x, z);
        }
    }

    public static class AddCell extends CellEvent {
        public int itemId;

        /**
         * Subclasses with extra fields override csv() and must repeat x and z first, because the
         * helper does not add them.
         */
        public String csv() {
            return csv(x, z, itemId);
        }
    }

    /** The cell moves to newX, newZ as item itemId (the rotation may change it). */
    public static class MoveCell extends CellEvent {
        public int newX;
        public int newZ;
        public int itemId;

        /**
         * The old position comes before the new one: moving from 1,2 to 3,2 as item 9 ends the
         * line with 1,2,3,2,9.
         */
        public String csv() {
            return csv(x, z, newX, newZ, itemId);
        }
    }

    public static class UnstoreCell extends CellEvent {
        public int itemId;

        public String csv() {
            return csv(x, z, itemId);
        }
    }

    public static class StartContract extends CellEvent {
        public int itemId;

        public String csv() {
            return csv(x, z, itemId);
        }
    }

    /**
     * Adds no fields, like the other cell events down to BuildConstructable.
     */
    public static class SellCell extends CellEvent {
    }

    public static class StoreCell extends CellEvent {
    }

    public static class HarvestCell extends CellEvent {
    }

    public static class ClearContract extends CellEvent {
    }

    public static class PrepareCell extends CellEvent {
    }

    public static class FertilizeCell extends CellEvent {
    }

    /** Watering a cell of the neighbour's board being visited. */
    public static class WaterCell extends CellEvent {
    }

    public static class BuildConstructable extends CellEvent {
    }

    public static class UnlockSlot extends ChangeEvent {
        public int slot;
        public boolean withFavor;

        public String csv() {
            return csv(slot, withFavor);
        }
    }

    /** Finishing an expansion under construction with gems. */
    public static class FertilizeExpansion extends ChangeEvent {
        public int expansionId;

        public String csv() {
            return csv(expansionId);
        }
    }

    /**
     * Expansion 4 bought with favor ends the line with 4,1.
     */
    public static class AddExpansion extends ChangeEvent {
        public int expansionId;
        public boolean withFavor;

        public String csv() {
            return csv(expansionId, withFavor);
        }
    }
}
