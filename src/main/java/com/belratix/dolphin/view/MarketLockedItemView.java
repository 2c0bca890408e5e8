package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.view.MessageDialogView;

/**
 * A market tile for an item above the player's level (or locked by a quest): it shows what unlocks it, and the gems
 * that unlock it now when the item has such a price. Tapping it explains the lock.
 */
public class MarketLockedItemView extends MarketItemView {
    protected TextView unlockLevelLabel, unlockCost, maturityValueLabel, maturityPeriodLabel;
    protected View unlockView, costView, maturityView;

    public MarketLockedItemView(Context context) {
        super(context);
        unlockLevelLabel = (TextView) findViewById(R.id.unlock_level_label);
        unlockCost = (TextView) findViewById(R.id.unlock_cost);
        maturityValueLabel = (TextView) findViewById(R.id.maturity_value_label);
        maturityPeriodLabel = (TextView) findViewById(R.id.maturity_period_label);
        unlockView = findViewById(R.id.unlock_view);
        costView = findViewById(R.id.cost_view);
        maturityView = findViewById(R.id.maturity_view);
    }

    @Override
    protected int getLayout() {
        return R.layout.market_locked_item_view;
    }

    @Override
    public void setup(Object object) {
        super.setup(object);
        itemButton.setAlpha(128);
        if (unlockLevelLabel != null) {
            unlockLevelLabel.setText(item.minLevel >= 1000 ? "Locked by " + getResources().getString(R.string.quest) : "Level " + item.minLevel);
        }
        if (unlockView != null) {
            unlockView.setVisibility(item.unlockFp() > 0 ? VISIBLE : INVISIBLE);
            unlockCost.setText(Integer.toString(item.unlockFp()));
        }
    }

    @Override
    public void itemButtonPressed(View sender) {
        playTapSound();
        MessageDialogView.getViewWithFailureMessage(getContext(), item.name + " is locked (" + unlockLevelLabel.getText() + ").").show();
    }
}
