/*
 * Builds the store in its constructor from every item in the game context whose category matches
 * the configured cash-store category. When a nonzero subcategory is configured, the subcategory
 * must match too. The packages are sorted by favorCost and one inflated row is added per package.
 * Each row's buy button dismisses the dialog and passes that package's favorCost to
 * MarketActivityBase.buyCash.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.model.AppGameConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/** The cash store: the coin packages of appConstants.cashStoreCategory (rewardValue coins for favorCost gems), cheapest first. */
public class CashStoreView extends DialogView {

    public CashStoreView(Context context) {
        super(context);
        LayoutInflater inflater = S8LayoutInflater.getInflater(context);
        inflater.inflate(R.layout.cash_store_view, this, true);
        findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        AppGameConstants constants = GameContext.instance().appConstants;
        ArrayList<Item> packages = new ArrayList<Item>();
        for (Item item : GameContext.instance().items.values()) {
            // A configured subcategory of 0 means no subcategory filter.
            if (item.category == constants.cashStoreCategory
                    && (constants.cashStoreSubcategory == 0 || item.subcategory == constants.cashStoreSubcategory)) {
                packages.add(item);
            }
        }
        // Integer.compare does not overflow the way a subtraction could. Packages with equal costs
        // keep their iteration order, because Collections.sort is stable.
        Collections.sort(packages, new Comparator<Item>() {
            public int compare(Item a, Item b) {
                return Integer.compare(a.favorCost, b.favorCost);
            }
        });
        ViewGroup list = (ViewGroup) findViewById(R.id.cash_store_items_view);
        // item is final so that each row's click listener captures its own package.
        for (final Item item : packages) {
            // The list is passed as parent for layout parameters but the row is not attached yet
            // (false); addView below attaches it.
            View row = inflater.inflate(R.layout.cash_store_item_view, list, false);
            ((TextView) row.findViewById(R.id.coins_label)).setText(StringUtil.stringWithAmount(item.rewardValue) + " Coins");
            ((TextView) row.findViewById(R.id.gems_label)).setText(item.favorCost + " " + getResources().getString(R.string.favor_points));
            row.findViewById(R.id.buy_button).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    MarketActivityBase.buyCash(item.favorCost);
                }
            });
            list.addView(row);
        }
    }
}
