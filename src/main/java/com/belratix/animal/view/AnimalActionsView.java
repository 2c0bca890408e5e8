/*
 * Shows the actions dialog for an animal habitat cell, offering one more purchase or a jump to
 * breeding. The constructor reads the cell's item, fits the name font, and asks
 * AnimalItemView.costToBuyOneMoreAnimal for a two-slot price, read here as coins at index 0 and
 * gems at index 1. It disables buy or breed based on the current animal count. buyAnimal fetches
 * the price again and checks gems, cash and capacity in that order before queuing the buy, with an
 * extra "true" argument when buying for gems. completeInstantly spends favor to fertilize the
 * cell.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Attraction;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.utilities.DialogManager;

public class AnimalActionsView extends DialogView {
	
	/**
	 * The constructor dereferences it at once, so it must not be null.
	 */
	public Cell habitatCell;
	protected TextView animalNameLabel;
	protected TextView breedLabel;
	protected View buyForGemsView;
	protected TextView buyCostLabel;
	protected ImageView currencyTypeImage;
	protected TextView buyMoreCostLabel;
	protected ImageButton breedButton;
	protected ImageButton buyButton;
	protected ImageButton closeButton;
	/**
	 * Computed once in the constructor and reused by buyAnimal; it is not recomputed if the count
	 * changes while the dialog is open.
	 */
	private boolean buyingForGems;
	
	public AnimalActionsView(Context context, Cell habitatCell) {
		super(context);
		this.habitatCell = habitatCell;

		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		// The layout and several ids are looked up by name at runtime, while others use R.id
		// directly.
		inflater.inflate(ResourceHelper.getLayout("animal_actions_view"), this, true);
	
		closeButton = (ImageButton)findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		buyCostLabel = (TextView)findViewById(ResourceHelper.getId("buy_cost_label"));
		buyForGemsView = findViewById(ResourceHelper.getId("buy_for_gems_view"));
		animalNameLabel = (TextView)findViewById(ResourceHelper.getId("animal_name_label"));
		breedLabel = (TextView)findViewById(R.id.breed_label);
		buyButton = (ImageButton)findViewById(R.id.buy_button);
		buyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AnimalActionsView.this.buyAnimal();
			}
		});
		buyMoreCostLabel = (TextView)findViewById(ResourceHelper.getId("buy_more_cost_label"));
		currencyTypeImage = (ImageView)findViewById(ResourceHelper.getId("currency_type_image"));
		breedButton = (ImageButton)findViewById(R.id.breed_button);
		breedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AnimalActionsView.this.breedAnimal();
			}
		});
		
		String name = habitatCell.getItem().name;
        
        animalNameLabel.setText(name);

		float scale = getResources().getDisplayMetrics().density;
        Paint textPaint = new Paint();
        // Unlike maxWidth, the measured width is scaled by density. Example: at density 2, a name
        // measuring 90 at size 18 gives 180, which is above 160, so the size steps down to 17,
        // stopping at 4.
        final float maxWidth = 160.0f;
        int textSize = 18;
        while (true) {
	        textPaint.setTextSize(textSize);		
			float textWidth = textPaint.measureText(name);
			textWidth *= scale;

	        if (textWidth > maxWidth && textSize > 4) {
	        	textSize--;
	        } else {
	        	break;
	        }
        }
        animalNameLabel.setTextSize(textSize);

		breedLabel.setText("Breed more");
        buyMoreCostLabel.setText("for");
        
		Attraction attraction = habitatCell.getItem().attraction;
		int numOfAnimals = habitatCell.numberOfAnimals();
		long[] cost = new long[2];
		AnimalItemView.costToBuyOneMoreAnimal(habitatCell.itemId, cost);
        // Past the breeding threshold, buying stays possible only for gems. Example: with a
        // threshold of 2, 3 animals and a buyExtraFavorCost of 5, this is true.
        buyingForGems = numOfAnimals >= attraction.breedingThreshold && attraction.buyExtraFavorCost > 0;
        // The gem price takes precedence; if both entries are zero, the label and icon keep their
        // layout defaults.
        if (cost[1] > 0) {
        	buyCostLabel.setText(String.valueOf(cost[1]));
        	currencyTypeImage.setImageResource(R.drawable.gem_small);
        }
        else if (cost[0] > 0) {
        	buyCostLabel.setText(String.valueOf(cost[0]));
        	currencyTypeImage.setImageResource(R.drawable.coins_small);
        }
        // Buying is disabled and half transparent at or above the threshold unless the gem option
        // applies.
        if (numOfAnimals >= attraction.breedingThreshold && !buyingForGems) {
        	buyButton.setEnabled(false);
        	buyButton.setAlpha(127);
        }
        // Fewer than two animals disables breeding whatever the threshold.
        if (numOfAnimals < 2) {
        	breedLabel.setText("Requires 2 to breed");					
        	breedButton.setEnabled(false);
        	breedButton.setAlpha(127);
        }
	}
	
	public static AnimalActionsView viewWithHabitatCell(Context context, Cell habitatCell) {
        return new AnimalActionsView(context, habitatCell);
	}
	
	public void buyAnimal() {
		Attraction attraction = habitatCell.getItem().attraction;
		long[] cost = new long[2];
		AnimalItemView.costToBuyOneMoreAnimal(habitatCell.itemId, cost);
        GameContext app = GameContext.instance();
        // Any failed check shows a dialog and leaves this dialog open; only when all pass is the
        // buy queued and the dialog dismissed.
        if (cost[1] > app.userInfo.favorAmount) {
            DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
        }
        else if (cost[0] > app.userInfo.cash) {
            // Passes the shortfall, cast to int. Example: a price of 500 with 320 cash passes 180.
            DialogManager.instance().showInsufficientCashDialogWithCashNeeded(getContext(), (int)(cost[0] - app.userInfo.cash));
        }
        // check max capacity
		else if (habitatCell.numberOfAnimals() >= attraction.capacity) {
			Resources r = getResources();
			MessageDialogView messageDialog = MessageDialogView.getViewWithFailureMessage(getContext(), r.getString(R.string.cannot_add_more_animals));
			messageDialog.show();
		}
        else {
        	if (buyingForGems) {
    			// The extra "true" argument is what sets a gem purchase apart from a normal one.
    			SelectionHelper.instance().addToQueueAction(17, habitatCell.getPoint(), habitatCell.itemId, "true");
        	}
        	else {
    			SelectionHelper.instance().addToQueueAction(17, habitatCell.getPoint(), habitatCell.itemId);
        	}
            this.dismiss();
        }
	}
	
	public void breedAnimal() {
        // No count check here; the constructor already disables the button below two animals.
        AppBase.jumpToPage("BreedingViewController", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
        this.dismiss();
	}

	public void completeInstantly() {
        GameContext app = GameContext.instance();
        //check cost
        if (app.userInfo.favorAmount < habitatCell.getFertilizeCost()) {
            DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
        } else {
            boolean success = BoardManager.instance().fertilizeCell(habitatCell);
            if (success) {
                this.dismiss();
            }
        }
	}
		
}
