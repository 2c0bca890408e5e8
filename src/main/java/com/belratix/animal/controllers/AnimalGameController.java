/*
 * Game controller for the animal boards. It sets up the scene camera, adds a MicroTappable update
 * timer, and brings avatars in with a minimum time gap and a cap tied to the board's road count.
 * Switching boards stamps switchBoardTime, which holds off avatar entry for five seconds, and
 * clears the avatars spawned around attractions. Selecting an animal cell on the home board passes
 * a tutorial check, refreshes the old and new cell views and decides on the habitat details panel.
 * It also applies neighbour-visit rewards, adds energy on level-up, throttles animal tap sounds
 * per item id, and recomputes the zoo rating star after updates.
 */
package com.belratix.animal.controllers;

import com.belratix.animal.model.AnimalAvatar;
import com.belratix.animal.view.HabitatDetailsView;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.ItemDetailsView;
import com.belratix.app.view.ItemModifyView;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.GameControllerBase;
import com.belratix.dolphin.controllers.InputHandling.MicroTappable;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.model.PlayerData;
import com.belratix.dolphin.view.NeighborVisitBonusView;

import java.util.ArrayList;
import java.util.HashSet;

public class AnimalGameController extends GameControllerBase {
	protected int lastAvatarEntrance; // time of the last avatar entrance
	private static final double AVATAR_ENTER_DELAY = 5; // seconds without new avatars after switching boards
	/**
	 * Set from nowAsDouble in switchToNewBoard and compared with AVATAR_ENTER_DELAY in
	 * addAvatarToWorld.
	 */
	public double switchBoardTime = 0;
	
	/**
	 * Replaced by an empty list on every board switch.
	 */
	public ArrayList<Integer> randomAvatarTypes;
	/**
	 * Maps an item id string to the now() value of its last animal sound; created lazily by
	 * playTapSoundIfNeeded.
	 */
	protected StormHashMap lastPlayedSound;

	
	protected AnimalGameController() {
		DriveEngine.currentScene.drawBorder = true;
		// The current zoom and the setAnimateToZoom target both get 250, so the two start equal.
		DriveEngine.currentScene.getCamera().setZoom(250);
		DriveEngine.currentScene.getCamera().setAnimateToZoom(250);	    
		DriveEngine.currentScene.getCamera().setFarPlaneModifier(150);
	    
	    createdCameraAvatars = new ArrayList<Avatar>();
	}
	
