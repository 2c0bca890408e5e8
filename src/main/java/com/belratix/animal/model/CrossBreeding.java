/*
 * Plain data holder whose public int fields and child id list are read and assigned directly, with
 * no behavior.
 */
package com.belratix.animal.model;

import com.belratix.base.ModelObject;

import java.util.ArrayList;

public class CrossBreeding extends ModelObject {

    public int parent1Id;
    public int parent2Id;
    /**
     * Stays null until assigned, unlike the int fields, which default to zero.
     */
    public ArrayList<String> childIds;
    public int maturity;
    public int instantCompleteCost;
    public int recoverCost;
    public int lifespan;
    public int favorCost;
    public int cost;
}
