/*
 * A player's holding of one animal item, with its count and habitat level, looked up by item id in
 * GameContext maps keyed by the id as a string.
 */
package com.belratix.animal.model;

import com.belratix.app.model.GameContext;
import com.belratix.base.ModelObject;

public class UserAnimal extends ModelObject {

    public int itemId;
    public int count;
    public int habitatLevel;

    /**
     * Always reads the home map, whichever board is current.
     */
    public static UserAnimal loadByIdUserBoard(int itemId) {
        return (UserAnimal) GameContext.instance().userAnimals.get(String.valueOf(itemId));
    }

    /**
     * Uses the home map on the home board and the foreign map otherwise; a missing map or entry
     * gives null.
     */
    public static UserAnimal loadById(int itemId) {
        UserAnimal userAnimal = null;
        GameContext gc = GameContext.instance();
        if (gc.isCurrentBoardHome()) {
            if (gc.userAnimals != null)
                userAnimal = (UserAnimal) gc.userAnimals.get(String.valueOf(itemId));
        } else {
            if (gc.foreignUserAnimals != null)
                userAnimal = (UserAnimal) gc.foreignUserAnimals.get(String.valueOf(itemId));
        }
        return userAnimal;
    }

    public UserAnimal() {
    }

    public UserAnimal(int itemId_, int count_, int habitatLevel_) {
        itemId = itemId_;
        count = count_;
        habitatLevel = habitatLevel_;
    }
}
