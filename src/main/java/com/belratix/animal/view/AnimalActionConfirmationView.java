/*
 * Shows a confirmation dialog for one animal item that offers either to buy it or to breed it. The
 * choice comes from comparing the animal count in the first board cell holding that item with the
 * breeding threshold. init fills the header, the single price (gems when that cost is positive,
 * otherwise coins), the breeding-maturity text and a shrunk font, and disables cancel and close
 * when the tutorial forbids cancelling. accepted recomputes the same count, so it follows the
 * branch that was shown only while the board is unchanged. It checks funds, then queues a buy,
 * opens the market, or starts breeding in a free slot, and ends with the superclass accepted.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.animal.activity.BreedingActivity;
import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.TutorialDialogView;

import java.util.List;

public class AnimalActionConfirmationView extends TutorialDialogView {

	protected ImageView headerImageView;
	protected TextView buyLabel;
	protected View breedView;
	protected TextView breedLabel;
	protected View coinsView;
	protected View gemsView;
	protected TextView coinsLabel;
	protected TextView gemsLabel;
	protected S8ImageView animalImage;
	protected Button acceptedButton;
	protected Button closeButton;
	protected Button cancelButton;
	/**
	 * Set by init and read again by accepted to reload the item and its habitat cell.
	 */
	protected int itemId;

	public AnimalActionConfirmationView(Context context, int itemId) {
		super(context);
		// Inflates the layout into this view itself (attach is true), so it must run before the
		// findViewById calls below.
		S8LayoutInflater.getInflater(getContext()).inflate(R.layout.animal_actions_confirmation_view, this, true);
		
		headerImageView = (ImageView)findViewById(R.id.header_image_view);
		buyLabel = (TextView)findViewById(R.id.buy_label);
		breedView = findViewById(R.id.breed_view);
		breedLabel = (TextView)findViewById(R.id.breed_label);
		coinsView = findViewById(R.id.coins_view);
		gemsView = findViewById(R.id.gems_view);
		coinsLabel = (TextView)findViewById(R.id.coins_label);
		gemsLabel = (TextView)findViewById(R.id.gems_label);
		animalImage = (S8ImageView)findViewById(R.id.animal_image);
		
		acceptedButton = (Button)findViewById(R.id.accepted_button);
		acceptedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				accepted();
			}
		});
		
		closeButton = (Button)findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
	            // Close and cancel both only dismiss, and init always enables or disables the two
	            // together.
	            dismiss();
			}
		});
		
		cancelButton = (Button)findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		// Inherited from TutorialDialogView and set before init, which calls flashTutorialArrow
		// while the user is in the tutorial.
		this.tutorialArrowImageView = (ImageView)findViewById(R.id.tutorial_arrow_image_view);

		// init is an overridable method called from the constructor, so a subclass override runs
		// before that subclass's own field initializers.
		this.init(context, itemId);
	}
	
	protected void init(Context context, int itemId) {
		this.itemId = itemId;
		
		Item item = Item.loadById(itemId);
		
		animalImage.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
		
		// When no cell holds the item, the count stays zero.
		Cell habitatCell = GameContext.instance().board.firstCellWithItemId(itemId);
        int numOfAnimals = 0;
        if (habitatCell != null) {
            numOfAnimals = habitatCell.numberOfAnimals();
        }
		
		String actionString = null;
		// Example: with a threshold of 2, a cell holding 1 animal shows Buy, and one holding 2 or
		// more shows Breed.
		if (numOfAnimals < GameContext.instance().appConstants.breedingThreshold) {
			actionString = "Buy";
			headerImageView.setImageResource(R.drawable.header_buy_animal);

			// Only one price is shown; a positive favor cost shows gems and hides coins, even
			// though accepted checks both amounts.
			if(item.favorCost > 0) {
				coinsView.setVisibility(View.INVISIBLE);
				gemsView.setVisibility(View.VISIBLE);
				gemsLabel.setText(Integer.toString(item.favorCost));
			}
			else {
				coinsView.setVisibility(View.VISIBLE);
				gemsView.setVisibility(View.INVISIBLE);
				coinsLabel.setText(Long.toString(item.cost));
			}

			breedView.setVisibility(View.INVISIBLE);

			buyLabel.setText("Would you like to buy one "+item.name+"?");
		}
		else {
			actionString = "Breed";
			headerImageView.setImageResource(R.drawable.header_breed_animal);
			
			if(item.habitat.breedingFavorCost > 0) {
				coinsView.setVisibility(View.INVISIBLE);
				gemsView.setVisibility(View.VISIBLE);
				gemsLabel.setText(Integer.toString(item.habitat.breedingFavorCost));
			}
			else {
				coinsView.setVisibility(View.VISIBLE);
				gemsView.setVisibility(View.INVISIBLE);
				coinsLabel.setText(Integer.toString(item.habitat.breedingCost));
			}

			breedView.setVisibility(View.VISIBLE);
			
			buyLabel.setText("Would you like to breed one "+item.name+"?");

			// Only the first two strings are joined, so maturityStrings must return at least two
			// or get throws IndexOutOfBoundsException.
			List<String> breedStrings = Item.maturityStrings(item.habitat.breedingMaturity);
			breedLabel.setText(breedStrings.get(0)+" "+breedStrings.get(1));
		}
		
		// Shrinks the font until the name fits: the width measured at textSize is multiplied by
		// density and compared with 185 times density, one step at a time and never below 4.
		// Example: at density 2 the limit is 370, and a name measuring 200 at size 13 gives 400,
		// so the size drops to 12 and is measured again.
		float scale = getResources().getDisplayMetrics().density;
        Paint textPaint = new Paint();
        final float maxWidth = 185.0f * scale;
        int textSize = 13;
        while (true) {
	        textPaint.setTextSize(textSize);		
			float textWidth = textPaint.measureText(item.name);
			textWidth *= scale;

	        if (textWidth > maxWidth && textSize > 4) {
	        	textSize--;
	        } else {
	        	break;
	        }
        }
		// TextView.setTextSize with a plain number uses scaled pixels.
		buyLabel.setTextSize(textSize);
		
		acceptedButton.setText(actionString);
		
		// check if we can enable/disable cancel action
		boolean isEnabled = TutorialParser.instance().cancelButtonAllowed();
		// Alpha 128 dims both disabled buttons to about half opacity, and 255 restores them.
		cancelButton.setEnabled(isEnabled);
		closeButton.setEnabled(isEnabled);
		if (isEnabled) {
			cancelButton.getBackground().setAlpha(255);
			closeButton.getBackground().setAlpha(255);
		} else {
			cancelButton.getBackground().setAlpha(128);
			closeButton.getBackground().setAlpha(128);			
		}
		
		// set the tutorial arrow
		if (TutorialParser.instance().isUserInTutorial()) {
			flashTutorialArrow();
		}
	}
	
	@Override
	public void accepted() {
		// The tutorial is told of the tap before any funds check, so it hears of it even when an
		// insufficient-funds dialog follows.
		TutorialParser.instance().tappedOnAcceptButton();

		Item item = Item.loadById(itemId);
		Cell habitatCell = GameContext.instance().board.firstCellWithItemId(itemId);
        int numOfAnimals = 0;
        if (habitatCell != null) {
            numOfAnimals = habitatCell.numberOfAnimals();
        }
	
		if (numOfAnimals < GameContext.instance().appConstants.breedingThreshold) {
			//----------------------------------------------------------------
			// BUY CODE PATH
			//----------------------------------------------------------------
	        int price = item.favorCost;
	        long cash = item.cost;
	        // Gems are checked before cash, and each failure shows its dialog and returns before
	        // super.accepted.
	        if (price > GameContext.instance().userInfo.favorAmount) {
	        	DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
	        	return;
	        }
	        if (cash > GameContext.instance().userInfo.cash) {
	        	DialogManager.instance().showDialog(getContext(), "dialogInsufficientCash");
	        	return;
	        }
	        if (habitatCell != null) {
				// Queues action 17 on the existing habitat cell's point with this item id.
				SelectionHelper.instance().addToQueueAction(17, habitatCell.getPoint(), itemId);
	        }
	        else {
	        	// go to market
	            MarketActivity buyViewController = S8Activity.instance(MarketActivity.class);
	            buyViewController.itemSelected(itemId);
	            S8Activity.releaseInstance(buyViewController);
	        }
		}
		else {
			//----------------------------------------------------------------
			// BREED CODE PATH
			//----------------------------------------------------------------
            BreedingActivity breedingViewController = S8Activity.instance(BreedingActivity.class);
            int freeBreedingSlotIndex = breedingViewController.firstEmptyBreedingSlot();
            S8Activity.releaseInstance(breedingViewController);
			// Only an index above 0 starts breeding; otherwise control falls through to
			// super.accepted with no message.
			if (freeBreedingSlotIndex > 0) {
		        int price = item.habitat.breedingFavorCost;
		        int cash = item.habitat.breedingCost;
		        if (price > GameContext.instance().userInfo.favorAmount) {
		        	DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
		        	return;
		        }
		        if (cash > GameContext.instance().userInfo.cash) {
		        	DialogManager.instance().showDialog(getContext(), "dialogInsufficientCash");
		        	return;
		        }

	            // generate task
			    BoardManager.instance().breedAnimal(itemId, freeBreedingSlotIndex);
			    
			    AppBase.jumpToPage("BreedingViewController", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideInSound);
			}
		}
		
		// Reached by every path except the insufficient-funds returns.
		super.accepted();
	}
	
	public static AnimalActionConfirmationView viewWithItemId(Context context, int itemId) {
        return new AnimalActionConfirmationView(context, itemId);
	}
}
