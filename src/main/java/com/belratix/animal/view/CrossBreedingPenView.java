/*
 * Draws one crossbreeding pen tile and handles taps on it. setup() supplies the pen number.
 * refresh() looks the pen up in GameContext.userPens by its number as a string and picks a look. A
 * pen with a child shows in progress, expired or ready to collect; a pen beyond the allowed count
 * shows its unlock price; any other pen shows as empty. A tap takes the matching action: unlock
 * the pen, open CrossBreedingMatchActivity to choose parents, or ask CrossBreedingActivity to
 * collect. enabled() stores a flag that refresh applies to the button.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.animal.activity.CrossBreedingActivity;
import com.belratix.animal.model.UserPen;
import com.belratix.app.R;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class CrossBreedingPenView extends FrameLayout implements Refreshable, Setupable {
	public static final int VIEW_HEIGHT = 118;
	public static final int VIEW_WIDTH = 132;
    
    protected TextView tapToPlaceLabel;
	
	protected Button penButton;
	protected TextView animalLabel;
	protected TextView descriptionLabel;
	protected View costView;
	protected TextView costLabel;
	protected ImageView costImage;
	protected S8ImageView animalThumbnail;
	protected View breedingPenLayout;
	/**
	 * The pen number is compared with CrossBreedingActivity.breedingPensAllowed(). With 2 allowed,
	 * pens 1 and 2 are open and pen 3 is locked.
	 */
	protected int pen;
	/**
	 * This flag stays false until enabled(true) is called, so any earlier refresh leaves the
	 * button disabled.
	 */
	protected boolean enabled;
	
	public CrossBreedingPenView(Context context) {
		super(context);
		init();
	}

	public CrossBreedingPenView(Context context, AttributeSet attribute) {
		super(context, attribute);
		init();
	}
	
	protected void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.cross_breeding_pen_view, this, true);

		penButton = (Button)findViewById(R.id.slot_button);
		penButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				breedingButtonTapped();
			}
		});
		animalLabel = (TextView)findViewById(R.id.animal_label);
		descriptionLabel = (TextView)findViewById(R.id.description_label);
		costView = findViewById(R.id.gem_cost_view);
		costLabel = (TextView)findViewById(R.id.cost_label);
		costImage = (ImageView)findViewById(R.id.cost_image);
		animalThumbnail = (S8ImageView)findViewById(R.id.animal_thumbnail);
		tapToPlaceLabel = (TextView)findViewById(R.id.tap_to_place_label);
	}

	@Override
	public void setup(Object argument) {
		// The argument must be an Integer, or the cast throws.
		pen = ((Integer)argument).intValue();
	}
	
	public void setTextAndAdjustTextSize(TextView label, String text) {
		String previousText = label.getText().toString();
		label.setText(text);
		// The text is resized only when its length changes, so new text of the same length keeps
		// the old size. The fit width is 100 dp scaled by density; at density 2.0 that is 200 px.
		if (previousText.length() != text.length()) {
			ScreenMetrics.adjustTextSizeToFitString(label, 100.0f * ScreenMetrics.density, text, 14);
		}
	}

	@Override
	public void refresh() {
		// When userPens is null, the pen counts as absent and falls into the locked or empty
		// branch.
		UserPen pen_current = null;
		if (GameContext.instance().userPens != null) {
			pen_current = (UserPen)GameContext.instance().userPens.get(Integer.toString(pen));
		}
		// Every element is reset to its default look before the branches run, so nothing left over
		// from an earlier state stays visible.
		penButton.setEnabled(enabled);
		costView.setVisibility(INVISIBLE);
        animalThumbnail.setVisibility(INVISIBLE);
        descriptionLabel.setVisibility(VISIBLE);
        animalLabel.setVisibility(VISIBLE);
        tapToPlaceLabel.setVisibility(INVISIBLE);

        descriptionLabel.setTextColor(Color.argb(255, 78, 28, 4));
        animalLabel.setTextColor(Color.argb(255, 78, 28, 4));
        tapToPlaceLabel.setTextColor(Color.argb(255, 78, 28, 4));

		// A positive childId means a breed occupies the pen. The progress background is set first
		// and then replaced if the pen has expired or is ready. Expired is checked first, so it
		// wins when both hold.
		if (pen_current != null && pen_current.childId > 0) {
			Item child = Item.loadById(pen_current.childId);
			setTextAndAdjustTextSize(animalLabel, child.name);
			penButton.setBackgroundResource(R.drawable.thumbnail_crossbreeding_progress);
			setTextAndAdjustTextSize(descriptionLabel, pen_current.description());

			if (pen_current.hasExpired()) {
				penButton.setBackgroundResource(R.drawable.thumbnail_breeding_expired);
                descriptionLabel.setVisibility(INVISIBLE);
			} else if (pen_current.readyToCollect()) {
				penButton.setBackgroundResource(R.drawable.thumbnail_breeding_ready);
                animalThumbnail.setVisibility(VISIBLE);
                animalLabel.setVisibility(VISIBLE);
                descriptionLabel.setVisibility(INVISIBLE);

                tapToPlaceLabel.setVisibility(VISIBLE);
				
				Item baby = Item.loadById(pen_current.childId);
				animalThumbnail.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(baby.imagePath));
			}
		} else if (CrossBreedingActivity.breedingPensAllowed() < pen) {
			// need to unlock this extra pen
			int favorCost = BoardManager.instance().crossBreedingUnlockFavorCost();
			// This branch covers locked pens numbered above the allowed count. The gem price wins
			// whenever the favor cost is positive, using the same rule as the confirmation dialog.
			animalLabel.setText("");
			if (favorCost > 0) {
				penButton.setBackgroundResource(R.drawable.thumbnail_crossbreeding_extra_gem);
				costImage.setImageResource(R.drawable.gem_xsmall);
				costLabel.setText(Integer.toString(favorCost));
			} else {
				penButton.setBackgroundResource(R.drawable.thumbnail_crossbreeding_extra_coin);
				costImage.setImageResource(R.drawable.coins_xsmall);
				costLabel.setText(Integer.toString(BoardManager.instance().crossBreedingUnlockCoinCost()));
			}
			costView.setVisibility(VISIBLE);
            descriptionLabel.setVisibility(INVISIBLE);
		} else {
			// empty pen, ready to start a cross breed
			setTextAndAdjustTextSize(animalLabel, "Tap to Crossbreed");
			// This branch covers an unlocked pen with no child, or an absent pen entry.
			penButton.setBackgroundResource(R.drawable.thumbnail_crossbreeding_empty);
			descriptionLabel.setText("");
		}
	}

	public void breedingButtonTapped() {
		AppBase.instance().playTapSound();
		// The boundary matches refresh: a pen number equal to the allowed count is open, and only
		// numbers above it need unlocking.
		if (pen > CrossBreedingActivity.breedingPensAllowed()) {
			// need to unlock this pen for this item
			unlockPen();
		} else {
			UserPen pen_current = null;
			if (GameContext.instance().userPens != null) {
				pen_current = (UserPen)GameContext.instance().userPens.get(Integer.toString(pen));
			}
			// A missing pen or a childId of 0 starts a new breed. Otherwise collection is
			// delegated, but only while the current activity is a CrossBreedingActivity; elsewhere
			// the tap does nothing more than play the sound.
			if (pen_current == null || pen_current.childId == 0) {
				startChooseParents();
			} else {
				S8Activity activity = (S8Activity)AppBase.instance().currentActivity();
				if (activity instanceof CrossBreedingActivity) {
					((CrossBreedingActivity)activity).collectCrossBreedAnimalIfReady(pen_current);
				}
			}
		}
	}
	
	public void startChooseParents() {
		// The parents are reset to 0 with allowChanges true, so the match screen starts empty and
		// editable. The confirmation dialog instead passes fixed parents.
		CallCenter.set("CrossBreedingMatchActivity", "allowChanges", true);
		CallCenter.set("CrossBreedingMatchActivity", "slotSelected", pen);
		CallCenter.set("CrossBreedingMatchActivity", "parent1Id", 0);
		CallCenter.set("CrossBreedingMatchActivity", "parent2Id", 0);
		
		// then open up your nest
		AppBase.jumpToPage("CrossBreedingMatchActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}
	
	public void unlockPen()
	{
		// Gems are checked before coins, so a player short of both sees only the
		// insufficient-favor dialog.
		int gemCost = BoardManager.instance().crossBreedingUnlockFavorCost();
		int coinCost = BoardManager.instance().crossBreedingUnlockCoinCost();
		// check if they can afford it
		if (gemCost > GameContext.instance().userInfo.favorAmount) {
			// show a can't afford it dialog
			DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
		} else if (coinCost > GameContext.instance().userInfo.cash) {
			DialogManager.instance().showDialog(getContext(), "dialogInsufficientCash");
		} else {
			// On success the current CrossBreedingActivity is re-initialized and refreshed, unlike
			// the confirmation dialog, which jumps to the match screen. On failure, or on any
			// other activity, nothing further happens.
			if (BoardManager.instance().unlockPen(pen, gemCost) == true) {
				S8Activity activity = (S8Activity)AppBase.instance().currentActivity();
				if (activity instanceof CrossBreedingActivity) {
					((CrossBreedingActivity)activity).initialize();
					((CrossBreedingActivity)activity).refresh();
				}
			}
		}
	}

	/**
	 * Refreshing right away applies the new flag to the pen button and redraws the tile.
	 */
	public void enabled(boolean enabled) {
		this.enabled = enabled;
		refresh();
	}
}
