/*
 * Carries out one queued game action on the player's own board and gives its feedback: the sound,
 * the floating label of resource changes, the selection and suggestion state, and view refreshes.
 * selectionHandler picks which handler turns input into actions. playActionSound and performAction
 * switch on the same integer action codes carried by ActionWrapper. performAction takes a snapshot
 * of the player's cash, favor, experience, karma and food before BoardManager changes the board.
 * After the change it subtracts the snapshot from the new values, so every label shows what that
 * one action gained or cost.
 */
package com.belratix.animal.controllers.helpers;

import com.belratix.animal.model.AnimalItem;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.SoundEffect;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerDelegate;
import com.belratix.dolphin.controllers.InputHandling.SelectionManagerDelegate;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;

public class AnimalSelectionManager implements SelectionManagerDelegate {

	/**
	 * Created lazily by instance(); the public constructor still lets other instances exist
	 * alongside it.
	 */
	private static AnimalSelectionManager instance;

	public AnimalSelectionManager() {}

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static AnimalSelectionManager instance() {
		if (AnimalSelectionManager.instance == null) {
			AnimalSelectionManager.instance = new AnimalSelectionManager();
		}
		return (AnimalSelectionManager.instance);
	}

	/**
	 * The screenshot check comes first, so a screenshot screen gets no handler even on a foreign
	 * board.
	 */
	public SelectionHandlerDelegate selectionHandler() {
		if (AppBase.instance().currentActivity() instanceof ScreenShotActivity) {
			return null;
		} else if (GameContext.instance().isCurrentBoardForeign()) {
			return AnimalForeignSelectionHandler.instance();	
		} else {
			return AnimalSelectionHandler.instance();
		}
	}

	/**
	 * Action codes not listed here play no sound.
	 */
	public void playActionSound(ActionWrapper wrapper) {
		switch (wrapper.action) {
		// active actions
		case 2:
		case 5:
			AppBase.instance().playSound("plant_crop");
			break;
		case 11:
			AppBase.instance().playSound("fertilize_crop");
			break;
		case 6:
			AppBase.instance().playSound("construction");
			break;
		case 3:
			//the harvest action actually picks up the item and brings a hand in off the screen
			//it should play the sound at the end so it punctuates the animation instead of starting it
			break;
		case 7:
		case 23:
			// Codes 7 and 23 pick a sound from the item: preparation stages give the construction
			// sound, crop farm land gives the plow sound, and anything else, including an unknown
			// item id, gives the decoration sound.
			Item item = Item.loadById(wrapper.itemId);
			if (item != null && item.preparationStages != null && item.preparationStages.size() > 0) {
				AppBase.instance().playSound("construction");
			}			
			else if (item != null && item.category == AnimalItem.ITEM_CATEGORY_CROP && item.subcategory == AnimalItem.ITEM_SUBCATEGORY_FARM_LAND) {
				AppBase.instance().playSound("plow_land");
			}
			else {
				AppBase.instance().playSound("plant_decoration");
			}
			break;
		case 12:
			// Code 12 stays silent when PETSHOP_STORY is on.
			if (!AppBase.PETSHOP_STORY())  {
				AppBase.instance().playSound("camera_snap");
			}
			break;
		case 16:
			AppBase.instance().playSound("eat2");
			break;
		case 8:
			AppBase.instance().playSound("plow_land");
			break;
		}
	}

	/**
	 * Favor is checked first, then cash, and a cost equal to the balance counts as affordable:
	 * cost 100 with cash 100 gives true, with cash 99 gives false.
	 */
	public boolean canAffordItem(Item item) {

		if (item.favorCost > GameContext.instance().userInfo.favorAmount)
		{
			return false;
		}
		else if (item.cost > GameContext.instance().userInfo.cash)
		{
			return false;
		}
		return true;
	}

