package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/** An item on sale for a limited time: item itemId until expiredTime (server seconds). */
public class LimitedTimeItemNotice extends DisplayNotice {
    public int itemId;
    public int expiredTime;
}
