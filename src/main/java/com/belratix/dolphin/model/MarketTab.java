package com.belratix.dolphin.model;

import com.belratix.base.ModelObject;

/** A tab of the market (GameContext.marketTabs). */
public class MarketTab extends ModelObject {
}
