/*
 * Builds the dialog shown when the player lacks energy, offering to buy an energy refill and, when
 * stored food exists, a second button that opens the storage page. The constructor picks the one-
 * or two-button layout by scanning stored items for food, then writes the refill item's price into
 * both cost labels. Buying dismisses the dialog after calling the market, the storage button jumps
 * to the storage page, and the close button hides the overlay.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserItem;

import java.util.Locale;

public class InsufficientEnergyDialogView extends DialogView {
  protected View singleButtonView;
  protected ImageButton acceptRefillButton;
  protected TextView costLabelInSingleButtonView;

  protected View twoButtonView;
  protected ImageButton backpackRefillButton;
  protected TextView costLabelInTwoButtonView;

  protected ImageButton closeButton;

  public InsufficientEnergyDialogView(Context context) {
    super(context);

    LayoutInflater layoutInflater = S8LayoutInflater.getInflater(this.getContext());
    // The layout and most views are found by resource name through ResourceHelper; only the close
    // button uses a generated id.
    layoutInflater.inflate(ResourceHelper.getLayout("insufficient_energy_dialog_view"), this, true);

    this.singleButtonView = this.findViewById(ResourceHelper.getId("single_button_view"));
    this.costLabelInSingleButtonView = (TextView) this.findViewById(ResourceHelper
        .getId("cost_label_in_single_button_view"));
    this.acceptRefillButton = (ImageButton) this.findViewById(ResourceHelper.getId("accept_refill_button"));
    this.acceptRefillButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        InsufficientEnergyDialogView.this.acceptRefillButtonClicked(view);
      }
    });

    this.twoButtonView = this.findViewById(ResourceHelper.getId("two_button_view"));
    this.costLabelInTwoButtonView = (TextView) this.findViewById(ResourceHelper.getId("cost_label_in_two_button_view"));
    this.backpackRefillButton = (ImageButton) this.findViewById(ResourceHelper.getId("backpack_refill_button"));
    this.backpackRefillButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        InsufficientEnergyDialogView.this.backpackButtonClicked(view);
      }
    });

    this.closeButton = (ImageButton) this.findViewById(R.id.close_button);
    this.closeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        InsufficientEnergyDialogView.this.closeButtonClicked(view);
      }
    });

    // check if any food is in the store. if so we show two buttons
    boolean hasFoodInStore = false;
    GameContext gcontext = GameContext.instance();
    // Stops at the first stored item whose definition loads and is food; items with no definition
    // are skipped.
    for (UserItem userItem : gcontext.storedItems().values()) {
      Item item = Item.loadById(userItem.itemId);
      if (item != null && item.isFood()) {
        hasFoodInStore = true;
        break;
      }
    }

    // The single-button view is assumed present; the two-button view and its cost label are
    // null-checked because the layout may lack them.
    if (hasFoodInStore) {
      this.singleButtonView.setVisibility(View.INVISIBLE);
      if (this.twoButtonView != null) {
        this.twoButtonView.setVisibility(View.VISIBLE);
      }
    }

    // show cost
    int energyPurchaseItemId = gcontext.appConstants.energyPurchaseItemId;
    Item energyPurchaseItem = Item.loadById(energyPurchaseItemId);
    if (energyPurchaseItem != null) {
      // Favor cost wins over coin cost, e.g. favorCost 5 gives "5 Gems"; if neither is positive or
      // the item is missing, the labels keep their layout text.
      if (energyPurchaseItem.favorCost > 0) {
        String cost = new StringBuilder(String.valueOf(energyPurchaseItem.favorCost)).append(" Gems").toString();
        this.costLabelInSingleButtonView.setText(cost);
        if (this.costLabelInTwoButtonView != null) {
          this.costLabelInTwoButtonView.setText(cost);
        }
      } else if (energyPurchaseItem.cost > 0) {
        // Locale.ENGLISH keeps the number in ASCII digits regardless of device locale.
        String cost = String.format(Locale.ENGLISH, "%d Coins", energyPurchaseItem.cost);
        this.costLabelInSingleButtonView.setText(cost);
        if (this.costLabelInTwoButtonView != null) {
          this.costLabelInTwoButtonView.setText(cost);
        }
      }
    }
  }

  public static InsufficientEnergyDialogView view(Context context) {
    return new InsufficientEnergyDialogView(context);
  }

  public void closeButtonClicked(View sender) {
    // Hides the overlay instead of calling dismiss, unlike the two purchase buttons.
    ViewUtil.hideOverlay(this);
  }

  public void acceptRefillButtonClicked(View sender) {
    GameContext gcontext = GameContext.instance();
    int energyPurchaseItemId = gcontext.appConstants.energyPurchaseItemId;
    // Buys the configured energy refill item by id and then closes the dialog.
    MarketActivity.buyItem(energyPurchaseItemId);

    this.dismiss();
  }

  public void backpackButtonClicked(View sender) {
    // Opens the storage page with slide animations and the menu slide sound, then dismisses this
    // dialog.
    AppBase.jumpToPage("StorageViewController", R.anim.slide_out_from_right, R.anim.slide_down,
        AppBase.menuSlideOutSound);

    this.dismiss();
  }
}
