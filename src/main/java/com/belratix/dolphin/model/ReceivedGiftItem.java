package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** A gift waiting for the player (GameContext.news "receivedGifts"). */
public class ReceivedGiftItem extends ModelObject {
    public String giftId;
    public boolean hasAcceptedGift;
    public int itemId;
    public int itemQuantity;
    public String senderName;
    public String senderAccountId;
}
