/*
 * Drives the on-screen side of a step-by-step tutorial. The allowed dictionary and the state
 * fields of TutorialParserBase decide which buttons, menus, the market and which cell taps are
 * open in the current step. Player actions reach the base class's actionPerformed as fixed action
 * names. Step text appears in one reused guide overlay, or in a full-screen overlay when the
 * step's duration is negative. Accepting such a dialog, and so advancing the tutorial, comes back
 * through the DialogView delegate methods.
 */
package com.belratix.animal.controllers.helpers;

import android.content.Context;
import android.view.View;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.FullScreenGuideOverlayView;
import com.belratix.dolphin.view.GuideOverlayView;

public class AnimalTutorialParser extends TutorialParserBase implements DialogView.Delegate, DialogView.AcceptedDelegate {

		protected static final int TUTORIAL_PARSER_ARROW_OFFSET_X = 8;
		protected static final int TUTORIAL_PARSER_ARROW_OFFSET_Z = 20;

		/**
		 * Collect-baby and unlock-nest are action names for actionPerformed. The next three are
		 * boolean keys read from the allowed dictionary.
		 */
		private static final String COLLET_BABY = "collectBaby";
		private static final String UNLOCK_NEST = "unlockNest";
		private static final String NURSERY_BUTTON_ALLOWED = "nurseryButton";
		private static final String NO_HEADER_ALLOWED = "noHeader";
		private static final String KEEP_SELECTION_ALLOWED = "keepSelection";
		
		/**
		 * Action names reported through actionPerformed when the player taps or feeds.
		 */
		private static final String TAP_ON_NURSERY_BUTTON_ACTION = "tapOnNurseryButton";
		private static final String TAP_ON_QUEST_ACTION = "tapOnQuestButton";
		private static final String TAP_ON_NEST_ACTION = "tapOnNest";
		private static final String FEED_ANIMAL_ACTION = "feedAnimal";

		/**
		 * At most one guide overlay is kept. showMessage creates it lazily, and every dismissal
		 * path also sets this field to null so it will be rebuilt.
		 */
		private GuideOverlayView guideOverlayView;

		private static TutorialParser instance;

		/**
		 * Lazily creates a shared TutorialParser and returns the same object on every later call.
		 */
		public static TutorialParser instance(){
			if(instance == null){
				instance = new TutorialParser();
			}
			return instance;
		}

		public void dealloc() {
			// Drops the reference without dismissing the overlay.
			guideOverlayView = null;
		}

		public void dialogDidClose(View dialogView) {
			//Currently there is no action for when dialog is closed
		}

		/**
		 * This object is the delegate of each full-screen overlay from showMessage, so accepting
		 * one moves the tutorial on.
		 */
		public void dialogWasAccepted(View dialogView) {
			advanceTutorial();
		}

		/**
		 * Later checks override earlier ones, so the last matching rule sets the final visibility.
		 * For example, with navigation and done allowed but tools not, the navigation view is
		 * shown, hidden, then shown again with the main menu button hidden.
		 */
		public void refreshViews() {
			
			if (!keepSelectionAllowed()) {
				GameController.instance().setSelectedCell(null);
			}
			
			
			GameActivity gvc = CallCenter.getGameActivity();
			// The header is hidden only when the step sets noHeader to true; with no allowed
			// dictionary it stays visible.
			if (allowed != null && allowed.getBoolean(NO_HEADER_ALLOWED) == true){
				gvc.topHeaderView.setVisibility(View.INVISIBLE);	
			}
			else {
				gvc.topHeaderView.setVisibility(View.VISIBLE);
			}
			
			// Outside the tutorial every control is restored and both glows are hidden.
			if (!isUserInTutorial()) {
				gvc.enableNavigationMenu();
				gvc.hideActionModeMenu();
				gvc.showMainMenuButton();
				gvc.hideToolMenu();
				gvc.showNavigationView();
				gvc.setPopulationGlowHidden(true);
				gvc.setHappinessGlowHidden(true);
				
				if (gvc.utilityMenuView != null) {
					gvc.utilityMenuView.setVisibility(View.VISIBLE);
				}
			} else {				
				if (gvc.utilityMenuView != null) {
					gvc.utilityMenuView.setVisibility(View.INVISIBLE);
				}
				
				if (navigationAllowed()) {
					gvc.showMainMenuButton();
					gvc.showNavigationView();					
				} else {
					gvc.hideNavigationView();
					gvc.hideMainMenuButton();
				}
				
				//Hide the navigation view if the tools are disallowed
				if (toolsAllowed()) {
					gvc.showNavigationView();	
					if(isUserInTutorial()){
						gvc.hideMainMenuButton();
					}else{
						gvc.showMainMenuButton();
					}
				} else {
					gvc.hideNavigationView();
				}

				//Hide the home button if disallowed
				if (homeButtonAllowed()) {
					gvc.visitorHomeButton.setVisibility(View.VISIBLE);
				} else {
					gvc.visitorHomeButton.setVisibility(View.INVISIBLE);
				}

				//Hide the navigation view if the done button is disallowed
				if (doneButtonAllowed()) {
					gvc.showNavigationView();
					gvc.hideMainMenuButton();
				} else {
					gvc.hideNavigationView();
				}

				if (questButtonAllowed()) {
					gvc.showTutorialQuestArrow();
					gvc.showQuestView(true);
				} else {
					gvc.hideTutorialQuestArrow();
				}
				
				// Checked last: when the nursery button is allowed, the navigation view is shown
				// but its menu is disabled.
				if (nurseryButtonAllowed()) {
					gvc.showNavigationView();
					gvc.disableNavigationMenu();
				} else {
					gvc.enableNavigationMenu();
				}

				refreshQuestButton();
				showDialogIfNeeded();
			}

		}

