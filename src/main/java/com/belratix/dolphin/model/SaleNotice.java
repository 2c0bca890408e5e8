package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

/** A gem sale: the discount (percent) on the gem packs listed in displayPts, until expiredTime (server seconds). */
public class SaleNotice extends DisplayNotice {
    public int discount;
    /** Comma-separated gem amounts of the packs on sale. */
    public String displayPts;
    public int expiredTime;
}
