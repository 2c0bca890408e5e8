package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** A reward tier of a collection (level 0 first). */
public class EnsembleMastery extends ModelObject {
    public int ensembleId;
    public int masteryLevel;
    public int rewardCash;
    public int rewardExperience;
    public int rewardFP;
    public int rewardItemId;
}
