/*
 * A market dialog that shows one item, lets the user switch between its color variations, and
 * passes a purchase on to the hosting MarketActivity. The constructor inflates the layout, caches
 * the nine color buttons and labels, wires the clicks and stores the item, but fills no views, so
 * refresh must be called before the dialog is useful. A color tap replaces the shared item field
 * with the matching item of the same group from the global item table. refreshItem and the buy
 * checks then work on that replaced item.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class CustomizeDialogView extends DialogView {
	S8ImageView itemImageView;
	ImageView costImageView;
	TextView itemLabel;
	TextView expLabel;
	TextView coinsLabel;
	S8ImageButton colorButton1;
	S8ImageButton colorButton2;
	S8ImageButton colorButton3;
	S8ImageButton colorButton4;
	S8ImageButton colorButton5;
	S8ImageButton colorButton6;
	S8ImageButton colorButton7;
	S8ImageButton colorButton8;
	S8ImageButton colorButton9;
	
	/**
	 * The item now on display. colorButtonTapped can replace it, so the preview, the price and a
	 * purchase follow the last tapped color rather than the item given to the constructor.
	 */
	Item item;

	public CustomizeDialogView(Context context, Item item) {
		super(context);
		
		LayoutInflater li = S8LayoutInflater.getInflater(getContext());
		li.inflate(ResourceHelper.getLayout("customize_dialog_view"), this, true);

		// refresh fills these buttons in the order 1 to 9, so the button ids must keep matching
		// the order of the variations.
		colorButton1 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_1"));
		colorButton2 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_2"));
		colorButton3 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_3"));
		colorButton4 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_4"));
		colorButton5 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_5"));
		colorButton6 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_6"));
		colorButton7 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_7"));
		colorButton8 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_8"));
		colorButton9 = (S8ImageButton) findViewById(ResourceHelper.getId("color_button_9"));
		itemImageView = (S8ImageView) findViewById(R.id.item_image_view);
		costImageView = (ImageView) findViewById(R.id.cost_image_view);
		itemLabel = (TextView) findViewById(R.id.item_label);
		expLabel = (TextView) findViewById(ResourceHelper.getId("exp_label"));
		coinsLabel = (TextView) findViewById(R.id.coins_label);
		
		findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {			
			public void onClick(View button) {
				dismiss();
			}			
		});
		
		findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {			
			public void onClick(View button) {
				dismiss();
			}			
		});
		
		// One listener serves all nine buttons. It tells them apart only by the color tag that
		// refresh stores on each button.
		OnClickListener listener = new OnClickListener() {
			public void onClick(View button) {
				colorButtonTapped(button);
			}			
		};
		
		findViewById(ResourceHelper.getId("color_button_1")).setOnClickListener(listener);
		findViewById(ResourceHelper.getId("color_button_2")).setOnClickListener(listener);
		findViewById(ResourceHelper.getId("color_button_3")).setOnClickListener(listener);
		findViewById(ResourceHelper.getId("color_button_4")).setOnClickListener(listener);
		findViewById(ResourceHelper.getId("color_button_5")).setOnClickListener(listener);
		findViewById(ResourceHelper.getId("color_button_6")).setOnClickListener(listener);
		findViewById(ResourceHelper.getId("color_button_7")).setOnClickListener(listener);
		findViewById(ResourceHelper.getId("color_button_8")).setOnClickListener(listener);
		findViewById(ResourceHelper.getId("color_button_9")).setOnClickListener(listener);
		
		findViewById(R.id.buy_button).setOnClickListener(new OnClickListener() {
			public void onClick(View button) {
				buyButtonTapped();
			}			
		});
		
		// init only records the item; the views stay empty until refresh runs.
		init(item);
	}

	void init(Item item) {
		this.item = item;		
	}

	/**
	 * Shows one button per variation, up to nine; any variations beyond nine get no button. Unused
	 * buttons become INVISIBLE, so they keep their space in the layout. For example, with 3
	 * variations, buttons 1 to 3 show color images and buttons 4 to 9 are hidden.
	 */
	public void refresh() {
		S8ImageButton[] colorButtons = { colorButton1, colorButton2, colorButton3, colorButton4, colorButton5, colorButton6, colorButton7, colorButton8, colorButton9 };
		List<Item> variations = item.getVariations();

		for (int i = 0; i < colorButtons.length; i++) {
			if (i < variations.size()) {
				Item colorItem = variations.get(i);
				// Locale.ENGLISH keeps the digits ASCII whatever the device locale is, so color 4
				// always gives "color_button_4.png".
				String imagePath = String.format(Locale.ENGLISH, "color_button_%d.png", colorItem.color);
				imagePath = ImageUtilExtensions.colorButtonImageUrlWithFileName(imagePath);
				
				colorButtons[i].setImageUrl(imagePath);
				// The color is stored as a boxed Integer, which colorButtonTapped unboxes to find
				// the matching item.
				colorButtons[i].setTag(colorItem.color);
				colorButtons[i].setVisibility(View.VISIBLE);
			}
			else {
				colorButtons[i].setVisibility(View.INVISIBLE);
			}
		}

		// The name is set only here, and a color tap calls only refreshItem, so the label keeps
		// the name of the item shown at refresh.
		itemLabel.setText(item.name);
		refreshItem();
	}
	
	/**
	 * The price shows in gems when favorCost is positive and in coins otherwise. For example,
	 * favorCost 5 with cost 1000 shows "5" and the gem icon, while favorCost 0 shows "1000" and
	 * the coin icon.
	 */
	void refreshItem() {
		itemImageView.setImageUrl(ImageUtilExtensions.itemPreviewImageUrlWithFileName(this.item.imagePath));
		expLabel.setText(StringUtil.stringWithAmount(this.item.experience) + "XP");
		
		if (this.item.favorCost > 0) {
			coinsLabel.setText(StringUtil.stringWithAmount(this.item.favorCost));
			costImageView.setImageResource(R.drawable.gem_small);
		}
		else {
			coinsLabel.setText(StringUtil.stringWithAmount(this.item.cost));
			costImageView.setImageResource(R.drawable.coins_small);
		}
	}
	
	void colorButtonTapped(View button) {
		int color = (Integer) button.getTag();
		// The keys are copied into a TreeSet so the search runs in ascending key order, and the
		// lowest key wins when several items match. If nothing matches, item is unchanged and the
		// same item is redrawn.
		HashMap<Integer, Item> items = GameContext.instance().items;
		
		// Switch to the item of the same group that has the tapped color
		for (Integer key : new TreeSet<Integer>(items.keySet())) {
			Item colorItem = items.get(key);
			
			if ((colorItem.group == item.group) && (colorItem.color == color)) {
				item = colorItem;
				break;
			}
		}
		
		refreshItem();
	}
	
	/**
	 * Dismisses first, then runs the checks in a fixed order: neighbors, then favor points, then
	 * cash. The first check that fails shows its dialog and stops the rest. For example, cost 500
	 * with 300 cash and no favor cost fails on cash. If every check passes, a met level or an
	 * unlocked item selects the item directly; otherwise the activity decides.
	 */
	void buyButtonTapped() {
		this.dismiss();
		
		if (this.item.minGroupSize > GameContext.instance().userInfo.groupSize) {
        	DialogManager.instance().showDialog(getContext(), "dialogInsufficientNeighbors");
        }
        else if (this.item.favorCost > GameContext.instance().userInfo.favorAmount) {
        	DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
        }
        else if (this.item.cost > GameContext.instance().userInfo.cash) {
        	DialogManager.instance().showDialog(getContext(), "dialogInsufficientCash");
        }
        else if (this.item.minLevel <= GameContext.instance().userInfo.getLevel() || item.isUnlocked()) {
			// The cast requires the dialog's context to be a MarketActivity.
			MarketActivity activity = (MarketActivity) getContext();
			activity.itemSelected(this.item.id, true);
		}
		else {
			((MarketActivity) getContext()).checkIfUserCanBuyItem(this.item, 1, true);
		}
	}
}
