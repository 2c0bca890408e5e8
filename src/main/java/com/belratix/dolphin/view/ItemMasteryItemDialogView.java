/*
 * Shows a success dialog that names the item a mastery rewards, looked up by its id.
 */
package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.app.model.Item;
import com.belratix.base.view.MessageDialogView;

/** Shows the reward item of a completed mastery. */
public class ItemMasteryItemDialogView extends MessageDialogView {

    public ItemMasteryItemDialogView(Context context, int rewardItemId) {
        super(context);
        Item item = Item.loadById(rewardItemId);
        // When the id matches no item, the lookup yields null and the text reads "Mastery reward:
        // a new item!" instead of failing.
        init("header_success.png", "Mastery reward: " + (item == null ? "a new item" : item.name) + "!", null, null, null);
    }
}
