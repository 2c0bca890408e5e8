package com.belratix.dolphin.activity;

import android.view.View;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.view.StorageItemView;

import java.util.Collections;
import java.util.Comparator;
import java.util.ArrayList;

/**
 * The storage page: the player's stored items (GameContext.storedItems, one tile per stack) paged like the market's
 * grid, with a back button when it was opened from another page than the one it closes to.
 */
public class StorageActivityBase extends MarketActivityBase {

    @Override
    public int getLayout() {
        return R.layout.storage_activity;
    }

    @Override
    protected Class<? extends View> getDefaultItemViewClass() {
        return StorageItemView.class;
    }

    /** Stacks with items left, by item id; storage has no categories. */
    @Override
    public void populateCurrentItemList(int category, int subcategory) {
        ArrayList<UserItem> stacks = new ArrayList<UserItem>();
        for (UserItem userItem : GameContext.instance().storedItems().values()) {
            if (userItem.count > 0 && Item.loadById(userItem.itemId) != null) {
                stacks.add(userItem);
            }
        }
        Collections.sort(stacks, new Comparator<UserItem>() {
            public int compare(UserItem a, UserItem b) {
                return Integer.compare(a.itemId, b.itemId);
            }
        });
        currentItemList.addAll(stacks);
    }

    @Override
    public void setupCategories(int categoryId) {
    }
}
