/*
 * A frame-layout view draws one numbered breeding slot and handles taps on it, based on the
 * UserSlot stored under that slot number in the game context. setup must store the slot number
 * before refresh or a tap are useful, and enabled(b) stores the button's enable flag and redraws.
 * refresh shows one of these states: occupied (in progress, expired or ready to collect), locked
 * with a gem or coin unlock price, or empty. A tap follows a similar split: collect through
 * BreedingActivity, open the animal chooser with parameters passed through CallCenter, or try to
 * pay to unlock the slot.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.animal.activity.BreedingActivity;
import com.belratix.animal.model.UserSlot;
import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.ArrayList;
import java.util.List;

public class BreedingSlotView extends FrameLayout implements Refreshable, Setupable {

	public static final int VIEW_HEIGHT = 118;
	public static final int VIEW_WIDTH = 132;
	
	/**
	 * Applied to the slot button on every refresh; it is false until enabled(true) is called.
	 */
	protected boolean enabled;
	/**
	 * Used both as the string key into userSlots and as the number compared with
	 * breedingSlotsAllowed to decide whether the slot is locked.
	 */
	protected int slot;
	protected Button slotButton;
	protected TextView animalLabel;
	protected S8AutoResizeTextView descriptionLabel;
	protected TextView costLabel;
	protected View costView;
	protected ImageView costImage;
	protected View breedingSlotLayout;
	protected S8ImageView animalThumbnail;
	protected TextView tapToPlaceLabel;

	public BreedingSlotView(Context context) {
		super(context);
		init();
	}

	public BreedingSlotView(Context context, AttributeSet attribute) {
		super(context, attribute);
		init();
	}

	/**
	 * Both constructors call this, so the layout is inflated into this view and the child views
	 * are looked up once per instance.
	 */
	protected void init() {
		S8LayoutInflater.getInflater(getContext()).inflate(
				R.layout.breeding_slot_view, this, true);

		slotButton = (Button) findViewById(R.id.slot_button);
		slotButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				breedingButtonTapped();
			}
		});

		animalLabel = (TextView) findViewById(R.id.animal_label);

		descriptionLabel = (S8AutoResizeTextView) findViewById(R.id.description_label);

		costView = findViewById(R.id.gem_cost_view);

		costLabel = (TextView) findViewById(R.id.cost_label);
		costImage = (ImageView) findViewById(R.id.cost_image);
        animalThumbnail = (S8ImageView) findViewById(R.id.animal_thumbnail);
        tapToPlaceLabel = (TextView) findViewById(R.id.tap_to_place_label);
	}

	@Override
	public void setup(Object object) {
		// The object must be an Integer; any other type fails the cast and null fails on unboxing.
		this.slot = (Integer) object;
	}
	
	public void setTextAndAdjustTextSize(TextView textView, String newText) {
		String oldText = textView.getText().toString();
		textView.setText(newText);
		// The text is resized only when the length changes, so going from "Cow" to "Goat" (3 to 4
		// characters) resizes, while a same-length change keeps the previous size.
		if (oldText.length() != newText.length()) {
			// The fitting width is 100 scaled by screen density, so at density 2.0 the text must
			// fit 200 pixels.
			ScreenMetrics.adjustTextSizeToFitString(textView, ScreenMetrics.density*100, newText, 14);
		}
	}

	@Override
	public void refresh() {
		// With no userSlots map the slot is treated as unoccupied and falls through to the locked
		// or empty branch.
		UserSlot breedingInfo = null;
        if (GameContext.instance().userSlots != null) {
            breedingInfo = (UserSlot) GameContext.instance().userSlots.get(Integer.toString(slot));
        }

		// Visibility and colors are reset first so that a state drawn by an earlier refresh does
		// not linger when this view is redrawn.
		slotButton.setEnabled(enabled);
		costView.setVisibility(View.INVISIBLE);
        animalThumbnail.setVisibility(View.INVISIBLE);
        descriptionLabel.setVisibility(View.VISIBLE);
        animalLabel.setVisibility(View.VISIBLE);
        tapToPlaceLabel.setVisibility(View.INVISIBLE);
		descriptionLabel.setTextColor(Color.argb(0xFF, 0x4E, 0x1C, 0x04));
		animalLabel.setTextColor(Color.argb(0xFF, 0x4E, 0x1C, 0x04));
		tapToPlaceLabel.setTextColor(Color.argb(0xFF, 0x4E, 0x1C, 0x04));

		// A positive itemId marks the slot as holding a breeding animal.
		if (breedingInfo != null && breedingInfo.itemId > 0) {

            Item animal = Item.loadById(breedingInfo.itemId);
            setTextAndAdjustTextSize(animalLabel, animal.name);
			slotButton.setBackgroundResource(R.drawable.thumbnail_breeding_progress);
            descriptionLabel.setText(breedingInfo.description());
            ScreenMetrics.adjustTextSizeToFitString(descriptionLabel, ScreenMetrics.density * 100, breedingInfo.description(), 12);

			// Expired is checked before ready, so an expired slot never shows the thumbnail; if
			// neither holds, the in-progress background and description remain.
			if (breedingInfo.hasExpired()) {
                slotButton.setBackgroundResource(R.drawable.thumbnail_breeding_expired);
                descriptionLabel.setVisibility(View.INVISIBLE);
			} else if (breedingInfo.readyToCollect()) {
                slotButton.setBackgroundResource(R.drawable.thumbnail_breeding_ready);
                animalThumbnail.setVisibility(View.VISIBLE);
                animalLabel.setVisibility(View.VISIBLE);
                descriptionLabel.setVisibility(View.INVISIBLE);
                tapToPlaceLabel.setVisibility(View.VISIBLE);
                Item item = Item.loadById(breedingInfo.itemId);
                String thumbnailUrl = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath);
                animalThumbnail.setImageUrl(thumbnailUrl);
			}

		}
		else {
            // The variable first holds the allowed slot count and is then reused for the gem
            // price.
            int extraCost = BreedingActivity.breedingSlotsAllowed();
			// With 2 slots allowed, slot 3 is drawn as locked while slot 2 shows "Tap to Breed".
			if ( extraCost < slot) {
                extraCost = BoardManager.instance().breedingUnlockFavorCost();
                animalLabel.setText("");
				// A positive gem price is shown with the gem icon; otherwise the coin price is
				// fetched and shown instead.
				if (extraCost > 0) {
                    slotButton.setBackgroundResource(R.drawable.thumbnail_breeding_extra_gem);
					costImage.setImageResource(R.drawable.gem_xsmall);
					costLabel.setText(Integer.toString(extraCost));
				} else {
                    slotButton.setBackgroundResource(R.drawable.thumbnail_breeding_extra_coin);
					costImage.setImageResource(R.drawable.coins_xsmall);
					costLabel.setText(Integer.toString(BoardManager.instance().breedingUnlockCoinCost()));
				}
                costView.setVisibility(View.VISIBLE);
				descriptionLabel.setVisibility(View.INVISIBLE);
			} else {
                setTextAndAdjustTextSize(animalLabel, "Tap to Breed");
                slotButton.setBackgroundResource(R.drawable.thumbnail_breeding_empty);
				descriptionLabel.setText("");
			}
		}
	}

	public void breedingButtonTapped() {
		AppBase.instance().playTapSound();
		// Uses the same bound as refresh: slots up to the allowed count are usable and higher ones
		// go to unlocking.
		if (slot <= BreedingActivity.breedingSlotsAllowed()) {
            UserSlot breedingInfo = null;
            if (GameContext.instance().userSlots != null) {
    			breedingInfo = (UserSlot) GameContext.instance().userSlots.get(Integer.toString(slot));
            }

            // Collection is only forwarded when the current activity is a BreedingActivity;
            // otherwise the tap does nothing beyond the sound.
            if( (breedingInfo != null) && (breedingInfo.itemId != 0)) {
				S8Activity currentActivity = (S8Activity) AppBase.instance().currentActivity();
				if (currentActivity instanceof BreedingActivity) {
					((BreedingActivity)currentActivity).collectBreedAnimalIfReady(breedingInfo);
				}
			} else {
				startBreeding();
			}
		}
		else {
			unlockSlot();
		}

	}

	public void startBreeding() {

		TutorialParser.instance().tappedOnNest();

        // These keys configure the chooser page and are all stored before jumpToPage below.
        CallCenter.set("ChooseAnimalActivity", "currentCategory", 1);
        CallCenter.set("ChooseAnimalActivity", "slotSelected", slot);
        CallCenter.set("ChooseAnimalActivity", "isCrossBreeding", false);
        CallCenter.set("ChooseAnimalActivity", "onBackPageName", "BreedingActivity");

        CallCenter.set("ChooseAnimalActivity", "currentCategory", 1);
        CallCenter.set("ChooseAnimalActivity", "currentSubcategory", 0);
        // Defaults to 0 when BreedingActivity has not stored an animalToBreed.
        int itemId = 0;
        if (CallCenter.get("BreedingActivity", "animalToBreed") != null) {
            itemId = (Integer)CallCenter.get("BreedingActivity", "animalToBreed");
        }

        // The callback list holds a method name followed by a pair giving the parameter type
        // (primitive int) and its value.
        List<Object> callback = new ArrayList<Object>();
        callback.add("goToPageForItemId");
        Pair<Class<?>, Object> idPair = new Pair<Class<?>, Object>(Integer.TYPE, itemId);
        callback.add(idPair);
        CallCenter.set("ChooseAnimalActivity", "onCreateCallback", callback);

        AppBase.jumpToPage("ChooseAnimalActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
    }

	/**
	 * The gem check runs first, so a player short of both sees only the insufficient-favor dialog;
	 * both prices must be covered, although only gemCost is passed to the unlock call.
	 */
	public void unlockSlot() {

		TutorialParser.instance().unlockNest();

		int gemCost = BoardManager.instance().breedingUnlockFavorCost();
		int coinCost = BoardManager.instance().breedingUnlockCoinCost();
		
		if (gemCost > GameContext.instance().userInfo.favorAmount) {
			DialogManager.instance().showDialog(getContext(),
					"dialogInsufficientFP");
		} else if (coinCost > GameContext.instance().userInfo.cash) {
			DialogManager.instance().showDialog(getContext(),
					"dialogInsufficientCash");
		} else {
			// On a successful unlock the breeding screen is reinitialized and refreshed so that
			// the new slot count is drawn.
			if (BoardManager.instance().unlockSlot(gemCost)) {
                S8Activity currentActivity = (S8Activity) AppBase.instance().currentActivity();
                if (currentActivity instanceof BreedingActivity) {
					((BreedingActivity)currentActivity).initialize();
					((BreedingActivity)currentActivity).refresh();
                }
			}
		}
	}

	/**
	 * Stores the flag and redraws at once, so the button state updates without a separate refresh
	 * call.
	 */
	public void enabled(boolean b) {
		enabled = b;
		refresh();
	}
	
}
