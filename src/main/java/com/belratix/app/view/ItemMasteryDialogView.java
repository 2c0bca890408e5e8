/*
 * Dialog view for item mastery that passes its context, the user's mastery record and the item's
 * mastery definition to the base class and adds nothing else.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.dolphin.model.ItemMastery;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.view.ItemMasteryDialogViewBase;

public class ItemMasteryDialogView extends ItemMasteryDialogViewBase {
  public ItemMasteryDialogView(Context context, UserItemMastery userMastery,
      ItemMastery itemMastery) {
    super(context, userMastery, itemMastery);
  }
}
