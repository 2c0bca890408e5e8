/*
 * Breeding timer for an attraction item in a slot: status comes from the start time, the item's
 * attraction maturity and lifespan, and the fertilized flag bit.
 */
package com.belratix.animal.model;

import com.belratix.app.model.Attraction;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;

import java.util.List;

public class UserAttraction {
	public static final int BREEDING_FLAG_NONE = 0;
	public static final int BREEDING_FLAG_FERTILIZED = 1;

	public int itemId;
	public double startTime;
	public int slot;
	public int flags;

	@Override
	public String toString() {
		Item item = Item.loadById(itemId);
		if (item == null) {
			return "";
		}
		List<String> maturityStrings = Item.maturityStrings(Math.max(0, (item.attraction != null ? item.attraction.breedingMaturity : 0) - timeElapsed()));
		return hasExpired() ? "It ran away!"
				: readyToCollect() ? "Ready to place"
				: "Ready in " + maturityStrings.get(0) + " " + maturityStrings.get(1);
	}

	public String description() {
		return this.toString();
	}

	public int timeElapsed() {
		return (int) (GameContext.instance().nowAsDouble() - this.startTime);
	}


	/**
	 * A fertilized attraction never expires; with lifespan 7200, an unfertilized one expires once
	 * elapsed reaches 7200.
	 */
	public boolean hasExpired() {
		Item item = Item.loadById(itemId);
		Attraction attraction = item.attraction;
		return attraction != null && (flags & BREEDING_FLAG_FERTILIZED) == 0 && timeElapsed() >= attraction.breedingLifespan;
	}


	/**
	 * Fertilized means ready at once; otherwise maturity must be reached before expiry.
	 */
	public boolean readyToCollect() {
		Item item = Item.loadById(itemId);
		Attraction attraction = item.attraction;
		if(attraction != null) {
			if((flags & BREEDING_FLAG_FERTILIZED)!=0) return true;
			else return timeElapsed() >= attraction.breedingMaturity && !hasExpired();
		}
		else {
			return false;
		}
	}

	public int instantCompleteCost() {
		return GameContext.instance().appConstants.recoverAnimalCost;
	}

}
