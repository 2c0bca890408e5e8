package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** A stack of items in storage (GameContext.storedItems by item id). */
public class UserItem extends ModelObject {
    public int itemId;
    public int count;
    /** Sender's name when the stack is a gift, else empty. */
    public String giftName;
}
