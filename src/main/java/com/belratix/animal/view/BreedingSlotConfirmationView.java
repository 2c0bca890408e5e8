/*
 * Dialog shown when no breeding nest is free for the animal itemId, offering to unlock a nest or
 * to open the nursery. view builds the dialog and calls setup, which fills in the texts, the
 * unlock price and the tutorial state. unlockNest checks both balances, asks BoardManager to
 * unlock a slot, then breeds itemId into the first empty slot reported by BreedingActivity and
 * opens that page.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.animal.activity.BreedingActivity;
import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.TutorialDialogView;

public class BreedingSlotConfirmationView extends TutorialDialogView {
	protected TextView headerLabel;
	protected TextView dialogLabel;
	protected RelativeLayout coinsView;
	protected RelativeLayout gemsView;
	protected TextView coinsLabel;
	protected TextView gemsLabel;
	protected Button unlock;
	protected Button nursery;
	protected ImageView closeButton;
	/**
	 * Stored by setup and read only by unlockNest when breeding into the new nest.
	 */
	protected int itemId;

	public BreedingSlotConfirmationView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Build through this factory: a dialog made with the constructor alone has no texts or price,
	 * and its itemId stays 0 until setup runs.
	 */
	static public BreedingSlotConfirmationView view(Context context, int itemId) {
		BreedingSlotConfirmationView confirm = new BreedingSlotConfirmationView(
				context);

		confirm.setup(itemId);

		return confirm;
	}

	protected void init(Context context) {
		S8LayoutInflater.getInflater(getContext()).inflate(
				R.layout.breeding_slot_confirmation_view, this, true);

		headerLabel = (TextView) findViewById(R.id.header_label);
		dialogLabel = (TextView) findViewById(R.id.dialog_label);
		coinsView = (RelativeLayout) findViewById(R.id.coins_view);
		gemsView = (RelativeLayout) findViewById(R.id.gems_view);
		coinsLabel = (TextView) findViewById(R.id.coins_label);
		gemsLabel = (TextView) findViewById(R.id.gems_label);
		unlock = (Button) findViewById(R.id.unlock);
		unlock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				unlockNest();
			}
		});

		nursery = (Button) findViewById(R.id.nursery);
		nursery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayNursery();
			}
		});

		closeButton = (ImageView) findViewById(R.id.close_button);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setup(int itemId) {
		this.itemId = itemId;
		headerLabel.setText("Breed");
		dialogLabel
				.setText(getResources().getString(R.string.no_nest_available));

		int gemCost = BoardManager.instance().breedingUnlockFavorCost();
		// A positive favor cost shows the gem price only; at zero or below, the coin price is
		// shown instead.
		if (gemCost > 0) {
			gemsView.setVisibility(View.VISIBLE);
			coinsView.setVisibility(View.INVISIBLE);
			gemsLabel.setText(Integer.toString(gemCost));
		} else {
			gemsView.setVisibility(View.INVISIBLE);
			coinsView.setVisibility(View.VISIBLE);
			coinsLabel.setText(Integer.toString(BoardManager.instance()
					.breedingUnlockCoinCost()));
		}
		unlock.setText(getResources().getString(R.string.nest_unlock_button));
		nursery.setText("Go to nursery");

		// During tutorial steps that forbid cancelling, the nursery and close controls are both
		// disabled, leaving unlock as the only way out.
		boolean allowed = TutorialParser.instance().cancelButtonAllowed();
		nursery.setEnabled(allowed);
		closeButton.setEnabled(allowed);
		if (TutorialParser.instance().isUserInTutorial()) {
			flashTutorialArrow();
		}
	}

	public void displayNursery() {
		AppBase.jumpToPage("BreedingActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideInSound);
		// accepted runs after the jump is requested.
		super.accepted();
	}

	public void unlockNest() {

		TutorialParser.instance().tappedOnAcceptButton();

		int gemCost = BoardManager.instance().breedingUnlockFavorCost();
		int coinCost = BoardManager.instance().breedingUnlockCoinCost();

		// Gems are checked before coins, so when the player lacks both, only the favor dialog
		// appears.
		if (gemCost > GameContext.instance().userInfo.favorAmount) {
			DialogManager.instance().showDialog(getContext(),
					"dialogInsufficientFP");
		} else if (coinCost > GameContext.instance().userInfo.cash) {
			DialogManager.instance().showDialog(getContext(),
					"dialogInsufficientCash");
		} else {
			// unlockSlot is passed only the gem cost. When it returns false, nothing is bred and
			// no page changes.
			if (BoardManager.instance().unlockSlot(gemCost)) {
				// Fetches the running BreedingActivity instance to ask it for a free slot.
				BreedingActivity parent = S8Activity
						.instance(BreedingActivity.class);

				int slot = parent.firstEmptyBreedingSlot();

				// Only a positive slot index leads to breeding and the page jump.
				if (slot > 0) {
					BoardManager.instance().breedAnimal(itemId, slot);
                    AppBase.jumpToPage("BreedingActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideInSound);
				}
			}
		}
		// Runs on every path, including after an insufficient-balance dialog was shown.
		super.accepted();
	}
}
