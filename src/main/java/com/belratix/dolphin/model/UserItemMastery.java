package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** The player's mastery progress on an item (GameContext.userItemMastery by item id). */
public class UserItemMastery extends ModelObject {
}
