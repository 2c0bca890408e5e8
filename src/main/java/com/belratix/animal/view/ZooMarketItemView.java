package com.belratix.animal.view;

import android.content.Context;

import com.belratix.dolphin.view.FactoryItemView;

/** The production tile of the animal games (ProductionActivity); the factory tile as it is. */
public class ZooMarketItemView extends FactoryItemView {

    public ZooMarketItemView(Context context) {
        super(context);
    }
}