		public boolean doneButtonAllowed() {
			// True outside the tutorial, or when the step allows the done button.
			if (!isUserInTutorial() || (allowed != null && allowed.getBoolean("doneButton"))) {
				return true;
			} else {
				return false;
			}
		}

		public boolean canExitEditMode() {
			// The result always equals doneButtonAllowed, because that already returns true
			// outside the tutorial.
			if (!isUserInTutorial() || doneButtonAllowed()) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * During the tutorial the market opens only if the step holds a market dictionary. For
		 * category 3 it also needs the item of the selected cell to be a factory, so a selected
		 * cell is expected then.
		 */
		public boolean marketAllowed() {
			if (isUserInTutorial()) {
				if (allowed != null && allowed.getDictionary("market") != null) {
					int marketCategory = allowed.getDictionary("market").getInt("categoryId");
					if (marketCategory == 3) {
						if(GameController.instance().selectedCell.getItem().isFactory() == false) {
							return false;
						}
					}

				} else {
					return false;
				}
			}
			return true;
		}

		public void feedAnimal(Cell cell) {
			if (TutorialParser.instance().isUserInTutorial()) {
				actionPerformed(FEED_ANIMAL_ACTION, cell.itemId, cell);
			}
		}

		@Override
		public void marketOpenedFromPlow() {
			super.marketOpenedFromPlow();

			if (guideOverlayView != null) {
				guideOverlayView.dismiss();
				guideOverlayView = null;
			}
		}

		protected void showMessage(String message, boolean storeMessage) {
			if (storeMessage) {
				// The message is cached before any display, even when it is empty and only
				// dismisses the overlay.
				messageCached = message;
			}
			Context context = CallCenter.getGameActivity();
			GameContext gameContext = GameContext.instance();
			// Null, empty or "[]" counts as no message and removes the overlay.
			if (message == null || message.length() == 0 || message.equals("[]")) {
				if (guideOverlayView != null) {
					guideOverlayView.dismiss();
					guideOverlayView = null;
				}
			} else {
				// A negative duration opens a full-screen overlay whose delay is its magnitude:
				// duration -3 gives tutorialDelay 3.
				if (duration < 0) {
					FullScreenGuideOverlayView fsgov = FullScreenGuideOverlayView.viewWithMessage(context,
							message, gameContext.appConstants.tutorialGuide);
					fsgov.tutorialDelay = -duration;
					fsgov.setDelegate(this);
					fsgov.show(true);
				} else {
					if (guideOverlayView == null) {
						guideOverlayView = GuideOverlayView.viewWithGuideImage(context, ImageUtilExtensions
								.guideTutorialImageUrl(gameContext.appConstants.tutorialGuide));
						guideOverlayView.show(true);
					}
					guideOverlayView.setMessage(message);
				}
			}
		}

		public void collectBaby() {
			actionPerformed(COLLET_BABY);
		}

		public void unlockNest() {
			actionPerformed(UNLOCK_NEST);
		}

		protected boolean keepSelectionAllowed() {
			// True outside the tutorial, or when the step sets keepSelection.
			if (!isUserInTutorial() || (allowed != null && allowed.getBoolean(KEEP_SELECTION_ALLOWED))) {
				return true;
			} else {
				return false;
			}
		}

		protected boolean nurseryButtonAllowed() {
			// True outside the tutorial, or when the step sets nurseryButton.
			if (!isUserInTutorial() || (allowed != null && allowed.getBoolean(NURSERY_BUTTON_ALLOWED))) {
				return true;
			} else {
				return false;
			}
		}
		
		public void tappedOnNurseryButton() {
			actionPerformed(TAP_ON_NURSERY_BUTTON_ACTION);
		}
		
		public void tappedOnNest() {
			actionPerformed(TAP_ON_NEST_ACTION);
		}

		public void tappedOnQuest() {
			actionPerformed(TAP_ON_QUEST_ACTION);
		}
		
		@Override
		public void suspendTutorial() {
			super.suspendTutorial();

			// The guide overlay is removed too, so a suspended tutorial leaves no text on screen.
			if (guideOverlayView != null) {
				guideOverlayView.dismiss();
				guideOverlayView = null;
			}
		}

		@Override
		public boolean selectCellAllowed(Cell cell) {
			// During the tutorial, a watch-only step or a step with no arrows blocks every tap.
			// Otherwise the cell position is scaled down by 120 on x and z, so x 240 maps to 2,
			// and checked against the allowed points; a null cell checks the origin.
			if (!isUserInTutorial()) {
				return true;
			}
			if (watchOnlyStep() || arrows == null || arrows.size() == 0) {
				return false;
			}
			Vertex vertex;
			if (cell == null) {
				vertex = Vertex.make(0, 0, 0);
			} else {
				vertex = Vertex.make(cell.x / 120, 0, cell.z / 120);
			}

			return clickAllowedForPoint(vertex);
		}

		@Override
		public void questOpened(Quest quest) {
			// Only opening the current tutorial quest, matched by questId, is reported.
			if (GameContext.instance().tutorialQuest != null && quest.questId == GameContext.instance().tutorialQuest.questId) {
				actionPerformed("openQuest");
			}
		}
		
		public void advanceTutorial() {
			// state 100 jumps to the last step of the flow before advancing
			if (currentState == 100) {
				currentState = tutorialFlow.size() - 1;
			}
			super.advanceTutorial();
		}

	}
