/*
 * Builds a message dialog with the success header image and one fixed congratulation line, which
 * reads the same whatever mastery objects are passed in.
 */
package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.UserItemMastery;

/** Tells the player an item's next mastery level is reached. */
public class ItemMasteryDialogViewBase extends MessageDialogView {
    public ItemMasteryDialogViewBase(Context context, UserItemMastery userMastery, ItemMastery itemMastery) {
        super(context);
        init("header_success.png", "You reached a new mastery level!", null, null, null);
    }
}
