package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** Public profile of the neighbour being visited. */
public class ProfileInfo extends ModelObject {
    public String name;
    /** Avatar JSON. */
    public String avatar;
    public int level;
    /** Zoo rating: stars * 100. */
    public int happiness;
    /** Waterings the visitor has left on this board. */
    public int water;
}
