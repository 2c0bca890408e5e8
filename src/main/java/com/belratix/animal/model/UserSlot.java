/*
 * Breeding timer for an animal item in a slot. The item's habitat supplies maturity, lifespan and
 * prices, and the fertilized bit in flags skips the wait and stops expiry.
 */
package com.belratix.animal.model;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ModelObject;
import com.belratix.base.util.StringUtil;

public class UserSlot extends ModelObject {

    public int itemId;
    public double startTime;
    public int slot;
    public int flags;


    public String description() {
        String text = "Ready in " + timeRemaining();
        if(hasExpired()) {
            text = "It ran away!";
        }
        else if(readyToCollect()){
            text = "Ready to place";
        }
        return text;
    }

    /**
     * Maturity minus elapsed time truncated to whole units, floored at 0: maturity 600 with 250.7
     * elapsed shows 350. Empty for an unknown item or one without a habitat.
     */
    public String timeRemaining(){
        Item item = Item.loadById(itemId);
        return item == null || item.habitat == null ? "" : StringUtil.stringWithTimeFormat(Math.max(0, item.habitat.breedingMaturity - (int)timeElapsed()));
    }


    public double timeElapsed() {
        return GameContext.instance().nowAsDouble() - this.startTime;
    }

    public boolean hasExpired() {
        Item item = Item.loadById(itemId);
        Habitat habitat = item.habitat;
        return habitat != null && (flags & BreedingFlags.BREEDING_FLAG_FERTILIZED.flag()) == 0 && timeElapsed() >= habitat.breedingLifespan;
    }

    /**
     * Fertilized slots are ready at once. Otherwise maturity must be reached before the slot
     * expires, so with maturity 600 and lifespan 1800 the slot is ready from 600 up to, but not
     * including, 1800.
     */
    public boolean readyToCollect() {
        Item item = Item.loadById(itemId);
        Habitat habitat = item.habitat;
        if(habitat != null) {
            if((flags & BreedingFlags.BREEDING_FLAG_FERTILIZED.flag())!=0) return true;
            else return timeElapsed() >= habitat.breedingMaturity && !hasExpired();
        }
        else {
            return false;
        }
    }

    /**
     * Without a habitat the app-wide recoverAnimalCost applies; otherwise the recover price after
     * expiry and the instant-complete price before it.
     */
    public int fertilizeCost() {
        Item item = Item.loadById(itemId);
        Habitat habitat = item.habitat;
        return habitat == null ? GameContext.instance().appConstants.recoverAnimalCost : hasExpired() ? habitat.breedingRecoverCost : habitat.breedingInstantCompleteCost;
    }

    public enum BreedingFlags {
        BREEDING_FLAG_NONE(0),
        BREEDING_FLAG_FERTILIZED(1);

        private int flag;

        private BreedingFlags(int value) {
            this.flag = value;
        }

        public int flag() {
            return this.flag;
        }

        @Override
        public String toString() {
            return String.valueOf(flag);
        }
    }

}
