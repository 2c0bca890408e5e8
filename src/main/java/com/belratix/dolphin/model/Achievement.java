package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

import java.util.ArrayList;

/** An achievement (GameContext.achievements by id): the count of actions each rank needs. */
public class Achievement extends ModelObject {
    /**
     * The id the achievement is listed under in GameContext.achievements.
     */
    public int id;
    public String name;
    /** Counts needed for rank 1, 2, … */
    public ArrayList<Object> thresholds;
    /** Counted by the number of items on the home board rather than by actions. */
    public boolean countsItems;
}
