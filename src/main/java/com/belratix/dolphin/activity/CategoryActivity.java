package com.belratix.dolphin.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;

/**
 * The category picker opened from an empty spot of the shop: a tapped category (button tag = category number) opens
 * the market on it; the item bought is placed on that spot (closing the picker forgets the spot).
 */
public class CategoryActivity extends S8Activity {

    @Override
    protected void onCreate() {
        setContentView(R.layout.category_activity);
    }

    public void categorySelected(View button) {
        CallCenter.set("MarketActivity", "currentCategory", Integer.parseInt(String.valueOf(button.getTag())));
        CallCenter.set("MarketActivity", "currentSubcategory", 0);
        CallCenter.set("MarketActivity", "currentPage", 0);
        AppBase.jumpToPage("MarketActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
    }

    public void dismissed(View sender) {
        SelectionHelper.instance().cancelMarketReplay();
        AppBase.jumpToPage("GameActivity", 0, R.anim.slide_down, AppBase.menuSlideInSound);
    }
}
