/*
 * Plain data holder of public int fields, each defaulting to zero.
 */
package com.belratix.animal.model;

import com.belratix.base.ModelObject;

public class ZooRating extends ModelObject {
    public int animalVariety;
    public int zooSize;
    public int nursery;
    public int attractions;
    public int level;
}