	/**
	 * The action is validated, dispatched on its code, and the target cell views are refreshed at
	 * the end even when validation fails.
	 */
	public void performAction(ActionWrapper wrapper) {
		Vertex point = wrapper.getTargetPoint();
		Cell cell = ActionTransitions.getTargetCellForWrapper(wrapper);
		Cell newCell = null;
		BoardManager boardModel = BoardManager.instance();
		ConfirmModel confirmModel = ConfirmModel.instance();
		GameActivity gvc = CallCenter.getGameActivity();
		GameContext gameContext = GameContext.instance();
		GameController gameController = GameController.instance();

		//record user values before the action
		UserInfo userInfo = gameContext.userInfo;
		// Read before any BoardManager call, so a later difference is the change made by this
		// action: cash 500 before and 450 after gives -50 on the label.
		long oldCash = userInfo.cash;
		int oldExperience = userInfo.displayExperience;
		long oldFavorAmount = userInfo.favorAmount;
		int oldKarmaAmount = userInfo.karmaAmount;
		int oldFood = userInfo.food;

		if (ActionTransitions.isValidAction(wrapper)) {
			Item item = Item.loadById(wrapper.itemId);

			switch (wrapper.action) {
			case 2: //object has been placed
			case 7:
				// An existing target cell is updated in place first; only when that fails is a new
				// cell added at the point, and the target is looked up again to find it.
				if (cell != null && boardModel.updateCell(cell, wrapper.itemId)) {
					newCell = cell;
					gvc.doneWithMovingItem();
				} else if (boardModel.addCell(point, wrapper.itemId) != null) {
					newCell = ActionTransitions.getTargetCellForWrapper(wrapper);
					// For a stamp item the user can still pay for, the same item is set up again
					// for placement near the point with mode 6 instead of ending the move.
					if (item.isStamp() && canAffordItem(item)) {
						gvc.setCurrentItemId(wrapper.itemId);
						gvc.placeItemInWorldWithGameModeNearPoint(6, point);
					} else {
						gvc.doneWithMovingItem();
					}
					// A new cell that is still in preparation becomes the selected cell and the
					// confirm model suggests mode 5 for it.
					if (newCell.isInPreparation()) {
						gameController.setSelectedCell(newCell);
						confirmModel.setAttachedCell(newCell);
						confirmModel.setSuggestedMode(5);
					}
				}
				// The list alternates a value and a fixed identifier that showAnimatedLabel
				// receives with it. The list is built even if placement failed, and then every
				// delta is zero.
				ArrayList<Long> iconIdentifiers = new ArrayList<Long>();
				iconIdentifiers.add(userInfo.cash - oldCash);
				iconIdentifiers.add(2130837581L);
				iconIdentifiers.add(userInfo.favorAmount - oldFavorAmount);
				iconIdentifiers.add(2130837715L);
				iconIdentifiers.add((long) (userInfo.displayExperience - oldExperience));
				iconIdentifiers.add(2130837708L);
				// The mastery pair is added only for code 2, at or above the minimum mastery
				// level, and for items that have mastery.
				if (wrapper.action == 2 && userInfo.getLevel() >= gameContext.appConstants.minimumLevelForItemMastery && item.hasItemMastery()){
					iconIdentifiers.add((long)gameContext.appConstants.masteryPointsForPlantingItem);
					iconIdentifiers.add(2130838232L);
				}
				gvc.showAnimatedLabel(iconIdentifiers, point);
				if (gvc.marketTabVisible()) {
					gvc.showAllMarketTabs();
				}
				break;
			case 3: //cell has been harvested
			{
				// The harvest sound that playActionSound leaves out for this code is played here,
				// and only once harvestCell has succeeded.
				boolean success = boardModel.harvestCell(cell);
				if (success) {
					gameController.setSelectedCell(null);
					newCell = ActionTransitions.getTargetCellForWrapper(wrapper);
					AppBase.instance().playSound("cash");
				}
				break;
			}
			case 5: //contract has been placed
				if (cell != null) {
					// If the purchase check fails, every queued action with code 5 is dropped and
					// nothing else happens here; the cell view is still refreshed below.
					if (!MarketActivity.checkIfUserCanBuyItem(item, 1, true, gvc)) {
						ActionQueue.instance().removeActions(5);
						break;
					}
					if (boardModel.startContractCell(cell, item.id)) {
						newCell = cell;
						gameController.setSelectedCell(null);
						ArrayList<Long> contractIconIdentifiers = new ArrayList<Long>();
						// The cost is taken from the item, not from the snapshot, so the label
						// shows -item.cost whatever the balance did.
						contractIconIdentifiers.add(-item.cost);
						contractIconIdentifiers.add(2130837581L);
						if (userInfo.getLevel() >= gameContext.appConstants.minimumLevelForItemMastery && item.hasItemMastery()){
							contractIconIdentifiers.add((long) gameContext.appConstants.masteryPointsForPlantingItem);
							contractIconIdentifiers.add(2130838232L);
						}
						gvc.showAnimatedLabel( contractIconIdentifiers, point);
					}
				}
				break;
			case 6: //cell has been prepared
				if (cell != null && boardModel.prepareCell(cell)) {
					// A negative preparation stage clears the suggestion and sets mode 0.
					// Otherwise edit mode is left and the cell stays attached and selected with
					// mode 5 suggested.
					if (cell.currentPreparationStage() < 0) {
						confirmModel.removeSuggestion();
						gvc.setMode(0);
					} else {
						gvc.exitEditMode(null);
						confirmModel.setAttachedCell(cell);
						confirmModel.setSuggestedMode(5);
						gameController.setSelectedCell(cell);
					}
					gvc.showAnimatedLabel(0L, 0L, userInfo.displayExperience - oldExperience, 0L, 0L, point);
					TutorialParser.instance().prepareCell(cell);
				}
				break;
			case 8: //cell has been cleared
				boolean success;
				// With no target cell, success means adding a cell with item id 2 at the point.
				if (cell != null) {
					success = boardModel.clearContractCell(cell);
				} else if (boardModel.addCell(point, 2) != null) {
					success = true;
				} else {
					success = false;
				}

				if (success) {
					gameController.setSelectedCell(null);
					newCell = ActionTransitions.getTargetCellForWrapper(wrapper);
					gvc.showAnimatedLabel(userInfo.cash - oldCash,  0L, userInfo.displayExperience - oldExperience,  0L, point);
					AppBase.instance().playSound("stove_clean");
				}
				break;

			case 11: //cell has been fertilized
				if (cell != null) {
					// The cost is read before fertilizeCell runs, so the label shows the price
					// taken from the cell as it was before fertilizing.
					int cost = cell.getFertilizeCost();
					boolean succ = boardModel.fertilizeCell(cell);
					if (succ) {
						gvc.showAnimatedLabel(0L, -cost, 0L, 0L, 0L, point);
					}
				}
				break;
			case 12: //cell has been watered
				if (cell != null && boardModel.waterCell(cell)) {
					// This label also passes the karma delta from the snapshot.
					gvc.showAnimatedLabel(userInfo.cash-oldCash, 0L, userInfo.displayExperience-oldExperience, userInfo.karmaAmount-oldKarmaAmount, -1L, point);
					
					StormHashMap dictionary = GameContext.instance().driveStarData.getDictionary("eventParticles");
					cell.showEventParticle(dictionary.getString("tour"));

					gvc.updateWateringLabel();
					gvc.updateKarmaBar();

					// The activity's selectedCell field is cleared directly, not through
					// GameController.
					gvc.selectedCell = null;
				}
				break;
			case 10: //item has been unstored
				// When more copies of a stamp item are still in storage, the item is set up again
				// for placement with mode 9.
				newCell = boardModel.unstoreAtPoint(point, wrapper.itemId);
				if (newCell != null) {
					item = Item.loadById(wrapper.itemId);
					if (item.isStamp() && boardModel.hasStoredItemId(wrapper.itemId)) {
						gvc.setCurrentItemId(wrapper.itemId);
						gvc.placeItemInWorldWithGameModeNearPoint(9, point);
					} else {
						gvc.doneWithMovingItem();
					}
				}
				if(newCell!=null)
					AppBase.instance().playSound("plant_decoration");
				break;
			case 16: //animal has been fed
				// The label and particle appear only when feedAnimal returns true. The suggestion
				// is removed either way.
				boolean incubated = boardModel.feedAnimal(cell);
				if (incubated) {
					// Food after minus food before, so going from 20 to 15 shows -5.
					int foodConsumed = userInfo.food - oldFood;
					ArrayList<Long> foodIconIdentifiers = new ArrayList<Long>();
					foodIconIdentifiers.add((long) foodConsumed);
					foodIconIdentifiers.add(2130838224L);
					gvc.showAnimatedLabel(foodIconIdentifiers, point);
					
					StormHashMap dictionary = GameContext.instance().driveStarData.getDictionary("eventParticles");
					cell.showEventParticle(dictionary.getString("nurture"));
					SoundEffect.play("particle_nurture");
				}
				confirmModel.removeSuggestion();
				break;
			case 17: //animal has been bought
				// No cell is taken from the wrapper here. newCell stays null, so only the target
				// cell view, if any, is refreshed.
				Cell animal = boardModel.buyAnimal(wrapper.itemId);
				if (animal != null) {
					ArrayList<Long> buyIconIdentifiers = new ArrayList<Long>();
					buyIconIdentifiers.add( userInfo.cash - oldCash);
					buyIconIdentifiers.add(2130837581L);
					buyIconIdentifiers.add((long)(userInfo.displayExperience - oldExperience));
					buyIconIdentifiers.add(2130837708L);
					gvc.showAnimatedLabel(buyIconIdentifiers, point);
				}
				break;
			case 18: //baby has been collected; info is "slot,YES|NO"
				boolean collected;
				// Info "3,YES" collects through the cross-breed path from pen 3. "3,NO", or any
				// second value other than exactly YES, uses collectAnimal. The tutorial is told
				// before the outcome is known.
				String[] temp = wrapper.info.split(",");
				int pen = Integer.parseInt(temp[0]);
				boolean canHaveIdea = temp[1].equals("YES");
				TutorialParser.instance().collectBaby();

				if (canHaveIdea) {
					collected = boardModel.collectCrossBreedAnimal(pen);
				} else {
					animal = boardModel.collectAnimal(pen);
					if (animal != null) {
						collected = true;
					} else {
						collected = false;
					}
				}
				if (collected) {
					ArrayList<Long> collectIconIdentifiers = new ArrayList<Long>();
					collectIconIdentifiers.add((long)(userInfo.displayExperience - oldExperience));
					collectIconIdentifiers.add(2130837708L);
					gvc.showAnimatedLabel(collectIconIdentifiers, point);
				}
				break;
			case 23: //cross-breeding cell has been placed; info is the pen
			{
				// Info is the pen number alone, such as "2".
				pen = Integer.parseInt(wrapper.info);
				newCell = boardModel.addCellForCrossBreeding(point, wrapper.itemId, pen);
				if (newCell != null) {
					gvc.doneWithMovingItem();
	
					if (newCell.isInPreparation()) {
						gvc.selectedCell = newCell;
						confirmModel.setAttachedCell(newCell);
						confirmModel.setSuggestedMode(5);
					}
				}
				// The same delta label as codes 2 and 7, built even when no cell was added.
				ArrayList<Long> crossBreedingIconIdentifiers = new ArrayList<Long>();
				crossBreedingIconIdentifiers.add(userInfo.cash - oldCash);
				crossBreedingIconIdentifiers.add(2130837581L);
				crossBreedingIconIdentifiers.add(userInfo.favorAmount - oldFavorAmount);
				crossBreedingIconIdentifiers.add(2130837715L);
				crossBreedingIconIdentifiers.add((long) (userInfo.displayExperience - oldExperience));
				crossBreedingIconIdentifiers.add(2130837708L);
				if (wrapper.action == 2 && userInfo.getLevel() >= gameContext.appConstants.minimumLevelForItemMastery && item.hasItemMastery()){
					crossBreedingIconIdentifiers.add((long)gameContext.appConstants.masteryPointsForPlantingItem);
					crossBreedingIconIdentifiers.add(2130838232L);
				}
				gvc.showAnimatedLabel(crossBreedingIconIdentifiers, point);
				if (gvc.marketTabVisible()) {
					gvc.showAllMarketTabs();
				}
				break;
			}
			case 24: //habitat has been upgraded
				// The label here pairs only the cash and experience deltas.
				if (BoardManager.instance().upgradeHabitat(wrapper.itemId) != null) {
					gvc.showAnimatedLabel(Arrays.asList(userInfo.cash - oldCash, 2130837581L, (long)(userInfo.displayExperience - oldExperience ), 2130837708L ), point);
				}
				break;
			default:
				newCell = null;
				break;
			}
			
			// Runs after every valid action, whatever its code and whether or not it succeeded.
			if (TutorialParser.instance().isUserInTutorial()) {
				TutorialParser.instance().updateTutorialUI();
			}
		}

		// newCell and cell can be the same object, and then its view is refreshed twice.
		if (newCell != null && newCell.associatedView() != null)
			newCell.associatedView().refresh();

		if (cell != null && cell.associatedView() != null)
			cell.associatedView().refresh();
	}
	
}