	public void setupGameLoopTimer() {
		super.setupGameLoopTimer();

		// The timer is added from a queued task rather than directly, and only when
		// microtappableInterval is positive; otherwise this loop never updates MicroTappable.
		GameContext.instance().enqueueTask( new Runnable() {
			public void run() {
		        if(GameContext.instance().appConstants.microtappableInterval > 0) {
		        addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("MicroTappable.update()", new Runnable() {
		            public void run() {
		                MicroTappable.instance().update();
		            };
		        }, 0.0, 10, true));
		        }
		    }
		});

	}
	
	public void addBoardToWorld(Board newBoard) {
		super.addBoardToWorld(newBoard);
	}
	
	public void removeBoardFromWorld(Board board) {
		super.removeBoardFromWorld(board);
		// After the base removal, the land's link to its view is cleared as well.
		board.getLand().clearAssociatedView();
	}
	
	
    public float avatarCap(){
        float floatAvatars;
        // Without a road list the cap is 5. Otherwise it is the smaller of avatarNumberCap and
        // ratio times road count: a ratio of 0.5 with 30 roads gives 15, and a cap constant of 10
        // then yields 10.
        if ( Board.currentBoard().allRoads == null)
            floatAvatars = 5;
        else
            floatAvatars = Math.min( GameContext.instance().appConstants.avatarNumberCap, 
                GameContext.instance().appConstants.ratioAvatarNumberToNumberRoadCell * Board.currentBoard().allRoads.size() );

        return floatAvatars;
    }
    
    public void addAvatarToWorld() {
        // No avatars enter for AVATAR_ENTER_DELAY seconds after a switch: after a switch at
        // 1000.0, calls return until now reaches 1005.0.
        if ( switchBoardTime + AVATAR_ENTER_DELAY > GameContext.instance().nowAsDouble() )
            return;

        // The first call only starts the clock. With lastAvatarEntrance equal to now, the
        // frequency check below returns unless baseAvatarFrequency is zero or less.
        if ( lastAvatarEntrance == 0 )
            lastAvatarEntrance = GameContext.instance().now();

        if (!TutorialParser.instance().avatarsAllowed())
            return;


        // In the modes avatarsCanSpawn rejects, existing avatars are reset instead of a new one
        // being added.
        if (!avatarsCanSpawn()) {
            resetAvatars();
            return;
        }

        // The base step runs on every call that passes the gates above, even when the frequency
        // check below then returns.
        super.addAvatarToWorld();

		GameContext gcontext = GameContext.instance();
        AppConstants appConstants = gcontext.appConstants;
        
        int now = gcontext.now();
        float currentAvatarFrequency = appConstants.baseAvatarFrequency;
        
        Board  currentBoard = Board.currentBoard();
    	currentBoard.pathFinder();
        float avatarCap = avatarCap();
        // When isHighEndDevice returns 0, the cap is further limited to 5.
        if (GameContext.instance().isHighEndDevice() == 0) {
        	avatarCap = Math.min(avatarCap, 5);
        }
        
        // Example: with frequency 3 and the last entrance at 100, calls at 101 and 102 return; at
        // 103 the entrance time becomes 103 and one avatar is placed.
        if ( now - lastAvatarEntrance < currentAvatarFrequency )
            return;

        // Updated before an avatar is found. A call that finds no Out avatar while the list is at
        // the cap therefore still waits a full interval before the next try.
        lastAvatarEntrance = now;

        Avatar target = null;

        // reuse an avatar that is currently out of the zoo
        for (Avatar a : knownAvatars) {
            if (a.state == AnimalAvatar.AvatarState.Out) {
                target = a;
                break;
            }
        }

        // none available: create a new one while under the cap
        if (target == null &&  knownAvatars.size() < avatarCap)
        {
            // The cap is a float, so a fractional cap such as 4.5 still admits a fifth avatar (4 <
            // 4.5). New avatars join knownAvatars, so later calls can reuse them once they are
            // Out.
            target = new Avatar();
            knownAvatars.add(target);
        }

        if (target != null) {
            // A reused avatar and a new one go through the same enterZoo and refreshView steps.
            target.enterZoo();
            target.refreshView();
        }
    }
    
    public boolean avatarsCanSpawn() {
    	GameActivity gvc = CallCenter.getGameActivity();
    	return (gvc.mode != 10 && gvc.mode != 8 && gvc.mode != 6
			&& gvc.mode != 23 && gvc.mode != 9);
    }
    
    protected ArrayList<Avatar> createdCameraAvatars;
    /**
     * This method adds the avatar to createdCameraAvatars rather than to knownAvatars.
     */
    public void spawnAvatarAroundAttraction(Cell cell, int timeout) {
        Avatar avatar = new Avatar();
        avatar.spawnAroundAttraction(cell, timeout);
        createdCameraAvatars.add(avatar);
    }
    
    protected void deallocCameraAvatars(){
        // Only drops the list's references to these avatars.
        createdCameraAvatars.clear();
    }
    
	public void switchToNewBoard(Board newBoard, boolean saveCameraPosition) {
	    CallCenter.getGameActivity().preloadedTextures = new HashSet<Integer>();
		// Stamped before the base switch, so the entry delay counts from the start of the switch.
		// The texture set is replaced first, so the new board starts with none marked preloaded.
		switchBoardTime = GameContext.instance().nowAsDouble();
		super.switchToNewBoard(newBoard, saveCameraPosition);
		deallocCameraAvatars();
		MicroTappable.instance().refreshView();
	    resetNewRandomTypes();
	}
	
    private void resetNewRandomTypes() {
        randomAvatarTypes = new ArrayList<Integer>();
    }
    
    protected void applyNeighborVisitBonus(StormHashMap neighborVisitBonus) {

        // All three rewards are applied, even when zero. Any single positive value shows the
        // popup: rewardCash 50 with the others at 0 adds 50 cash and shows it.
        int rewardEnergy = neighborVisitBonus.getInt("rewardEnergy");
        int rewardCash = neighborVisitBonus.getInt("rewardCash");
        int rewardExperience = neighborVisitBonus.getInt("rewardExperience");

        PlayerData.instance().addToEnergy(rewardEnergy);
        GameContext.instance().userInfo.cash += rewardCash;
        GameContext.instance().userInfo.setExperience(GameContext.instance().userInfo.experience + rewardExperience);


        if (rewardEnergy > 0 || rewardCash > 0 || rewardExperience > 0) {
            String neighborName = GameContext.instance().foreignProfileInfo.name;
            String avatar = GameContext.instance().foreignProfileInfo.avatar;
            final NeighborVisitBonusView popup = new NeighborVisitBonusView(AppBase.instance().currentActivity(), neighborName, rewardEnergy, rewardCash, rewardExperience, avatar);
            popup.show();
        }
    }

    public boolean checkIfUserLeveledUp() {
        boolean levelUp = super.checkIfUserLeveledUp();
        if (levelUp) {
            // Adds a full maxEnergy amount on top of the current energy through addToEnergy.
            PlayerData.instance().addToEnergy(PlayerData.instance().maxEnergy());
        }
        return levelUp;
    }

    public void playTapSoundIfNeeded(Cell cell) {
        if ( lastPlayedSound == null ) lastPlayedSound = new StormHashMap();

        int now = GameContext.instance().now();
        // Throttling is keyed by item id, so all cells holding the same item share one last-played
        // time.
        String itemId = String.valueOf(cell.itemId);
        if (cell.getItem().habitat == null) return;
        String soundFileName = cell.getItem().habitat.animalSoundFileName;
        if (soundFileName != null) soundFileName = soundFileName.toLowerCase();

        // No sound for non-animal items; cells under construction, in preparation or being built;
        // a missing or empty sound file; or a play within one time unit of the item's last sound.
        // A last play at 100 blocks 101 and allows 102.
        if (!cell.getItem().isAnimal() ||
             cell.isUnderConstruction() ||
             cell.isInPreparation() ||
             cell.isBeingBuilt() ||
             now - lastPlayedSound.getInt(itemId) <= 1 ||
             soundFileName == null || soundFileName.length() <= 0) {
            return;
        }

       lastPlayedSound.put(itemId, now);
       AppBase.instance().playSound(soundFileName);
    }

    public void setSelectedCell(Cell newSelectedCell) {

        // Null cells, items that are not animals and any board other than home fall back to the
        // base selection, with habitat details hidden.
        if (newSelectedCell == null || newSelectedCell.getItem() == null || !newSelectedCell.getItem().isAnimal()
                || GameContext.instance().isCurrentBoardHome() == false) {
            HabitatDetailsView.instance().hide();
            super.setSelectedCell(newSelectedCell);
            return;
        }

        newSelectedCell.getItem();

        // Selection work runs only when the cell changes; picking the same cell again goes
        // straight to the panel logic.
        if (selectedCell != newSelectedCell) {
            Cell oldCell = selectedCell;
            // If the tutorial rejects the cell, the selection is cleared, and the old cell is
            // still refreshed below so it redraws unselected.
            if (TutorialParser.instance().selectCellAllowed(newSelectedCell)) {
                selectedCell = newSelectedCell;
                if (selectedCell != null) {
                    selectedCell.associatedView().refresh();
                }
            } else {
                selectedCell = null;
            }

            if (oldCell != null) {
                oldCell.associatedView().refresh();
            }
        }

        // habitat details only show when the cell can't be harvested or fed and has animals
        if (selectedCell == null) {
            HabitatDetailsView.instance().hide();
        }else {
	        // Habitat details stay hidden in game-activity modes 10 and 8, whatever the cell
	        // state.
	        if (CallCenter.getGameActivity().mode != 10 && CallCenter.getGameActivity().mode != 8) {
	        	if ((selectedCell.canHarvest() == false || TutorialParser.instance().harvestAllowedForCell(newSelectedCell) == false)
	        		&& selectedCell.canFeed() == false && selectedCell.numberOfAnimals() > 0) {
	        		// A tutorial that disallows harvest counts the same as a cell that cannot be
	        		// harvested.
	        		HabitatDetailsView.instance().updateWithCell(selectedCell, GameContext.instance().isCurrentBoardForeign());
	    	        HabitatDetailsView.instance().show();
	    		}else
		        	HabitatDetailsView.instance().hide();
	        }else
	        	HabitatDetailsView.instance().hide();
	    }

        // On the animal path both item panels are hidden, whatever happened above.
        ItemDetailsView.instance().hide();
        ItemModifyView.instance().hide();


    }

    @Override
	public void postUpdateGameData(StormHashMap result)
	{
    	super.postUpdateGameData(result);
        // The zoo rating star is recomputed after the base update, here and after an expansion.
        BoardManager.instance().updateZooRatingStar();
	}

    @Override
	public void expansionUpdated ()
	{
    	super.expansionUpdated();
    	BoardManager.instance().updateZooRatingStar();
	}

}
