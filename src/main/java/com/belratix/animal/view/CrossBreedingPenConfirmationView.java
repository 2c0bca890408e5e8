/*
 * Offers either to unlock one more crossbreeding pen for a given pair of parents or to go to the
 * crossbreeding lab. It shows the price in gems when the favor cost is positive and in coins
 * otherwise. The view() factory builds the dialog, then init stores the parent ids and fills the
 * labels. unlockNest checks both balances and unlocks the next pen number. On success it hands the
 * parents and slot to CrossBreedingMatchActivity through CallCenter and jumps there. Both the lab
 * and unlock actions end in accepted().
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.animal.activity.CrossBreedingActivity;
import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.TutorialDialogView;

public class CrossBreedingPenConfirmationView extends TutorialDialogView {
	protected TextView headerLabel;
	protected TextView dialogLabel;
	protected View coinsView;
	protected TextView coinsLabel;
	protected View gemsView;
	protected TextView gemsLabel;
	protected Button unlock;
	protected Button lab;
	protected ImageButton closeButton;
	/**
	 * The parent ids stay 0 unless the dialog is built through view(), which calls init.
	 */
	protected int parent1Id;
	protected int parent2Id;

	public CrossBreedingPenConfirmationView(Context navigationContext) {
		super(navigationContext);
		S8LayoutInflater.getInflater(getContext()).inflate(R.layout.cross_breeding_pen_confirmation_view, this, true);

		headerLabel = (TextView)findViewById(R.id.header_label);
		dialogLabel = (TextView)findViewById(R.id.dialog_label);
		coinsView = findViewById(R.id.coins_view);
		coinsLabel = (TextView)findViewById(R.id.coins_label);
		gemsView = findViewById(R.id.gems_view);
		gemsLabel = (TextView)findViewById(R.id.gems_label);
		unlock = (Button)findViewById(R.id.unlock);
		unlock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				unlockNest();
			}
		});
		lab = (Button)findViewById(R.id.lab);
		lab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayLab();
			}
		});
		closeButton = (ImageButton)findViewById(R.id.close_button);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Use this factory rather than the constructor, because only init sets the labels, prices and
	 * parent ids.
	 */
	public static CrossBreedingPenConfirmationView view(Context navigationContext, int parent1Id, int parent2Id) {
		CrossBreedingPenConfirmationView view = new CrossBreedingPenConfirmationView(navigationContext);
		view.init(parent1Id, parent2Id);
		return view;
	}
	
	protected void init(int parent1Id, int parent2Id) {
		this.parent1Id = parent1Id;
		this.parent2Id = parent2Id;
		
		headerLabel.setText("Cross Breed");
		dialogLabel.setText(getResources().getString(R.string.no_x_nest_available));
		
		int unlockFavorCost = BoardManager.instance().crossBreedingUnlockFavorCost();
		// A positive favor cost always wins and shows the gem price; the coin price appears only
		// when the favor cost is 0 or less. INVISIBLE keeps the hidden view's layout space.
		if (unlockFavorCost > 0) {
			gemsView.setVisibility(VISIBLE);
			coinsView.setVisibility(INVISIBLE);
			gemsLabel.setText(Integer.toString(unlockFavorCost));
		} else {
			gemsView.setVisibility(INVISIBLE);
			coinsView.setVisibility(VISIBLE);
			coinsLabel.setText(Integer.toString(BoardManager.instance().crossBreedingUnlockCoinCost()));
		}
		
		unlock.setText("Unlock nest");
		lab.setText("Go to Lab");
		

		// When the tutorial disallows cancelling, both the lab and close buttons are disabled,
		// leaving unlock as the only way out.
		boolean asTutorial = TutorialParser.instance().cancelButtonAllowed();
		lab.setEnabled(asTutorial);
		closeButton.setEnabled(asTutorial);
		if (TutorialParser.instance().isUserInTutorial()) {
			flashTutorialArrow();
		}

	}
	
	protected void displayLab() {
		AppBase.jumpToPage("CrossBreedingActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
		// accepted() runs after the page jump, just as it does at the end of unlockNest.
		super.accepted();
	}
	
	protected void unlockNest() {
		// The tutorial is told of the tap before the affordability checks, so it hears of it even
		// when the unlock cannot proceed.
		TutorialParser.instance().tappedOnAcceptButton();
		// Both costs are read up front. Gems are checked before coins, so a player short of both
		// sees only the insufficient-favor dialog.
		int gemCost = BoardManager.instance().crossBreedingUnlockFavorCost();
		int coinCost = BoardManager.instance().crossBreedingUnlockCoinCost();
		
		// check if they can afford it
		if (gemCost > GameContext.instance().userInfo.favorAmount) {
			// show a can't afford it dialog
			DialogManager.instance().showDialog(getContext(), "dialogInsufficientFP");
		} else if (coinCost > GameContext.instance().userInfo.cash) {
			// show a can't afford it dialog
			DialogManager.instance().showDialog(getContext(), "dialogInsufficientCash");
		} else {
			// The new pen is the one just past the allowed count; with 2 pens allowed, pen 3 is
			// unlocked.
			int slotSelected = CrossBreedingActivity.breedingPensAllowed() + 1;
			// The match screen is configured and opened only if the unlock succeeds. allowChanges
			// false fixes the parents to the pair passed in. All four values are set before the
			// jump.
			if (BoardManager.instance().unlockPen(slotSelected, gemCost) == true) {
				CallCenter.set("CrossBreedingMatchActivity", "allowChanges", false);
				CallCenter.set("CrossBreedingMatchActivity", "parent1Id", parent1Id);
				CallCenter.set("CrossBreedingMatchActivity", "parent2Id", parent2Id);
				CallCenter.set("CrossBreedingMatchActivity", "slotSelected", slotSelected);
				AppBase.jumpToPage("CrossBreedingMatchActivity", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideOutSound);
			}
		}
		// This runs in every branch: after a successful unlock, a failed one, or an
		// insufficient-funds dialog.
		super.accepted();
	}
}
