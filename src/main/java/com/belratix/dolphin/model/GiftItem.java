package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** An item the player may send as a gift (GameContext.giftItems). */
public class GiftItem extends ModelObject {
}
