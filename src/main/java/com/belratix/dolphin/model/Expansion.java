package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;
import com.belratix.dolphin.drive.geometry.Rect;

/** A block of land the player can buy (GameContext.expansions); position and size in server points. */
public class Expansion extends ModelObject {
    public int id;
    public int x;
    public int z;
    public int width;
    public int height;
    public int cost;
    public int favorCost;
    /** Neighbours the player needs to buy it. */
    public int groupSize;
    /** Seconds of construction after buying. */
    public int maturity;

    public Rect rect() {
        return new Rect(x, z, width, height);
    }
}
