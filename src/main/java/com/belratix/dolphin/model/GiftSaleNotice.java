package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/** A gift-with-purchase sale: buying one of the gem packs in displayPts before expiredTime gives item itemId. */
public class GiftSaleNotice extends DisplayNotice {
    public int itemId;
    /** Comma-separated gem amounts of the packs that carry the gift. */
    public String displayPts;
    public int expiredTime;
    /** Optional text. */
    public String notice;
}
