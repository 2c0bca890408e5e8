package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.base.util.StringUtil;

/** A production tile: a contract the factory runs, with its price, production time and the food it yields. */
public class FactoryItemView extends MarketItemView {

    public FactoryItemView(Context context) {
        super(context);
    }

    @Override
    public void setup(Object object) {
        super.setup(object);
        incomeLabel.setText("+" + StringUtil.stringWithAmount(item.food) + " Food");
        incomeLabel.setVisibility(item.food > 0 ? VISIBLE : INVISIBLE);
    }
}
