/*
 * Sets up the shared production screen for crop items only. It pins the category before each
 * refresh, fixes the tile size and tile view class, and on selection puts the game screen into
 * start-contract mode for the chosen item id.
 */
package com.belratix.animal.activity;

import android.view.View;
import android.widget.ImageView;

import com.belratix.animal.view.ZooMarketItemView;
import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.activity.ProductionActivityBase;

public class ProductionActivity extends ProductionActivityBase {
    @Override
    public void refresh(){
        // Category and subcategory are reset on every refresh, before the base class rebuilds, so
        // any earlier choice is overwritten.
        currentCategory = 3;    
        currentSubcategory = 0;
        super.refresh();      
    }

    @Override
    public void onCreate() {
        super.onCreate();
        tutorialSlot1Unlocked = (ImageView) findViewById(R.id.tutorial_slot1_unlocked);
    }
    
    public float getItemWidth() {
    	return 140;
    }

    public float getItemHeight() {
    	return 185;
    }

    public Class<? extends View> getDefaultItemViewClass() {
        return ZooMarketItemView.class;
    }

    @Override
   	public void updateViewsForSelectedItemId(int itemId) {
    	GameActivity gvc = CallCenter.getGameActivity();
    	gvc.setStartContractMode(itemId);
   	}

    @Override
    public boolean isItemVisible(Item item) {
    	return item.isCrop();
    }

}
