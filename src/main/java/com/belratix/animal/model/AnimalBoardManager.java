/*
 * Applies zoo rules on top of the generic board manager: placing, moving, selling, storing and
 * harvesting cells, plus buying, breeding, cross-breeding, fertilizing and habitat upgrades for
 * animals. Most actions are split into a can-method, which returns null or false when refused and
 * otherwise the target, and a do-method that re-runs that check. The do-method then records a
 * ChangeEvent in the shared GameContext, moves the user's cash and favor totals, notifies
 * QuestManager and achievements, and refreshes the cell's view. Breeding state lives in
 * GameContext.userSlots keyed by slot number, and cross-breeding state in GameContext.userPens
 * keyed by pen number, both as strings. Board changes are followed by road, pathfinder and
 * attraction refreshes and by updateZooRatingStar, which sets the star fields and the user's
 * happiness.
 */
package com.belratix.animal.model;

import com.belratix.animal.activity.BreedingActivity;
import com.belratix.animal.activity.CrossBreedingActivity;
import com.belratix.animal.view.HabitatMasteryDialogView;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.activity.GameActivityBase;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardManagerBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserAchievement;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnimalBoardManager extends BoardManagerBase {
	/**
	 * Shared instance, created lazily by instance() and reused for every later call.
	 */
	private static AnimalBoardManager instance;
	/**
	 * Average of the four category stars below, written by updateZooRatingStar and then scaled by
	 * 100 into the user's happiness.
	 */
	public float overallZooRatingStar;
	/**
	 * Each category star starts at 1.0 on every recalculation and can only rise to the highest
	 * schedule value whose threshold the matching board score reaches.
	 */
	public float animalRatingStar;
	public float nurseryRatingStar;
	public float attractionsRatingStar;
	public float zooSizeRatingStar;
	
	public static AnimalBoardManager instance() {
		if (instance == null) {
			instance = new AnimalBoardManager();
		}
		
		return instance;
	}
	
	
	/**
	 * Reports 0 for both dimensions when no board is current, so callers get an empty area instead
	 * of a null dereference.
	 */
	public int allowedWidth() {
		Board board = Board.currentBoard();
		return board != null ? board.width : 0;
	}
	public int allowedHeight() {
		Board board = Board.currentBoard();
		return board != null ? board.height : 0;
	}
	
	/**
	 * Scans every pen record and returns true as soon as one with this pen number reports it is
	 * ready to collect; more than one record may match, and the first ready one decides.
	 */
	public boolean isCrossBreedReadyToCollect(int pen) {
		Iterator<Map.Entry<String, Object>> iterator = GameContext.instance().userPens.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Object> entry = iterator.next();
			UserPen up  =(UserPen) entry.getValue();
			if(up.pen == pen && up.readyToCollect() ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Parent membership is keyed by the unrotated item id, so every rotation of an animal resolves
	 * to the same parent entry.
	 */
	public boolean isCrossBreedParentAnimal(int animalId) {
		Item animal = Item.loadById(animalId);
		if(GameContext.instance().crossBreedingParents() != null  && GameContext.instance().crossBreedingParents().containsKey(Integer.toString(animal.getUnrotatedItemId()))) {
			return true;
		}
		return false;
	}
	
	/**
	 * The cross-breeding table is nested: outer key is one parent's unrotated id, inner key the
	 * other's. It is tried in both orders, so pairing 12 with 34 finds an entry stored under "34"
	 * then "12" as well. Returns null when neither order has an entry.
	 */
	public CrossBreeding crossBreedingInfoWithParents(int itemId1, int itemId2) {
		Item animal1 = Item.loadById(itemId1);
		Item animal2 = Item.loadById(itemId2);
		String item1 = Integer.toString(animal1.getUnrotatedItemId()) ;
		String item2 = Integer.toString(animal2.getUnrotatedItemId()) ;
		
		StormHashMap secondDic = (StormHashMap) GameContext.instance().crossBreedingInfos.get(item1);
		if(secondDic != null) {
			CrossBreeding	crossBreeding = (CrossBreeding) secondDic.get(item2);
			if(crossBreeding != null) {
				return crossBreeding;
			}
		}
		StormHashMap reverseDic = (StormHashMap) GameContext.instance().crossBreedingInfos.get(item2);
		if(reverseDic != null) {
			CrossBreeding	crossBreeding = (CrossBreeding) reverseDic.get(item1);
			if(crossBreeding != null) {
				return crossBreeding;
			}
		}

		return null;
	}

	/**
	 * Besides the placement check, requires a cross-bred animal that has no copy on the board yet
	 * and a pen whose offspring is ready to collect.
	 */
	public boolean canAddCellForCrossBreeding(Vertex point, int itemId, int pen) {
		boolean canStore = false;
		if( !canOccupyCell(point, itemId, null)){
			return canStore;
		}

		Item item = Item.loadById(itemId);
		Board board = GameContext.instance().board;	
		if(item.isAnimal() && item.isCrossBreedAnimal() && board.firstCellWithItemId(itemId)== null && isCrossBreedReadyToCollect(pen)) {
			canStore = true;
		}
		
		return canStore;
	}


	/**
	 * A stored copy of the animal is placed from storage first. Only when that fails and the
	 * cross-breeding checks pass is a new cell built from the pen's offspring. Returns null when
	 * neither path applies.
	 */
	public Cell addCellForCrossBreeding(Vertex point, int itemId, int pen) {
		Cell cell = null;
		Item item = Item.loadById(itemId);
		Board board = GameContext.instance().board;
		if(item.isAnimal() && canUnstore(point, itemId)) {
			cell = unstoreAtPoint(point, itemId);
		} else if( canAddCellForCrossBreeding(point, itemId, pen)) {
			int now = GameContext.instance().now();
			// The board point is converted to server coordinates; the same conversion is repeated
			// for the event so both carry identical positions.
			cell = new Cell((int)(point.x * Vertex.SERVER_POINTS_PER_CELL), (int) (point.z * Vertex.SERVER_POINTS_PER_CELL), itemId, now);
			ChangeEvent.CollectCrossBreedAnimal event = new ChangeEvent.CollectCrossBreedAnimal() ;
			event.time = now;
			event.x = (int)(point.x * Vertex.SERVER_POINTS_PER_CELL);
			event.z = (int) (point.z * Vertex.SERVER_POINTS_PER_CELL);
			event.pen = pen;
			// The event is queued before the cell joins the board and before the pen record is
			// reset, so its fields reflect the collection as requested.
			GameContext.instance().addChangeEvent(event);
			QuestManager.instance().finishCrossbreeding(item);

			cell.flags |= 8;
			cell.state = 0;
			// Start time is chosen by the first matching case: items with preparation stages or
			// constructables start at 0, otherwise a positive buildMaturity is added to now. With
			// now = 1000 and buildMaturity = 60, the start time becomes 1060.
			if (cell.getItem().preparationStages != null && cell.getItem().preparationStages.size() > 0) {
				cell.flags |= 0x200;
				cell.setStartTime(0);
			} else if (cell.getItem().isConstructable()) {
				cell.flags |= 0x100;
				cell.setStartTime(0);
			} else if (cell.getItem().buildMaturity > 0) {
				cell.setStartTime(cell.getItem().buildMaturity + now);
			}
			
			// The cell is appended to the board list here directly, so the road, pathfinder and
			// attraction refreshes below must follow to see it.
			GameContext.instance().board.getCells().add(cell);
			
			int	experienceBonus = cell.getItem().addToWorldExperience();
			InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, experienceBonus, cell);	
			
			UserAchievement.increaseItemCountRankIfNeeded(true, true);
			
			// Constructable items switch the game screen back to the home display in mode 0 once
			// placed.
			if (cell.getItem().isConstructable()) {
				GameActivity ga = CallCenter.getGameActivity();
				ga.setMode(0);
				ga.setDisplayState(GameActivityBase.GameDisplayState.Home);
			}
			this.cellAdded(cell, now);
			board.updateRoadCells();
			board.setupPathfinder();
			board.resetAttractionCounts();
			cell.increaseNumberOfAnimals();
			cell.refreshView();
			// After collection an unlocked pen keeps its record but is emptied back to the bare
			// unlocked-pen flag; any other pen record is removed from the map.
			UserPen up = (UserPen) GameContext.instance().userPens.get(String.valueOf(pen));
			if(up.isForUnlockPens()) {
			    up.childId = 0;
			    up.parent1Id = 0;
			    up.parent2Id = 0;
			    up.flags = UserPen.CrossBreedingFlags.CROSS_BREEDING_FLAG_UNLOCKED_PEN.ordinal();

			} else {
				GameContext.instance().userPens.remove(String.valueOf(pen));
			}
			this.updateZooRatingStar();
		}
		return cell;
	};

	/**
	 * Item id 2 is always refused. An animal may be added only while no copy is on the board and
	 * only if it is not loot; non-animals go straight to the base check.
	 */
	public boolean canAddCell(Vertex point, int itemId, Cell replacedCell) {
		boolean canStore = false;
		if( itemId == 2){
			return canStore;
		}

		Item item = Item.loadById(itemId);
		Board board = GameContext.instance().board;
		if( ((item.isAnimal() && board.firstCellWithItemId(itemId)== null) || (!item.isAnimal())) && !(item.isAnimal() && item.isLoot())) {
			canStore = super.canAddCell( point,  itemId,  replacedCell);
		}
		return canStore;
	}


	/**
	 * Animals are placed from storage when a stored copy can be unstored, so a new cell is only
	 * created through the base class otherwise. Returns null when the base refuses.
	 */
	public Cell addCell(Vertex point, int itemId) {
		Cell cell = null;
		GameContext gcontext = GameContext.instance();
		Board board = gcontext.board;
		Item item = Item.loadById(itemId);
		if(item.isAnimal() && canUnstore(point, itemId)) {
			cell = unstoreAtPoint(point, itemId);
		} else {
			cell = super.addCell(point, itemId);
			if(cell == null){
				cell = null;
			} else {
				if(item.isAnimal()) {
					cell.increaseNumberOfAnimals();
				}
				// Ratings, roads and pathfinder are refreshed for every added item; attraction
				// counts only for animals and service buildings, and the land view only for doors.
				this.updateZooRatingStar();
				board.updateRoadCells();
		        board.setupPathfinder();
		        Item cellItem = cell.getItem();
		        if(cellItem.isAnimal()) {
		        	board.resetAttractionCounts();
		        } else if(cellItem.isServiceBuilding()) {
		            board.resetAttractionCounts();
		        } else if(cellItem.isDoor()) {
		            board.getLand().refreshView();
		        }
		        QuestManager.instance().haveItem(cellItem);
			}
		}

		return cell;
	};

	/**
	 * Returns false whenever the base preparation fails; on success animals get their start time
	 * cleared to 0 and service buildings force attraction counts to be recomputed.
	 */
	public boolean prepareCell(Cell cell){
		boolean isPrepared = false;
		if(super.prepareCell( cell)){
			if(cell.getItem().isAnimal()){
				cell.setStartTime(0) ;
			} else if(cell.getItem().isServiceBuilding()) {
				GameContext.instance().board.resetAttractionCounts();	
			}
			isPrepared = true;
		}
		return isPrepared;
	}

	/**
	 * Roads and the pathfinder are rebuilt after every successful move because the cell's
	 * footprint changed; the land view is redrawn only when the moved item is a door.
	 */
	public boolean moveCell(Cell cell, Vertex newPoint, int newItemId ) {
		boolean moved = false;
		if(super.moveCell( cell, newPoint,  newItemId )) {
			Board board = GameContext.instance().board;
			board.updateRoadCells();
	        board.setupPathfinder();
	        if(cell.getItem().isDoor()) {
	        	board.land.refreshView();
	        }
	        moved = true;
		}
        
		return moved;
	}

	public boolean harvestCell( Cell cell,  boolean didLevelUp) {
		boolean harvested = false;
		// Captured before the base harvest runs, so the food reward depends on the cell's state
		// before harvesting. If the base reports success while this was false, no food is
		// collected and the start time is left alone.
		boolean couldReallyHarvest = this.canHarvestCell(cell);
		if(super.harvestCell( cell,  didLevelUp)) {
			if (couldReallyHarvest) {
				Item item = cell.getItem();
				collectFood(item.food, cell);
				if (item.isAnimal()) {
					cell.setStartTime(0) ;
				}
			}
			

			harvested = true;
		}
		return harvested;
	};

	public boolean harvestContractCell(Cell cell){
		boolean harvested = false;
		// The secondary item is read before the base call, so food comes from the contract item as
		// it was before harvesting.
		Item item = cell.getSecondaryItem();	
		if(super.harvestContractCell(cell)) {
			 collectFood(item.food, cell);
			harvested = true;
		}
		return harvested;
	}

	/**
	 * Adds the amount to both the lifetime total and the pending food, queues a food reward at the
	 * cell and lets achievement 80 re-evaluate its rank.
	 */
	private void collectFood(int foodAmount, Cell cell) {
	    InteractiveReward.instance().addReward(InteractiveReward.RewardType.Food, foodAmount, cell);
			
		GameContext gcontext = GameContext.instance();
		gcontext.userInfo.totalCollectedFood += foodAmount;
		gcontext.userInfo.pendingFood += foodAmount;
		UserAchievement.increaseRankIfNeeded(80, true, true);
	 }


	/**
	 * On a successful sale the animal's user record is reset to count 0 and habitat level 1, and
	 * the cell's cached count cleared, so a later re-purchase starts from scratch.
	 */
	public boolean sellCell( Cell cell){
		boolean sold = false;
		if(super.sellCell(cell)) {
			Board board = GameContext.instance().board;
			board.updateRoadCells();
			board.setupPathfinder();
			Item item = cell.getItem();
			this.updateZooRatingStar();
			if(item.isAnimal() || item.isServiceBuilding()) {
				board.resetAttractionCounts();
			} else if(item.isDoor()) {
				board.getLand().refreshView();
			}
				
			if(item.isAnimal()) {
				UserAnimal userAnimal = UserAnimal.loadById(item.getUnrotatedItemId());
				userAnimal.count = 0;
				userAnimal.habitatLevel = 1;
				cell.cachedAnimalCount = 0;
			}

			sold = true;
		}
		return sold;
		
	};


	/**
	 * Storing removes the item from the board, so roads, pathfinder and ratings are recomputed
	 * just as for a sale, but no user animal record is reset.
	 */
	public boolean storeCell( Cell cell){
		boolean stored = false;
		if(super.storeCell(cell)) {
			Item item = cell.getItem();
			Board board = GameContext.instance().board;
			board.updateRoadCells();
			Board.currentBoard().setupPathfinder();
			this.updateZooRatingStar();
			if(item.isAnimal() || item.isServiceBuilding()) {
				board.resetAttractionCounts();	
			} else if(item.isDoor()) {
				board.getLand().refreshView();
			}

			stored = true;
		}
		return stored;

	};

	/**
	 * On top of the base rule, an animal can be unstored only while no copy of it is on the board,
	 * keeping at most one cell per animal item.
	 */
	public boolean canUnstore(Vertex point, int itemId) {
		boolean canUnstore = false;
		if(super.canUnstore( point,  itemId)) {
			Item item = Item.loadById(itemId);
			   Board board = GameContext.instance().board;
			if(  !(item.isAnimal()) || (board.firstCellWithItemId(itemId)== null)) {
				canUnstore = true;
			}
		}
		return canUnstore;
	}
	/**
	 * Animals and service buildings restart their timer at now when unstored; doors only redraw
	 * the land. Returns null when the base unstore fails, with no refreshes.
	 */
	public Cell unstoreAtPoint(Vertex point, int itemId) {
		Cell cell = super.unstore(point, itemId);
		if(cell != null) {
			Item item = cell.getItem();
			Board board = GameContext.instance().board;
			this.updateZooRatingStar();
			board.updateRoadCells();
			Board.currentBoard().setupPathfinder();
			if(item.isAnimal()) {
			   cell.setStartTime(GameContext.instance().now());
			   board.resetAttractionCounts();	
			} else if(item.isServiceBuilding()) {
			   cell.setStartTime(GameContext.instance().now());
			   board.resetAttractionCounts();	
			} else if(item.isDoor()) {
			   board.land.refreshView();
			}
		}

		return cell;
	}
	
	/**
	 * Builds a flat list of (amount, resource) pairs in the order cash, experience, mastery,
	 * skipping any amount that is zero or negative. With cashBonus 50, expBonus 0 and mastery
	 * shown, the list is 50, its resource, the mastery bonus, its resource.
	 */
	public static ArrayList<Long> setupHarvestAnimationDataWithItemId(int ItemId, long cashBonus, long expBonus, int level, int masteryProgressBonus) {	
		Item item = Item.loadById(ItemId);		
		
		// pairs of (amount, drawable resource id)
		ArrayList<Long> values = new ArrayList<Long>();
		
		if (cashBonus > 0) {
			values.add(cashBonus);
			values.add(2130837581L);
		}
		
		if (expBonus > 0) {
			values.add(expBonus);
			values.add(2130837708L);
		}
		
		// Mastery progress is shown only when the player's level reaches the configured minimum
		// and the item supports mastery.
		if (level >= GameContext.instance().appConstants.minimumLevelForItemMastery && item.hasItemMastery()) {
			values.add((long)masteryProgressBonus);
			values.add(2130838232L);
		}
		
		return values;
	}


	/**
	 * The zoo never limits factories, so this always reports false.
	 */
	public boolean hasMaxFactories(){
		return false;
	}

	/**
	 * Successful base builds of animals force attraction counts to be recomputed; other items need
	 * nothing extra here.
	 */
	public boolean buildConstructable( Cell cell){
		boolean built = false;
		if(super.buildConstructable(cell)) {
			if(cell.getItem().isAnimal()) {
				GameContext.instance().board.resetAttractionCounts();
			}
			built = true;	
		}
		return built;
		
	}
	/**
	 * Returns the animal's cell when an upgrade is allowed, else null. The cell must be in the
	 * animal category, not preparing or under construction, hold at least breedingCapacity
	 * animals, and the user must afford the cash and favor cost for the current level. An animal
	 * whose item has no habitat passes through unchecked.
	 */
	public Cell canUpgradeHabitat(int itemId) {
		GameContext gcontext = GameContext.instance();
		Cell cell = gcontext.board.firstCellWithItemId(itemId);
		if(cell == null) {
			cell = null;
		} else {
			Item item = cell.getItem();
			if(item.category  != AnimalItem.ITEM_CATEGORY_ANIMAL) {
				cell = null;
			} else if(cell.currentPreparationStage() > 0 || cell.isUnderConstruction() || cell.isBeingBuilt() ) {
				cell = null;
			} else if(item.habitat != null) {
				UserInfo userInfo = gcontext.userInfo;
				if(cell.numberOfAnimals() < gcontext.appConstants.breedingCapacity) {
					cell = null;
				} else {
					// Upgrade costs are looked up by the current habitat level as a string key, so
					// level 2 reads the entry "2".
					StormHashMap habitatDetails = item.habitat.habitatUpgrades.getDictionary(String.valueOf(cell.currentHabitatLevel()));
					int upgradeCost = habitatDetails.getInt("upgradeCost");
					int favorCost = habitatDetails.getInt("upgradeFavorCost");
					if(userInfo.cash < upgradeCost) {
						cell = null;
					} else if(userInfo.favorAmount < favorCost) {
						cell = null;
					} else if(cell.currentHabitatLevel() > item.habitat.habitatUpgrades.size()) {
						cell = null;
					} 
				}
			}
		}
		
		
		return cell;
	}
	
	public Cell upgradeHabitat(int itemId) {
		// Re-runs the full check, so callers can call this directly; a refused upgrade returns
		// null with no side effects.
		Cell cell = this.canUpgradeHabitat(itemId);
		if(cell == null) {
			cell = null;
		} else {
			ChangeEvent.UpgradeHabitat event = new ChangeEvent.UpgradeHabitat();
			event.time = GameContext.instance().now();
			event.itemId = itemId;
			event.withFavor = false;
			GameContext.instance().addChangeEvent(event);
			
			UserInfo userInfo = GameContext.instance().userInfo;
			Habitat habitat = cell.getItem().habitat;
			if(habitat != null) {
				// Costs are charged from the entry for the level before the increment below,
				// matching what canUpgradeHabitat checked.
				StormHashMap habitatDetails = habitat.habitatUpgrades.getDictionary(String.valueOf(cell.currentHabitatLevel()));
				int cost = habitatDetails.getInt("upgradeCost");
				int favorCost = habitatDetails.getInt("upgradeFavorCost");
				userInfo.cash -= cost;
				userInfo.favorAmount -= favorCost;
				userInfo.totalSpentCash += cost;
				userInfo.totalSpentFavorPoints += favorCost;
				
				QuestManager.instance().spendCash(cost, cell.getItem());
				QuestManager.instance().upgradeItem(cell.getItem());
				
			}
			UserAchievement.increaseRankIfNeeded(70, true, true);
			UserAchievement.increaseRankIfNeeded(60, true, true);
			
			InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, cell.getItem().experience, cell);
			// The level rises after charging. When it exceeds the number of upgrade entries the
			// habitat is mastered: with 3 entries, upgrading from level 3 makes it 4 and triggers
			// the dialog and rewards.
			cell.increaseHabitatLevel();
			cell.refreshView();
			
			if(cell.currentHabitatLevel() > cell.getItem().habitat.habitatUpgrades.size()) {
				HabitatMasteryDialogView amdv = new HabitatMasteryDialogView(CallCenter.getGameActivity(), cell.getItem());
				amdv.show();
				
				if (habitat != null) {
				
					// Reward for completing habitat mastery: favor points if set, otherwise cash
					if (habitat.completeRewardFavorPoints > 0) {
						// Only one currency is granted: favor points when positive, otherwise the
						// cash reward; experience and an optional item are granted either way.
						userInfo.favorAmount += habitat.completeRewardFavorPoints;

					} else {
						userInfo.cash += habitat.completeRewardCash;
					}
					
					userInfo.setExperience(userInfo.experience + habitat.completeRewardExperience);
					
					if (habitat.completeRewardItemId > 0) {
						this.storeItem(habitat.completeRewardItemId);
					}
					
				}
			}
		}
		
		return cell;
	}

	/**
	 * Returns the animal's cell when one more animal may be bought, else null. The count must be
	 * below both breedingThreshold and breedingCapacity, and the user must afford the item's cash
	 * and favor cost.
	 */
	public Cell canBuyAnimal(int itemId) {
		GameContext gcontext = GameContext.instance();
		Cell cell = gcontext.board.firstCellWithItemId(itemId);
		if(cell == null) {
			cell = null;
		} else {
			Item item = cell.getItem();
			if(item.category  != AnimalItem.ITEM_CATEGORY_ANIMAL) {
				cell = null;
			} else if(cell.currentPreparationStage() >= 0 || cell.isUnderConstruction() || cell.isBeingBuilt() ) {
				cell = null;
			} else if(item.habitat != null) {
				UserInfo userInfo = gcontext.userInfo;
				if(  cell.numberOfAnimals() >= gcontext.appConstants.breedingThreshold) {
					cell = null;
				} else if(userInfo.cash <item.cost) {
					cell = null;
				} else if(userInfo.favorAmount < item.favorCost) {
					cell = null;
				} else if(cell.numberOfAnimals() >= gcontext.appConstants.breedingCapacity) {
					cell = null;
				}
			}
		}
		
		
		return cell;
	}
	/**
	 * Costs, quest and achievement updates and the animal count increase happen only when the item
	 * has a habitat; the event is recorded and the cell refreshed either way.
	 */
	public Cell buyAnimal(int itemId) {
		Cell cell = this.canBuyAnimal(itemId);
		if(cell == null) {
			cell = null;
		} else {
			ChangeEvent.BuyAnimal event = new ChangeEvent.BuyAnimal();
			event.time = GameContext.instance().now();
			event.itemId = itemId;
			event.withFavor = false;
			GameContext.instance().addChangeEvent(event);
			
			UserInfo userInfo = GameContext.instance().userInfo;
			Item item = cell.getItem();
			if(item.habitat != null) {
				
				userInfo.cash -= item.cost;
				userInfo.favorAmount -= item.favorCost;
				userInfo.totalSpentCash += item.cost;
				userInfo.totalSpentFavorPoints += item.favorCost;

				cell.increaseNumberOfAnimals();
				
				QuestManager.instance().gainItem(item, 1);
				QuestManager.instance().spendCash((int) item.cost, item);
				
				UserAchievement.increaseRankIfNeeded(70, true, true);
				UserAchievement.increaseRankIfNeeded(60, true, true);
				InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, item.experience, cell);
			}
			cell.refreshView();
		}
		return cell;
	}

	/**
	 * Breeding needs at least two animals and fewer than breedingCapacity, plus cash and favor for
	 * the habitat's breeding cost. Items without a habitat are refused.
	 */
	public Cell canBreedAnimal(int itemId) {
		GameContext gcontext = GameContext.instance();
		Cell cell = gcontext.board.firstCellWithItemId(itemId);
		if(cell == null) {
			cell = null;
		} else {
			Item item = cell.getItem();
			if(item.category  != AnimalItem.ITEM_CATEGORY_ANIMAL) {
				cell = null;
			} else {
				int numAnimals = cell.numberOfAnimals();
				if(item.habitat != null && numAnimals >= 2 && numAnimals < gcontext.appConstants.breedingCapacity) {
					UserInfo userInfo = gcontext.userInfo;
					if(userInfo.cash < item.habitat.breedingCost) {
						cell = null;
					} else if(userInfo.favorAmount < item.habitat.breedingFavorCost) {
						cell = null;
					}

				} else {
					cell = null;
				}
			}
		}
		return cell;
	}
	/**
	 * Slot numbers must be positive. The new slot record is stored under the slot number and
	 * replaces any record already kept for that slot.
	 */
	public boolean breedAnimal(int itemId, int slot) {
		boolean breed = false;
		if(slot > 0) {
			Cell cell = this.canBreedAnimal(itemId);
		
			if(cell != null){
				GameContext gcontext = GameContext.instance();
				// create change event
				ChangeEvent.BreedAnimal event = new ChangeEvent.BreedAnimal();
				event.time = gcontext.now();
				event.itemId = itemId;
				event.slot = slot;
				gcontext.addChangeEvent(event);
				
				UserSlot breedingInfo = new UserSlot();
				breedingInfo.itemId = itemId;
				breedingInfo.slot = slot;
				breedingInfo.startTime = gcontext.now();
				
				// The slot map is created on first use, since it may be absent before any breeding
				// has started.
				if(gcontext.userSlots == null) {
					gcontext.userSlots = new StormHashMap();
				}
				gcontext.userSlots.put(String.valueOf(slot), breedingInfo);
				
				Habitat habitat = cell.getItem().habitat;
				UserInfo userInfo = gcontext.userInfo;
				
				userInfo.cash -= habitat.breedingCost;
				userInfo.favorAmount -= habitat.breedingFavorCost;
				userInfo.totalSpentCash += habitat.breedingCost;
				userInfo.totalSpentFavorPoints += habitat.breedingFavorCost;

				// spend on quest item
				QuestManager.instance().startBreeding(cell.getItem());
				QuestManager.instance().spendCash(habitat.breedingCost, cell.getItem());
		
				breed = true;
				
			}
		}
		
		return breed;
	}

	/**
	 * Refuses when the parents cannot produce this child, when the pen already holds an offspring,
	 * or when any pen is already producing the same child. It also requires an animal-category
	 * child below breedingThreshold and enough cash and favor for the pairing.
	 */
	public boolean canCrossBreedAnimal(int childId, int pen, int parent1Id, int parent2Id) {

		if(!isValidCrossBreedingCombination(childId, parent1Id, parent2Id)) {
			return false;
		}
		GameContext gcontext = GameContext.instance();
		UserPen up = gcontext.userPens == null ? null : (UserPen) gcontext.userPens.get(String.valueOf(pen));
		if(up == null || up.childId == 0) {
			  // With no pen map at all an empty iterator is used, so the duplicate-child scan
			  // simply finds nothing.
			  Iterator<Object> iterator = gcontext.userPens == null ? new ArrayList<Object>().iterator() : gcontext.userPens.values().iterator();
			  while(iterator.hasNext()) {
				  UserPen userPen = (UserPen) iterator.next();
				  if(userPen.childId == childId) {
						return false;
				  }
			  }
				
		} else {
			return false;
		}
		
		Item item = Item.loadById(childId) ;
		if(item.category  != AnimalItem.ITEM_CATEGORY_ANIMAL) {
			return false;
		} else {
			int numAnimals = 0;
			// A child with no cell on the board counts as zero animals, so a first cross-bred
			// animal always passes the threshold check.
			Cell cell = gcontext.board.firstCellWithItemId(childId);
			if(cell != null) {
				numAnimals = cell.numberOfAnimals();
			}
			
			CrossBreeding crossBreedInfo = this.crossBreedingInfoWithParents(parent1Id, parent2Id);
			if(crossBreedInfo != null && numAnimals < gcontext.appConstants.breedingThreshold) {
				UserInfo userInfo = gcontext.userInfo;
				if(userInfo.cash < crossBreedInfo.cost) {
					return false;
				} else if(userInfo.favorAmount < crossBreedInfo.favorCost) {
					return false;
				} 
			} else {
				return false;
			}
		}
				
		return true;
	}

	public boolean crossBreedAnimal(int childId, int pen, int parent1Id, int parent2Id) {
		if(!this.canCrossBreedAnimal( childId,  pen,  parent1Id,  parent2Id)) {
			return false;
		}
		
		GameContext gcontext = GameContext.instance();
		// create change event
		ChangeEvent.CrossBreedAnimal event = new ChangeEvent.CrossBreedAnimal();
		event.time = gcontext.now();
		event.childId = childId;
		event.parent1Id = parent1Id;
		event.parent2Id = parent2Id;
		event.pen = pen;
		gcontext.addChangeEvent(event);
		
		// An existing pen record is reused with its flags kept, so an unlocked pen keeps its
		// unlocked-pen flag while it breeds; otherwise a fresh record is created.
		UserPen userPen = gcontext.userPens == null ? null : (UserPen) gcontext.userPens.get(String.valueOf(pen));
		if(userPen == null) {
			userPen = new UserPen();
		}
		userPen.childId = childId;
		userPen.parent1Id = parent1Id;
		userPen.parent2Id = parent2Id;
		userPen.pen = pen;
		userPen.startTime = gcontext.now();
		
		if(gcontext.userPens == null) {
			gcontext.userPens = new StormHashMap();
		}
		gcontext.userPens.put(String.valueOf(pen), userPen);
		
		// The pairing is looked up again here; canCrossBreedAnimal already proved it exists, so
		// the cost fields can be read without a null check.
		CrossBreeding crossBreedInfo = AnimalBoardManager.instance().crossBreedingInfoWithParents(parent1Id, parent2Id);
		UserInfo userInfo = gcontext.userInfo;
		
		userInfo.cash -= crossBreedInfo.cost;
		userInfo.favorAmount -= crossBreedInfo.favorCost;
		userInfo.totalSpentCash += crossBreedInfo.cost;
		userInfo.totalSpentFavorPoints += crossBreedInfo.favorCost;

		// spend on quest item
		QuestManager.instance().startCrossbreeding(Item.loadById(childId));
		QuestManager.instance().spendCash(crossBreedInfo.cost, Item.loadById(childId));
		
		Cell cell = gcontext.board.firstCellWithItemId(childId);
		if(cell != null) {
			 cell.refreshView();
		}

		return true;
	}

	/**
	 * Only a slot whose breeding has expired may be cleared; a missing slot or one still running
	 * returns false.
	 */
	public boolean canClearAnimal(int slot) {
		GameContext gcontext = GameContext.instance();
		UserSlot userSlot = (UserSlot) gcontext.userSlots.get(String.valueOf(slot));
		if(userSlot == null) {
			return false;
		}
		
		if(userSlot.hasExpired()) {
			return true;
		} 
		return false;
		
	}

	public void clearAnimal(int slot) {
		if(this.canClearAnimal(slot)) {
			ChangeEvent.ClearAnimal event = new ChangeEvent.ClearAnimal();
			GameContext gcontext = GameContext.instance();
			event.time = gcontext.now();
			event.slot = slot;
			gcontext.addChangeEvent(event);		
			
			// Removing the slot entry frees that slot number for a new breeding.
			gcontext.userSlots.remove(String.valueOf(slot));					   	
		}
	}

	/**
	 * Returns the parent animal's cell when its offspring can be collected, else null. The cell
	 * must be below breedingCapacity. A fertilized slot skips the readiness and expiry checks; an
	 * unfertilized one must be ready and not expired.
	 */
	public Cell canCollectAnimal(int slot) {
		Cell cell;
		GameContext gcontext = GameContext.instance();
		UserSlot breedingInfo = (UserSlot) gcontext.userSlots.get(String.valueOf(slot));
		if(breedingInfo == null || breedingInfo.itemId == 0) {
			cell = null;
		} else {
			cell = gcontext.board.firstCellWithItemId(breedingInfo.itemId);
			if(cell == null) {
				cell = null;
			} else if(cell.numberOfAnimals() >= gcontext.appConstants.breedingCapacity) {
				cell = null;
			} else if((breedingInfo.flags & UserSlot.BreedingFlags.BREEDING_FLAG_FERTILIZED.ordinal())== 0) {
				// if it is fertilized, we can skip this part
				if(!breedingInfo.readyToCollect() || breedingInfo.hasExpired()) {
					cell = null;
				}
			}
		}
		
		return cell;
	}

	/**
	 * The slot is removed and the animal count raised only when the item has a habitat; without
	 * one the event is still recorded but null is returned.
	 */
	public Cell collectAnimal(int slot) {
		Cell cell = this.canCollectAnimal(slot);
		if(cell == null) {
			cell = null;
		} else {
			GameContext gcontext = GameContext.instance();
			ChangeEvent.CollectAnimal event = new ChangeEvent.CollectAnimal();
			event.time = gcontext.now();
			event.slot = slot;
			gcontext.addChangeEvent(event);		
			
			if(cell.getItem().habitat != null) {
				InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, cell.getItem().experience, cell);					   															
				gcontext.userSlots.remove(String.valueOf(slot));
				
				cell.increaseNumberOfAnimals();
				cell.flags |= 0x400;
				cell.refreshView();						
				this.updateZooRatingStar();
				
				QuestManager.instance().finishBreeding(cell.getItem());
			} else{
				cell = null;
			}
		}
	
		return cell;
	}

	/**
	 * A null cell is refused; otherwise the decision belongs to the cell itself.
	 */
	public boolean canFeedAnimal(Cell cell) {
		if(cell == null) {
			return false;
		} else {
			return cell.canFeed();
		}
		
	}
	/**
	 * Feeding informs the tutorial first, then records the event and restarts the cell's timer at
	 * the event's own time, so harvest timing is measured from the moment of feeding.
	 */
	public boolean feedAnimal(Cell cell) {
		if(!canFeedAnimal(cell)) {
			return false;
		} else {
			TutorialParser.instance().feedAnimal(cell);
			
			 // create change event
			GameContext gcontext = GameContext.instance();
			ChangeEvent.FeedAnimal event = new ChangeEvent.FeedAnimal();
			event.time = gcontext.now();
			event.itemId = cell.itemId;
			GameContext.instance().addChangeEvent(event);
			QuestManager.instance().startContract(cell.getItem());
			 
			InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, cell.getItem().harvestExperience, cell);

			cell.setStartTime(event.time) ;
			cell.refreshView();
			
			return true;
		}
		
	}
	
	/**
	 * A slot can be fertilized only once, only while its offspring is not yet ready, and only if
	 * the user holds at least the slot's fertilize cost in favor.
	 */
	public boolean canFertilizeAnimal(int slot) {
		GameContext gcontext = GameContext.instance();
		UserSlot breedingInfo = (UserSlot) gcontext.userSlots.get(String.valueOf(slot));
		if(breedingInfo == null || breedingInfo.itemId == 0) {
			return false;
		} else if(breedingInfo.readyToCollect()) {
			return false;
		} else {
			UserInfo userInfo = gcontext.userInfo;
			if(userInfo.favorAmount < breedingInfo.fertilizeCost()) {
				return false;
			} else if((breedingInfo.flags & UserSlot.BreedingFlags.BREEDING_FLAG_FERTILIZED.ordinal())!= 0) {
			    return false;
			}
		}
		
		return true;
	}
	
	public boolean fertilizeAnimal(int slot) {
		if(!this.canFertilizeAnimal(slot)) {
			return false;
		} else {
			 // create change event
			ChangeEvent.FertilizeAnimal changeEvent = new ChangeEvent.FertilizeAnimal();
			GameContext gcontext = GameContext.instance();
			changeEvent.time = gcontext.now();
			changeEvent.slot = slot;
			gcontext.addChangeEvent(changeEvent);
			
			UserSlot breedingInfo = (UserSlot) gcontext.userSlots.get(String.valueOf(slot));
            // The cost is read before the flag is set, and the set flag is what later lets
            // canCollectAnimal skip the readiness and expiry checks.
            int cost = breedingInfo.fertilizeCost();
            breedingInfo.flags |= UserSlot.BreedingFlags.BREEDING_FLAG_FERTILIZED.ordinal();
            UserInfo userInfo = gcontext.userInfo;
            userInfo.adjustFavorAmount(cost);
            
            QuestManager.instance().fertilizeItem(Item.loadById(breedingInfo.itemId));
			return true;
		}
	}
	
	/**
	 * Child ids are kept as strings and parsed before comparison, so a child id of 55 matches the
	 * entry "55"; a non-numeric entry would make Integer.valueOf throw.
	 */
	public boolean isValidCrossBreedingCombination(int child, int parent1, int parent2) {
		CrossBreeding crossBreedingInfo = this.crossBreedingInfoWithParents(parent1, parent2);
		if(crossBreedingInfo != null) {
			Iterator<String> iterator = crossBreedingInfo.childIds.iterator();
			while(iterator.hasNext()) {
				Object	value = iterator.next();
				String	str = value.toString() ;
				if(child == Integer.valueOf(str)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Refuses with a dialog when favor is short, and refuses silently when the pen already has a
	 * record. The coin cost is read before the new pen record is added, so it reflects the pen
	 * count as it stood before this unlock.
	 */
	public boolean unlockPen(int pen, int favorCost) {
		GameContext gcontext = GameContext.instance();
		int coinCost = this.crossBreedingUnlockCoinCost();
		if(favorCost > gcontext.userInfo.favorAmount) {
			DialogManager.instance().showDialog(CallCenter.getGameActivity().getApplicationContext(), "dialogInsufficientFP");
			return false;
		} else {

			UserPen userPen = null;
			if( gcontext.userPens != null ) {
			  userPen = (UserPen) gcontext.userPens.get(String.valueOf(pen));
			}
			if(userPen != null) {
				return false;
			} else {
				ChangeEvent.UnlockPen event = new ChangeEvent.UnlockPen();
			   event.time = gcontext.now();
			   event.pen = pen;
			   gcontext.addChangeEvent(event);
			   
			   UserPen userPenLast= null;
			   if(gcontext.userPens != null) {
				   userPenLast = (UserPen) gcontext.userPens.get(String.valueOf(pen - 1));
			   }
			   // The previous pen loses its unlocked-pen flag once the next pen is unlocked.
			   if(userPenLast != null && userPenLast.isForUnlockPens()) {
				   userPenLast.flags &= ~UserPen.CrossBreedingFlags.CROSS_BREEDING_FLAG_UNLOCKED_PEN.ordinal();
			   }
			   		
				UserPen newUserPen = new UserPen();
			   newUserPen.childId = 0;
			   newUserPen.parent1Id = 0;
			   newUserPen.parent2Id = 0;
			   newUserPen.pen = pen;
			   newUserPen.flags = UserPen.CrossBreedingFlags.CROSS_BREEDING_FLAG_UNLOCKED_PEN.ordinal();
			   
			   newUserPen.startTime = gcontext.now();
			   if(gcontext.userPens == null) {
				   gcontext.userPens = new StormHashMap();
			   }
			   gcontext.userPens.put(String.valueOf(pen), newUserPen);
			   gcontext.userInfo.adjustFavorAmount(favorCost);
			   // Coins are charged only when the unlock is paid with zero favor.
			   if(favorCost == 0) {
					int cost = coinCost;
					UserInfo userInfo = gcontext.userInfo;
					userInfo.cash -= cost;
					userInfo.totalSpentCash += cost;
			   }
			   return true;
			}
		}
	}
	
	/**
	 * Returns true when the pen's cross-bred child can be collected. The child must be a
	 * cross-bred animal with fewer than breedingThreshold copies. A fertilized pen skips the
	 * readiness and expiry checks; otherwise the pen must be ready and not expired.
	 */
	public  boolean canCollectCrossBreedAnimal(int pen) {
		boolean dontContinueCheck = false;
		GameContext gcontext = GameContext.instance();
		UserPen userPen = (UserPen) gcontext.userPens.get(String.valueOf(pen));
		if(userPen == null || userPen.childId == 0){
			return false;	
		}
		
		Cell cell;
		int numAnimals = 0;
		cell = gcontext.board.firstCellWithItemId(userPen.childId) ;
		if(cell != null) {
			numAnimals = cell.numberOfAnimals();
		}
		
		Item currentItem= Item.loadById(userPen.childId);
		if(currentItem == null || !currentItem.isAnimal() || !currentItem.isCrossBreedAnimal()) {
			return false;	
		} else if( numAnimals >= gcontext.appConstants.breedingThreshold) {
			return false;	
		} else if((userPen.flags & UserPen.CrossBreedingFlags.CROSS_BREEDING_FLAG_FERTILIZED.ordinal())!= 0) {
			dontContinueCheck = true;
		}
		
		if(!dontContinueCheck) {
				if(!userPen.readyToCollect() || userPen.hasExpired()){
					return false;	
				}
		}
		return true;
	}
	
    /**
     * Collecting from the pen records -1 coordinates, unlike addCellForCrossBreeding, which
     * records the placement point. The animal count rises only if the child already has a cell on
     * the board.
     */
    public  boolean collectCrossBreedAnimal( int pen) {
		if(canCollectCrossBreedAnimal(pen)){
			 // create change event
			GameContext gcontext = GameContext.instance();
			ChangeEvent.CollectCrossBreedAnimal event = new ChangeEvent.CollectCrossBreedAnimal();
			event.time = gcontext.now();
			event.pen = pen;
			event.x = -1;
			event.z = -1;
			gcontext.addChangeEvent(event);	
			
			UserPen userPen = (UserPen) gcontext.userPens.get(String.valueOf(pen));	
			Item item = Item.loadById(userPen.childId);	
			
			Cell cell = gcontext.board.firstCellWithItemId(item.getUnrotatedItemId()) ;
			if(cell != null) {
				InteractiveReward.instance().addReward(InteractiveReward.RewardType.Experience, item.experience, cell);

		   }

		   if(userPen.isForUnlockPens()) {
			    userPen.childId = 0;
			    userPen.parent1Id = 0;
			    userPen.parent2Id = 0;
			    userPen.flags = UserPen.CrossBreedingFlags.CROSS_BREEDING_FLAG_UNLOCKED_PEN.ordinal();

		    } else {
			   gcontext.userPens.remove(String.valueOf(pen));	
		    }
			if(cell != null) {
			   cell.increaseNumberOfAnimals();
			   cell.refreshView();						
			   this.updateZooRatingStar();
		    }

			QuestManager.instance().finishCrossbreeding(item);

			return true;

		}
		
		return false;	
	}

	/**
	 * Any existing pen record may be cleared, whatever its breeding state.
	 */
	public  boolean canClearCrossBreedAnimal(int pen) {
		GameContext gcontext = GameContext.instance();
		UserPen userPen = (UserPen) gcontext.userPens.get(Integer.toString(pen));
		if(userPen == null){
			return false;	
		}
		
		return true;
	}
	
    /**
     * Clearing empties an unlocked pen but keeps its record; any other pen record is removed
     * entirely.
     */
    public  void clearCrossBreedAnimal(  int pen) {
		if(canClearCrossBreedAnimal( pen)){
			 // create change event
			ChangeEvent.ClearCrossBreedAnimal event = new ChangeEvent.ClearCrossBreedAnimal();
			event.time = GameContext.instance().now();
			event.pen = pen;
			GameContext.instance().addChangeEvent(event);	
			
			UserPen userPen = (UserPen) GameContext.instance().userPens.get(Integer.toString(pen));	
			if(userPen.isForUnlockPens()) {
			    userPen.childId = 0;
			    userPen.parent1Id = 0;
			    userPen.parent2Id = 0;
			    userPen.flags = UserPen.CrossBreedingFlags.CROSS_BREEDING_FLAG_UNLOCKED_PEN.ordinal();

		    }  else {
			    GameContext.instance().userPens.remove(Integer.toString(pen));
		    }
		}
	}
    
	/**
	 * Same rules as canFertilizeAnimal applied to a pen: it must have a child, not be ready yet,
	 * not be fertilized already, and the user must hold at least the pen's fertilize cost in
	 * favor.
	 */
	public  boolean canFertilizeCrossBreedAnimal( int pen) {
		GameContext gcontext = GameContext.instance();
		UserPen userPen = (UserPen) gcontext.userPens.get(String.valueOf(pen));
		if(userPen == null || userPen.childId == 0) {
			return false;
		} else if(userPen.readyToCollect()) {
			return false;
		} else {
			UserInfo userInfo = gcontext.userInfo;
			if(userInfo.favorAmount < userPen.fertilizeCost()) {
				return false;
			} else if((userPen.flags & UserPen.CrossBreedingFlags.CROSS_BREEDING_FLAG_FERTILIZED.ordinal())!= 0) {
			    return false;
			}
		}
		
		return true;
	}
	
	public  boolean fertilizeCrossBreedAnimal(  int pen) {
		if(!this.canFertilizeCrossBreedAnimal( pen)) {
			return false;
		} else {
			 // create change event
			ChangeEvent.FertilizeCrossBreedAnimal changeEvent = new ChangeEvent.FertilizeCrossBreedAnimal();
			GameContext gcontext = GameContext.instance();
			changeEvent.time = gcontext.now();
			changeEvent.pen = pen;
			gcontext.addChangeEvent(changeEvent);
			
			UserPen userPen = (UserPen) gcontext.userPens.get(Integer.toString(pen));
            // Setting the fertilized flag is what lets canCollectCrossBreedAnimal skip its
            // readiness and expiry checks.
            int cost = userPen.fertilizeCost();
            userPen.flags |= UserPen.CrossBreedingFlags.CROSS_BREEDING_FLAG_FERTILIZED.ordinal();
            UserInfo userInfo = gcontext.userInfo;
            userInfo.adjustFavorAmount(cost);
            
            QuestManager.instance().fertilizeItem(Item.loadById(userPen.childId));
			return true;
		}
	}

	/**
	* returns true if the item specified by itemId is currently on the board
	*/
	public  boolean isItemOnBoard( int itemId){
		// Checks the current board rather than GameContext.board, unlike most other methods here.
		Board board = Board.currentBoard();
		Cell cell = board.firstCellWithItemId(itemId);
		boolean itemOnBoard = false;
		if(cell != null) {
			itemOnBoard = true;
		} 
		return itemOnBoard;
	}
	
	/**
	 * Returns the first slot record breeding this item, or null. The match is by raw item id and
	 * follows the map's iteration order.
	 */
	public UserSlot isCurrentlyBreeding(int itemId) {
		StormHashMap userSlots = GameContext.instance().userSlots;
		if(userSlots != null) {
			Iterator<Object> iterator = userSlots.values().iterator();
			while(iterator.hasNext()) {
				UserSlot userSlot = (UserSlot) iterator.next();
				if(userSlot.itemId == itemId) {
					return userSlot;
				} 
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first pen record whose child is this item, or null when there is none or no pen
	 * map exists yet.
	 */
	public UserPen isCurrentlyCrossBreeding(int itemId) {
		StormHashMap userPens = GameContext.instance().userPens;
		if(userPens != null) {
			Iterator<Object> iterator = userPens.values().iterator();
			while(iterator.hasNext()) {
				UserPen userPen = (UserPen) iterator.next();
				if(userPen.childId == itemId) {
					return userPen;
				} 
			}
		}
		
		return null;
	}
	
	/**
	 * The board scores are recomputed first, because the star thresholds are compared against
	 * them.
	 */
	public void updateZooRatingStar(){
	Board board = GameContext.instance().board;
	board.updateZooRatingScores();
		
		animalRatingStar = 1.0f;
	    nurseryRatingStar = 1.0f;
	    attractionsRatingStar = 1.0f;
	    zooSizeRatingStar = 1.0f;
	    overallZooRatingStar = 1.0f;
	    
		String thresholdStr;
		StormHashMap ratingSchedule = GameContext.instance().appConstants.ratingSchedule;
	 	// Each schedule key is a numeric score threshold mapped to a star value, and a star takes
	 	// the largest value whose threshold its score reaches, so key order does not matter. With
	 	// schedule {0:1, 100:2, 250:3}, an animal score of 180 passes 0 and 100 and gives 2.0. A
	 	// non-numeric key makes parseInt throw.
	 	Iterator<String> keys= ratingSchedule.keySet().iterator();
	    while(keys.hasNext()) {
	    	thresholdStr = keys.next();
	    	int threshold = Integer.parseInt(thresholdStr);
	        if(GameContext.instance().board.animalRatingScore>= threshold) {
	            animalRatingStar = Math.max(animalRatingStar, ratingSchedule.getInt(thresholdStr));
	        }
	        if(GameContext.instance().board.nurseryRatingScore >= threshold) {
	            nurseryRatingStar = Math.max(nurseryRatingStar, ratingSchedule.getInt(thresholdStr));
	        }
	        if(GameContext.instance().board.attractionsRatingScore>= threshold) {
	            attractionsRatingStar = Math.max(attractionsRatingStar, ratingSchedule.getInt(thresholdStr));
	        }
	        if(GameContext.instance().board.zooSizeRatingScore>= threshold) {
	            zooSizeRatingStar = Math.max(zooSizeRatingStar, ratingSchedule.getInt(thresholdStr));
	        }
	        
	    }
	    
	    // Stars of 2, 3, 1 and 2 average to 2.0, which stores happiness 200.
	    overallZooRatingStar = (animalRatingStar + nurseryRatingStar + attractionsRatingStar + zooSizeRatingStar )/4;
	    GameContext.instance().userInfo.happiness = (int) (overallZooRatingStar * 100);
	}
	
	/**
	 * Happiness is read as a share of 500, then squeezed into the bar's margins. Happiness 300
	 * gives 0.6, then 0.6 times 0.90 plus 0.05 is 0.59, so a 200-wide bar draws 118.
	 */
	public float ratingBarWidth(int width) {
		// we want the rating bar size to be 5% ~ 95%
		float percentage = (float) (GameContext.instance().userInfo.happiness )/ 500 ;
		return width * (percentage * 0.90f + 0.05f);
	}
	
	/**
	 * Costs are keyed by the next slot number: with 2 slots allowed the entry "3" is read. A
	 * missing entry falls back to the configured default favor cost.
	 */
	public int breedingUnlockFavorCost() {
		int cost;
		StormHashMap breedingCosts = GameContext.instance().breedingUnlockCostArray;
		int numberOfSlots = BreedingActivity.breedingSlotsAllowed();
 	  	StormHashMap costType = (StormHashMap) breedingCosts.get(Integer.toString(numberOfSlots + 1));
 	  	if(costType != null){
 	  		cost = costType.getInt("favorCost");
 	  	} else {
 	  		cost = GameContext.instance().appConstants.breedingUnlockDefaultFavorCost;
 	  	}
 	  	
 	  	return cost;
	}
	
	/**
	 * Same next-slot lookup as the favor cost, but a missing entry means a coin cost of 0.
	 */
	public int breedingUnlockCoinCost() {
		int cost ;
		StormHashMap breedingCosts = GameContext.instance().breedingUnlockCostArray;
		int numberOfSlots = BreedingActivity.breedingSlotsAllowed();
 	  	StormHashMap costType = (StormHashMap) breedingCosts.get(Integer.toString(numberOfSlots + 1));
 	  	if(costType != null){
 	  		cost = costType.getInt("cost");
 	  	} else {
 	  		cost = 0;
 	  	}
 	  	
 	  	return cost;
	}
	
	/**
	 * Same next-entry lookup as for breeding slots, using the number of cross-breeding pens
	 * allowed and its own default favor cost.
	 */
	public int crossBreedingUnlockFavorCost() {
		int cost;
		StormHashMap breedingCosts = GameContext.instance().crossBreedingUnlockCostArray;
		int numberOfPens = CrossBreedingActivity.breedingPensAllowed();
 	  	StormHashMap costType = (StormHashMap) breedingCosts.get(Integer.toString(numberOfPens + 1));
 	  	if(costType != null){
 	  		cost = costType.getInt("favorCost");
 	  	} else {
 	  		cost = GameContext.instance().appConstants.crossBreedingUnlockDefaultFavorCost;
 	  	}
 	  	
 	  	return cost;
	}
	
	/**
	 * Missing cost entries make the next pen free in coins.
	 */
	public int crossBreedingUnlockCoinCost() {
		int cost;
		StormHashMap breedingCosts = GameContext.instance().crossBreedingUnlockCostArray;
		int numberOfSlots = CrossBreedingActivity.breedingPensAllowed();
 	  	StormHashMap costType = (StormHashMap) breedingCosts.get(Integer.toString(numberOfSlots + 1));
 	  	if(costType != null){
 	  		cost = costType.getInt("cost");
 	  	} else {
 	  		cost = 0;
 	  	}
 	  	
 	  	return cost;
	}
	
	public boolean unlockSlot(int favorCost) {
		 // Read before the base unlock runs, so the coin cost refers to the slot count as it stood
		 // before this unlock. Coins are charged only for a successful unlock paid with zero
		 // favor.
		 int coinCost = this.breedingUnlockCoinCost();
		 boolean unlocked = super.unlockSlot(favorCost);
		 if(unlocked) {
			 if(favorCost == 0) {
					int cost =  coinCost;
					UserInfo userInfo = GameContext.instance().userInfo;
					userInfo.cash -= cost;
					userInfo.totalSpentCash += cost;
			 }
		 }
		 return unlocked;
	}
	
	/**
	 * Starts from the board's per-item counts and adds stored items with a nonzero count. For
	 * animals the stored count is replaced by the user animal record's count, and animals without
	 * a record are skipped. A board count of 1 plus a record count of 5 yields 6.
	 */
	public HashMap<Integer, Integer> onAndOffBoardItemCounts(){
		GameContext gcontext = GameContext.instance();
		HashMap<Integer, Integer> items = gcontext.board.itemCounts();
		
		Iterator<UserItem> iterator = gcontext.storedItems().values().iterator();
		while (iterator.hasNext()) {
			UserItem userItem = iterator.next();
			if (userItem.count != 0) {
				int value = userItem.count;
				int key = userItem.itemId;
				Item storeItem = Item.loadById(userItem.itemId);
				UserAnimal uerAnimal;
				if (storeItem.isAnimal()) {
					uerAnimal = UserAnimal.loadById(storeItem.getUnrotatedItemId());
					if(uerAnimal == null) {
						continue;
					}
					value = uerAnimal.count;
				} 
				if (items.get(key) != null && items.get(key).intValue() != 0) {
					value += items.get(key).intValue();
				}
				items.put(key, value);
			}
	    }
	   return items; 
	}
	
	/**
	 * After a successful base store, an animal without a user record gets one with this count and
	 * habitat level 1, kept under its unrotated id.
	 */
	public boolean storeItem(int itemId, int count) {
		boolean stored = false;
		if(super.storeItem(itemId, count )) {
			Item item = Item.loadById(itemId);
			 UserAnimal userAnimal = UserAnimal.loadById(item.getUnrotatedItemId());
			 if(item.isAnimal() && userAnimal == null) {
				 userAnimal = new UserAnimal(item.getUnrotatedItemId(), count, 1);
				 GameContext.instance().userAnimals.put(String.valueOf(item.getUnrotatedItemId()), userAnimal);
			 }
			stored = true;
		}
		return stored;
	}
}
