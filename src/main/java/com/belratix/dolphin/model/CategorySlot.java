package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** A market category slot (GameContext.categorySlots, static data kept in the offline cache). */
public class CategorySlot extends ModelObject {
}
