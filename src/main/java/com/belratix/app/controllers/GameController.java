/*
 * Extends the animal game controller with board hooks, avatar spawning, neighbor-visit rewards,
 * animal tap sounds and habitat-panel selection. instance() creates one shared controller lazily,
 * and the constructor tunes the current drive scene's border, zoom and bounds. Each board add,
 * remove or switch override runs the superclass first, then refreshes or clears wall, land or
 * path-finding data. Avatars spawned around attractions are kept in createdCameraAvatars and
 * dropped on every board switch. Selecting an animal cell on the home board skips the superclass
 * and drives HabitatDetailsView directly.
 */
package com.belratix.app.controllers;

import com.belratix.animal.controllers.AnimalGameController;
import com.belratix.animal.view.HabitatDetailsView;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ItemDetailsView;
import com.belratix.app.view.ItemModifyView;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.SoundEffect;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.view.NeighborVisitBonusView;

import java.util.HashMap;

public class GameController extends AnimalGameController {

	
	protected static GameController instance = null;
	/**
	 * Only this method assigns the shared field; calling the public constructor directly makes a
	 * separate controller that instance() does not return.
	 */
	public static GameController instance () {
		if (instance == null) {
			instance = new GameController();
		}
		
		return instance;
	}
	
	public GameController () {
		super();

		// DriveEngine.currentScene must already exist here, because the zoom and bounds calls
		// below dereference it.
		DriveScene.instance().drawBorder = false;
		
		
		// set zoom min and bounds values here
		DriveEngine.currentScene.setZoomMinByRatio(0.4f);
		
		
		DriveEngine.currentScene.setMaxBoundsModifier(11.0f);
		DriveEngine.currentScene.setMinBoundsModifier(15.0f);
	}
	

	public void addBoardToWorld(Board newBoard) {
		super.addBoardToWorld(newBoard);

		// The cast requires the board's wall-type feature to be a WallFeature; it runs after super
		// so the board is already in the world.
		WallFeature wallFeature = (WallFeature) newBoard
				.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		wallFeature.refreshView();
	}

	public void removeBoardFromWorld(Board b) {
		super.removeBoardFromWorld(b);

		WallFeature wallFeature = (WallFeature) b
				.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		// Wall and land views are detached after the superclass removal, so the board keeps no
		// stale views.
		wallFeature.clearAssociatedView();

		b.getLand().clearAssociatedView();
	}

	/**
	 * Return the maximum number of avatars that should be on a given board
	 */
	public float avatarCap() {
		// Example: with a cap of 20, a ratio of 2.0 and 5 attractions, the result is min(20, 10) =
		// 10.
		return Math.min((GameContext.instance().appConstants.avatarNumberCap),
						GameContext.instance().appConstants.ratioAvatarNumberToAttraction
						* Board.currentBoard().numberOfAttractions());
	}

	public void spawnAvatarAroundAttraction(Cell cell, int numOfAvatarsToSpawn) {
		Avatar avatar = new Avatar();
		avatar.spawnAroundAttraction(cell, numOfAvatarsToSpawn);
		// Keeping the avatar here lets deallocCameraAvatars drop every spawned avatar at once.
		createdCameraAvatars.add(avatar);
	}

	public void deallocCameraAvatars() {
		createdCameraAvatars.clear();
	}

	public void loadGame() {
		super.loadGame();
		DriveEngine.currentScene.focusCameraOnPoint(Vertex.serverPointToVertex(
				560, 560));
	}

	public void switchToNewBoard(Board newBoard, boolean saveCamera) {
		super.switchToNewBoard(newBoard, saveCamera);
		// Avatars from the old board are cleared after the superclass switch; path-finding is
		// refreshed only when a board is given.
		this.deallocCameraAvatars();
		if (newBoard != null)
			newBoard.refreshPathFindingInfo();
	}

	public void applyNeighborVisitBonus(StormHashMap neighborVisitBonus) {
		int rewardCash = neighborVisitBonus.getInt("rewardCash");
		int rewardExp = neighborVisitBonus.getInt("rewardExperience");

		// Cash is added directly and experience goes through the setter; both are applied even
		// when zero or negative.
		GameContext.instance().userInfo.cash += rewardCash;
		GameContext.instance().userInfo
				.setExperience(GameContext.instance().userInfo.experience
						+ rewardExp);

		// The popup appears only when at least one reward is positive.
		if (rewardCash > 0 || rewardExp > 0) {
			String avatar = GameContext.instance().foreignProfileInfo.avatar;
			NeighborVisitBonusView neighborVisitBonusView = new NeighborVisitBonusView(
					AppBase.instance().currentActivity(),
					GameContext.instance().foreignProfileInfo.name, rewardCash,
					rewardExp, avatar);
			neighborVisitBonusView.show();
		}
	}
	
	
	/**
	 * Last tap-sound time per cell item id, created on first use.
	 */
	private HashMap<String, Integer> animalnameToSoundPlaybackTimeMap = null;

