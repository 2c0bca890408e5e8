/*
 * Extends the inherited item modify panel with optional move and sell buttons, and guards against
 * storing or selling items that are involved in breeding. Clicking either button calls moveCell or
 * sellCell, which act on the inherited cell. The refresh method disables the inherited store
 * button while the cell's item is breeding or cross-breeding.
 */
package com.belratix.app.view;

import android.content.Context;
import android.view.View;

import com.belratix.animal.view.AnimalItemModifyView;
import com.belratix.animal.view.ItemMoveView;
import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.view.ConfirmSellDialogView;

import java.util.Locale;

public class ItemModifyView extends AnimalItemModifyView {
  protected View moveButton;
  protected View sellButton;

  public ItemModifyView(Context context) {
    super(context);

    // Either button may be absent from the layout, so each listener is attached only when
    // findViewById finds the button.
    moveButton = findViewById(R.id.move_button);
    if (moveButton != null) {
      moveButton.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          ItemModifyView.this.moveCell();
        }
      });
    }

    sellButton = findViewById(R.id.sell_button);
    if (sellButton != null) {
      sellButton.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          ItemModifyView.this.sellCell();
        }
      });
    }
  }

  public void sellCell() {

    // The confirmation dialog opens only when both breeding lookups return null for this item;
    // otherwise a failure message naming the item is shown.
    if (BoardManager.instance().isCurrentlyBreeding(cell.itemId) == null && BoardManager.instance().isCurrentlyCrossBreeding(cell.itemId) == null) {
      ConfirmSellDialogView sell = new ConfirmSellDialogView(getContext(), cell);
      sell.show();
    } else {
      String whatToSell = String.format(Locale.ENGLISH, getResources().getString(R.string.cannot_sell_breeding_animals), cell.getItem().name);
      MessageDialogView.getViewWithFailureMessage(getContext(), whatToSell).show();
    }

  }

  public void moveCell() {
    final ItemMoveView moveView = ItemMoveView.instance();
    moveView.update(cell);
    moveView.show();

    // Marks the game activity as moving an item, then hides this panel while the move view stays
    // shown.
    CallCenter.getGameActivity().setMovingItem(true);

    hide();
  }

  @Override
  public void refresh() {
    super.refresh();
    if (BoardManager.instance().isCurrentlyBreeding(cell.itemId) != null
        || BoardManager.instance().isCurrentlyCrossBreeding(cell.itemId) != null) {
      // Alpha 127 of 255 draws the disabled button about half transparent; this method never
      // re-enables it.
      storeButton.setEnabled(false);
      storeButton.getBackground().setAlpha(127);
    }
  }

  @Override
  public void show() {
    super.show();
  }

  @Override
  protected int getLayoutWidth() {
    return 255;
  }

  @Override
  protected int getLayoutHeight() {
    return 60;
  }

}
