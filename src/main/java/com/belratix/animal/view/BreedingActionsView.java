/*
 * Dialog for an animal that is still breeding, either in a single breeding slot (initWithUserSlot)
 * or in a cross-breeding pen (initWithUserPen). The isCrossBreeding flag set by whichever init ran
 * decides whether every later handler reads breedingInfo or crossBreedingInfo. While the baby is
 * not sick, a game-loop timer keeps rewriting the remaining time and closes the dialog once the
 * animal is ready to collect. The action buttons spend favors through BoardManager, and the cancel
 * button either clears the animal or sends the player to choose another. Every close path goes
 * through dismiss, which unregisters the timer.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.animal.model.UserPen;
import com.belratix.animal.model.UserSlot;
import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.TutorialDialogView;

import java.util.Locale;

public class BreedingActionsView extends TutorialDialogView {

	/**
	 * Non-null only while registered with GameController; initTimer checks for null so it never
	 * registers twice, and clearTimer nulls it after removal.
	 */
	private GameLoopTimerSelector timer;
	/**
	 * Interval handed to the game-loop timer for refreshing the time label.
	 */
	private final double REFRESHFREQUENCY = 1.0;

	protected S8ImageView headerImageView;
	protected TextView fertilizeCostLabel;
	protected TextView completeLabel;
	protected Button actionButton;
	protected Button actionButton2;
	protected TextView actionLabel;
	protected Button closeButton;
	protected Button cancelButton;
	/**
	 * Set by initWithUserSlot and read only while isCrossBreeding is false.
	 */
	protected UserSlot breedingInfo;
	protected View hatchView;
	protected View sickView;

	// These are for crossbreeding
	protected UserPen crossBreedingInfo;
	/**
	 * True after initWithUserPen and false after initWithUserSlot; the model of the other mode may
	 * still be null, so handlers must branch on this flag first.
	 */
	protected boolean isCrossBreeding;

	public BreedingActionsView(Context context) {
		super(context);
		S8LayoutInflater.getInflater(getContext()).inflate(
				R.layout.breeding_actions_view, this, true);
		headerImageView = (S8ImageView) findViewById(ResourceHelper
				.getId("header_image_view"));
		fertilizeCostLabel = (TextView) findViewById(R.id.fertilizer_cost_label);
		completeLabel = (TextView) findViewById(R.id.complete_label);
		actionButton = (Button) findViewById(R.id.finish_breeding_button);
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				completeOrRestore(v);
			}
		});

		// Both action buttons call completeOrRestore, so their differing labels change only the
		// wording, not what a tap does.
		actionButton2 = (Button) findViewById(R.id.finish_breeding_button2);
		actionButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				completeOrRestore(v);
			}
		});

		actionLabel = (TextView) findViewById(R.id.action_label);
		closeButton = (Button) findViewById(R.id.close_button);
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		cancelButton = (Button) findViewById(R.id.cancel_breed_button);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				cancelBreeding(v);
			}
		});
		hatchView = findViewById(R.id.hatch_view);
		sickView = findViewById(R.id.sick_view);

		// Assigns the inherited tutorial arrow field from this layout so setupForTutorial can
		// flash it.
		tutorialArrowImageView = (ImageView) findViewById(R.id.tutorial_arrow_image_view);
	}

	public void clearTimer() {
		if (timer != null) {
			// Removal is by name, so it matches only because timerName returns the same string
			// that initTimer registered.
			GameController.instance().removeGameLoopTimerSelector(timerName());
			timer = null;
		}
	}

	private String timerName() {
		// The hashCode suffix gives each dialog instance its own timer name, for example
		// "BreedingActionsViewTimer12345", so closing one dialog does not unregister another
		// dialog's timer.
		return "BreedingActionsViewTimer" + this.hashCode();
	}

	public void initTimer() {
		if (timer == null) {
			timer = new GameLoopTimerSelector(timerName(), new Runnable() {
				public void run() {
					setMaturityTimingLabel();
				}
			}, 0.0, REFRESHFREQUENCY, true);
			GameController.instance().addGameLoopTimerSelector(timer, true);
		}
	}

	/**
	 * The timer is started only in the not-expired branch, so a sick baby gets a static Heal
	 * prompt with the sick view shown and the hatch view hidden.
	 */
	public void initWithUserSlot(UserSlot userSlot) {
		breedingInfo = userSlot;
		isCrossBreeding = false;
		int fertilizerCost = breedingInfo.fertilizeCost();
		// A negative cost leaves the label as the layout set it, while zero is written out.
		if (fertilizerCost >= 0) {
			fertilizeCostLabel.setText(String.valueOf(fertilizerCost));
		}
		if (userSlot.hasExpired()) {
			completeLabel.setText(getResources().getString(R.string.baby_is_sick,
							Item.loadById(userSlot.itemId).name));
			actionLabel.setText(getResources().getString(R.string.heal_baby));
			actionButton2.setText("Heal");
			sickView.setVisibility(View.VISIBLE);
			hatchView.setVisibility(View.INVISIBLE);
		} else {
			// The item name comes first and the time second, the same argument order that
			// setMaturityTimingLabel uses on each tick.
			String timeLabel = userSlot.timeRemaining();
			completeLabel
					.setText(String.format(
							Locale.ENGLISH,
							getResources().getString(R.string.still_breeding),
							Item.loadById(userSlot.itemId).name, timeLabel));
			actionLabel
					.setText(getResources().getString(R.string.hurry_breeding));
			actionButton2.setText("Speed up");
			sickView.setVisibility(View.INVISIBLE);
			hatchView.setVisibility(View.VISIBLE);
			initTimer();
		}
		setupForTutorial();
	}

	/**
	 * Unlike the slot version, this leaves the sick and hatch views as they are, puts the button
	 * text on actionButton, and writes the cost only when it is above zero.
	 */
	public void initWithUserPen(UserPen userPen) {

		crossBreedingInfo = userPen;
		isCrossBreeding = true;

		int fertilizerCost = crossBreedingInfo.fertilizeCost();
		if (fertilizerCost > 0) {
			fertilizeCostLabel.setText(String.valueOf(fertilizerCost));
		}

		if (userPen.hasExpired()) {
			completeLabel.setText(getResources().getString(R.string.baby_is_sick,
					Item.loadById(userPen.childId).name));			
			actionLabel.setText(getResources().getString(R.string.heal_baby));

			actionButton.setText("Heal");
		} else {
			String timeLabel = userPen.timeRemaining();
			completeLabel.setText(String.format(Locale.ENGLISH,
					getResources().getString(R.string.still_breeding), Item
							.loadById(userPen.childId).name, timeLabel));

			actionLabel.setText(getResources().getString(
					R.string.hurry_breeding));

			actionButton.setText(getResources().getString(
					R.string.hurry_breeding_action));

			initTimer();
		}
		setupForTutorial();
	}

	/**
	 * Runs on every timer tick. Once the animal is ready to collect, dismiss runs, and through
	 * dealloc it removes the timer, so the ticks stop. A missing Item gives an empty name instead
	 * of failing.
	 */
	protected void setMaturityTimingLabel() {
		String timeLabel;
		if (isCrossBreeding) {
			if (this.crossBreedingInfo.readyToCollect()) {
				dismiss();
			} else {
				timeLabel = this.crossBreedingInfo.timeRemaining();

				String itemName = "";
				if (Item.loadById(crossBreedingInfo.childId) != null) {
					itemName = Item.loadById(crossBreedingInfo.childId).name;
				}

				this.completeLabel.setText(String.format(Locale.ENGLISH,
						getResources().getString(R.string.still_breeding),
						itemName, timeLabel));
			}
		} else {
			if (this.breedingInfo.readyToCollect()) {
				dismiss();
			} else {
				timeLabel = this.breedingInfo.timeRemaining();

				String itemName = "";
				if (Item.loadById(breedingInfo.itemId) != null) {
					itemName = Item.loadById(breedingInfo.itemId).name;
				}

				this.completeLabel.setText(String.format(Locale.ENGLISH,
						getResources().getString(R.string.still_breeding),
						itemName, timeLabel));
			}
		}
	}

	/**
	 * Tells the tutorial about the tap, reads the fertilize cost for the active mode, and then
	 * either warns about favors or fertilizes the animal and closes.
	 */
	void completeOrRestore(View sender) {
		TutorialParser.instance().tappedOnAcceptButton();

		int cost = 0;

		if (isCrossBreeding) {			
			cost = crossBreedingInfo.fertilizeCost();
		} else {
			cost = breedingInfo.fertilizeCost();
		}

		// A negative cost makes the tap do nothing. A cost equal to the balance is allowed: cost 5
		// with 5 favors fertilizes, while cost 6 with 5 favors shows the insufficient-favors
		// dialog.
		if (cost >= 0) {
			GameContext gameContext = GameContext.instance();
			int favors = gameContext.userInfo.favorAmount;

			if (cost > favors) {
				DialogManager.instance().showDialog(getContext(),
						"dialogInsufficientFP");
			} else {
				if (!isCrossBreeding) {
					BoardManager.instance().fertilizeAnimal(breedingInfo.slot);
				} else {
					BoardManager.instance().fertilizeCrossBreedAnimal(
							crossBreedingInfo.pen);
				}
				// The dialog closes before the refresh, and only an activity that implements
				// Refreshable is redrawn.
				dismiss();
                S8Activity currentActivity = (S8Activity)AppBase.instance().currentActivity();
                if (currentActivity instanceof Refreshable){
                    ((Refreshable)currentActivity).refresh();
                }
			}
		}
	}

	/**
	 * Cancel and close are enabled or disabled together, so during restricted tutorial steps
	 * neither can leave the dialog.
	 */
	protected void setupForTutorial() {
		boolean allowed = TutorialParser.instance().cancelButtonAllowed();
		cancelButton.setEnabled(allowed);
		closeButton.setEnabled(allowed);
		if (TutorialParser.instance().isUserInTutorial()) {
			flashTutorialArrow();
		}
	}

	/**
	 * A sick single-slot baby is cleared in place. A healthy one keeps its slot while the player
	 * picks another animal. A cross-breed is always cleared before jumping to the cross-breeding
	 * page.
	 */
	public void cancelBreeding(View sender) {
		if (!isCrossBreeding) {
			if (breedingInfo.hasExpired()) {
				BoardManager.instance().clearAnimal(breedingInfo.slot);
			} else {
                // These values are stored under ChooseAnimalActivity before the jump, passing
                // category 1, the slot being replaced and the page to return to.
                CallCenter.set("ChooseAnimalActivity", "currentCategory", 1);
                CallCenter.set("ChooseAnimalActivity", "slotSelected", breedingInfo.slot);
                CallCenter.set("ChooseAnimalActivity", "onBackPageName", "BreedingActivity");
                AppBase.jumpToPage("ChooseAnimalActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
			}
		} else {
			BoardManager.instance().clearCrossBreedAnimal(crossBreedingInfo.pen);
            AppBase.jumpToPage("CrossBreedingActivity", R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
		}
		// Reached in every branch, so the timer is released however the cancel ends.
		dismiss();
	}
	
	@Override
	public void dealloc() {

		clearTimer();
		
		super.dealloc();
	}
	
	/**
	 * Running dealloc after closing makes every close, including the one triggered by the timer,
	 * unregister the timer.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		dealloc();
	}
}