	public void playTapSoundIfNeeded(Cell cell) {
		if (animalnameToSoundPlaybackTimeMap == null) {
			animalnameToSoundPlaybackTimeMap = new HashMap<String, Integer>();
		}
		
		final int now = GameContext.instance().now();
        final String id = String.valueOf(cell.itemId);
        final float minTimeBetweenTapSounds = 0.3f;
		Item cellItem = cell.getItem();
		if (cellItem != null && cellItem.habitat != null) {
			String animalSound = cellItem.habitat.animalSoundFileName;
			if (animalSound != null) {
				
				Integer lastPlayedInteger = animalnameToSoundPlaybackTimeMap.get(id);
				int lastPlayedTime = 0;
				if (lastPlayedInteger != null) {
					lastPlayedTime = lastPlayedInteger.intValue();
				}
				
				// Times are ints, so two taps with equal now values differ by 0 and stay silent,
				// while a difference of 1 or more plays the sound.
				if (cellItem.isAnimal() && !cell.isUnderConstruction() && !cell.isInPreparation() && now - lastPlayedTime > minTimeBetweenTapSounds) {
		        	if (animalSound != null && animalSound.length() > 0) {
						// The time is stored only when a sound actually plays, so silenced taps do
						// not push back the next one.
						animalnameToSoundPlaybackTimeMap.put(id, Integer.valueOf(now));
		        		SoundEffect.play(animalSound);		        		
		        	}
				}
			}
						
		}
	}
	
	
	 public void setSelectedCell(Cell cell){
			GameContext gc = GameContext.instance();
			
			if (cell == null) {
				HabitatDetailsView.instance().hide();
				super.setSelectedCell(cell);
			}
			else {
				
				Item item = cell.getItem();
				if (item == null) {
					HabitatDetailsView.instance().hide();
					super.setSelectedCell(cell);
				}
				else {
					 
					// Animal cells on the home board are handled here without calling
					// super.setSelectedCell.
					if (item.isAnimal() && gc.isCurrentBoardHome() ){
						
						 if (selectedCell != cell) {
							 Cell oldSelectedCell = selectedCell;
							 boolean tutorialStrictCheck = TutorialParser.instance().selectCellAllowed(cell);
							 // When the tutorial forbids this cell, the tap clears the selection
							 // instead of selecting it.
							 if(tutorialStrictCheck){							
								 selectedCell = cell;						 
								 selectedCell.associatedView().refresh();
							 }
							 else {
								 //Click Spot is prohibited in tutorial, so will handle the tap as void
								 selectedCell = null;
							 }
							 // The previous cell's view is refreshed so it drops its selected
							 // look.
							 if (oldSelectedCell != null) {
								 oldSelectedCell.associatedView().refresh();
							 } 
						 }
						 	
						 if (selectedCell == null) {
							HabitatDetailsView.instance().hide();
						} else {
							// In either of these two activity modes the habitat panel stays
							// hidden.
							if (CallCenter.getGameActivity().mode == 10 || CallCenter.getGameActivity().mode == 8) {
								HabitatDetailsView.instance().hide();
							}
							//instant talk depending on whether selected animals in cell is starving / hungry / harvestable
							else if ((selectedCell.canHarvest() && TutorialParser.instance().harvestAllowedForCell(cell)) ) 								
							{
								HabitatDetailsView.instance().hide();
							}
							else if ( selectedCell.canFeed() || selectedCell.numberOfAnimals() <= 0 ) 
							{
								HabitatDetailsView.instance().hide();
							} else {
								HabitatDetailsView.instance().updateWithCell(selectedCell, gc.isCurrentBoardForeign());
								HabitatDetailsView.instance().show();
							}
							
							
						}
						
					    // Item detail and modify views are hidden, so only the habitat panel can
					    // be visible for an animal cell.
					    ItemDetailsView.instance().hide();
						ItemModifyView.instance().hide();
							
					}
					else {
						HabitatDetailsView.instance().hide();
						super.setSelectedCell(cell);
					}
				}
			}
		}
	public void postUpdateGameData(StormHashMap resultData){
		super.postUpdateGameData(resultData);
		// Zoo rating stars are recomputed after game data updates and after expansion changes.
		BoardManager.instance().updateZooRatingStar();
	}
	
	public void expansionUpdated(){	
		super.expansionUpdated();
		BoardManager.instance().updateZooRatingStar();
		
	}
	


}
