/*
 * Cross-breeding pen holding two parents and a child. Timings and costs come from the
 * CrossBreeding record that BoardManager finds for the parent pair. The flags field holds the bits
 * in CrossBreedingFlags. With childId 0, hasExpired and readyToCollect return false.
 */
package com.belratix.animal.model;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ModelObject;
import com.belratix.base.util.StringUtil;

public class UserPen extends ModelObject {

    public int parent1Id;
    public int parent2Id;
    public int childId;
    public int flags;
    public int pen;
    public double startTime;

    /**
     * Later checks override earlier text, so expired beats ready, which beats the remaining time.
     */
    public String description() {
        String text = "Ready in " + timeRemaining();
        if (hasExpired()) {
            text = "It ran away!";
        } else if (readyToCollect()) {
            text = "Ready to place";
        }
        return text;
    }

    /**
     * Empty when the child item or the parent pair's record is missing; otherwise maturity minus
     * whole elapsed time, floored at 0.
     */
    public String timeRemaining() {
        Item item = Item.loadById(childId);
        CrossBreeding crossBreeding = BoardManager.instance().crossBreedingInfoWithParents(parent1Id, parent2Id);
        return item == null || crossBreeding == null ? "" : StringUtil.stringWithTimeFormat(Math.max(0, crossBreeding.maturity - (int) timeElapsed()));
    }

    public double timeElapsed() {
        return GameContext.instance().nowAsDouble() - this.startTime;
    }

    public boolean hasExpired() {
        if (childId != 0) {
            CrossBreeding crossBreeding = BoardManager.instance().crossBreedingInfoWithParents(parent1Id, parent2Id);
            // Fertilized pens never expire; an unfertilized one expires once elapsed time reaches
            // the record's lifespan.
            return crossBreeding != null && (flags & CrossBreedingFlags.CROSS_BREEDING_FLAG_FERTILIZED.flag()) == 0 && timeElapsed() >= crossBreeding.lifespan;
        } else {
            return false;
        }
    }

    public boolean readyToCollect() {
        if (childId != 0) {
            CrossBreeding crossBreeding = BoardManager.instance().crossBreedingInfoWithParents(parent1Id, parent2Id);
            if (crossBreeding != null) {
                if ((flags & CrossBreedingFlags.CROSS_BREEDING_FLAG_FERTILIZED.flag()) != 0) {
                    return true;
                } else {
                    return timeElapsed() >= crossBreeding.maturity && !hasExpired();
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Gives the recovery price after expiry and the instant-complete price before it, and 0 when
     * no record exists. With childId 0 the pen is never expired, so it gets the instant-complete
     * price.
     */
    public int fertilizeCost() {
        CrossBreeding crossBreeding = BoardManager.instance().crossBreedingInfoWithParents(parent1Id, parent2Id);
        return crossBreeding == null ? 0 : hasExpired() ? crossBreeding.recoverCost : crossBreeding.instantCompleteCost;
    }

    /**
     * True when the unlocked-pen bit (value 2) is set, whatever the fertilized bit holds.
     */
    public boolean isForUnlockPens() {
        return (flags & CrossBreedingFlags.CROSS_BREEDING_FLAG_UNLOCKED_PEN.flag()) != 0;
    }

    public enum CrossBreedingFlags {
        CROSS_BREEDING_FLAG_NONE(0),
        CROSS_BREEDING_FLAG_FERTILIZED(1),
        CROSS_BREEDING_FLAG_UNLOCKED_PEN(2);

        private int flag;

        private CrossBreedingFlags(int value) {
            this.flag = value;
        }

        public int flag() {
            return this.flag;
        }

        /**
         * Prints the bit value, e.g. "2" for the unlocked-pen flag.
         */
        @Override
        public String toString() {
            return String.valueOf(flag);
        }
    }
}
