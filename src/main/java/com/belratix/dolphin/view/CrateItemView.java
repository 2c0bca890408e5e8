package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;

import com.belratix.base.StormHashMap;

/** A mystery-crate tile (rewardType 5): tapping it describes the crate and offers to open one. */
public class CrateItemView extends MarketItemView {

    public CrateItemView(Context context) {
        super(context);
    }

    @Override
    public void itemButtonPressed(View sender) {
        playTapSound();
        StormHashMap dict = new StormHashMap();
        dict.put("crateId", item.id);
        CrateInfoView.getView(getContext(), dict).show();
    }
}
