package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** A mastery tier of an item (GameContext.itemMastery: item id -> tiers). */
public class ItemMastery extends ModelObject {
}
