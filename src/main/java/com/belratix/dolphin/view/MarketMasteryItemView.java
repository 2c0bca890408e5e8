/*
 * A market tile that also shows how many mastery levels the item has. It reads GameContext's
 * itemMastery entry, keyed by the unrotated item id as a string.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;

/** A market tile for an item with mastery levels (shown from appConstants.minimumLevelForItemMastery). */
public class MarketMasteryItemView extends MarketItemView {
    protected TextView masteryLevelLabel;

    public MarketMasteryItemView(Context context) {
        super(context);
        masteryLevelLabel = (TextView) findViewById(R.id.mastery_level_label);
    }

    @Override
    protected int getLayout() {
        return R.layout.market_mastery_item_view;
    }

    @Override
    public void setup(Object object) {
        super.setup(object);
        // The count is the size of the stored entry; for example, 3 entries show "Mastery: 3
        // levels".
        int levels = GameContext.instance().itemMastery.get(String.valueOf(item.getUnrotatedItemId())).size();
        masteryLevelLabel.setText("Mastery: " + levels + " levels");
    }
}
