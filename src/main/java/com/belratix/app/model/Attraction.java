/*
 * Holds one attraction's cost, breeding and capacity figures, plus upgrade thresholds parsed from
 * a comma-separated string.
 */
package com.belratix.app.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Attraction {

	/**
	 * Stays empty until setUpgradeThresholds is called.
	 */
	private List<String> upgrades = Collections.emptyList();

	public String upgradeThresholds;
	public int favorCost;
	public int buyExtraFavorCost;
	
	public int cost;
	public int breedingLifespan;
	public int breedingThreshold;
	public int breedingFavorCost;
	public int breedingCost;
	public int breedingMaturity;
	public int experience;
	public int capacity;
	public String animalSoundFileName;

	public List<String> upgrades() {
		return upgrades;
	}

	public void setUpgradeThresholds(String newValue) {
		// "10,25" becomes ["10", "25"]; the resulting list is fixed-size, so adding or removing
		// entries throws.
		upgrades = Arrays.asList(newValue.split(","));
	}

}
