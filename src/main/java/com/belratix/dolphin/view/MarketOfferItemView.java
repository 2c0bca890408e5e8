/*
 * A market tile for buying coins. It replaces the experience line with the coin amount, and a tap
 * goes straight to MarketActivityBase.buyCash with the gem price.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.activity.MarketActivityBase;

/** A cash-store tile (appConstants.cashStoreCategory): rewardValue coins for favorCost gems. */
public class MarketOfferItemView extends MarketItemView {

    public MarketOfferItemView(Context context) {
        super(context);
    }

    @Override
    public void setup(Object object) {
        super.setup(object);
        // The base setup has already filled these labels. Here they are overridden without a null
        // check, so this tile's layout must include both.
        experienceLabel.setVisibility(INVISIBLE);
        incomeLabel.setText("+" + StringUtil.stringWithAmount(item.rewardValue) + " Coins");
        incomeLabel.setVisibility(VISIBLE);
    }

    @Override
    public void itemButtonPressed(View sender) {
        playTapSound();
        MarketActivityBase.buyCash(item.favorCost);
    }
}
