package com.belratix.app.model;

import com.belratix.animal.model.AnimalAvatar;
import com.belratix.app.controllers.GameController;
import com.belratix.app.view.AvatarDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Visitor avatar that runs through Fresh, Walking, Kneel/Ponder, VisitingAttraction, Leaving,
 * WalkingOut, OnDoorToLeave and finally Out.
 */
public class Avatar extends AnimalAvatar {
	private static Random random = new Random();
	
	protected Vertex currentLocation;
	protected Vertex doorLocation; //the door by which I enter and leave
	final float CLOSE_DOOR_DELAY = 1.6f;

	private int AvatarTypeChangeDelay = 7; //seconds after a board switch during which a non boy/girl avatar is used

	@Override
	public void enterZoo() {
		Board b = Board.currentBoard();
		WallFeature wallfeature = (WallFeature) b.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		Wall.RestaurantDoor startingDoor = wallfeature.findARandomUsableDoor();
		if (startingDoor != null) {
			doorLocation = wallfeature.locationForDoor(startingDoor);

			// pick Avatar Type
      ArrayList<String>avatarTypes = (ArrayList<String>) (GameContext.instance().driveStarData.getArray("avatarTextures"));
	    // For AvatarTypeChangeDelay seconds after a board switch, the first type not starting with
	    // "boy" or "girl" is used. If the list is null or has no such type, no type is picked
	    // here.
	    if(GameController.instance().switchBoardTime + AvatarTypeChangeDelay > GameContext.instance().nowAsDouble())
      {
          if(avatarTypes != null){
              for (int i=0; i < avatarTypes.size(); i++){
                  if(!avatarTypes.get(i).startsWith("boy") && !avatarTypes.get(i).startsWith("girl")){
                      pickAvatarType(i);
                      break;
                  }
              }
		    }
      }
      else {
	        pickRandomAvatarType();
      }
			// pick Attractions to visit
			ArrayList<Cell> list = new ArrayList<Cell>(Board.currentBoard().allAnimals);
			int animalsToSee = GameContext.instance().appConstants.numberOfAnimalsToSee;
			// decide whether the deviation adds or subtracts
			int polarity = (random.nextBoolean() ? 1 : -1);
			// Example: a base of 5 with a max deviation of 3 gives nextInt(3) = 0..2, so 3 to 7
			// visits. A max deviation of 0 or less makes nextInt throw. A result of 0 or less
			// means no attractions and a straight exit.
			animalsToSee = animalsToSee + (polarity * random.nextInt(GameContext.instance().appConstants.maxDeviationOfNumOfAnimalsToSee));
			attractionsToVisit = new ArrayList<Cell>();
			// Each call removes at least one cell from a non-empty list, so the loop always ends.
			while (animalsToSee > 0 && !list.isEmpty() && animalsToSee > 0) {
				pickNextAttraction(list);
				animalsToSee--;
			}

			// place avatar at door
			x = doorLocation.x;
			z = doorLocation.z;
			avatarOrientation = 2;
			state = AvatarState.Fresh;
			openDoorToEnter(true);
			setHide(false);
			refreshView();
			setCloseDoorTimer(CLOSE_DOOR_DELAY);
		} else {
			state = AvatarState.Out;
		}
	}

	protected boolean isValidPoint(Vertex v)
    {
        return v.x >= 0 && v.z >= 0;
	}
	
	@Override
	protected void pickNextAttraction(ArrayList<Cell> allAnimals) {
		while (!allAnimals.isEmpty()) {
			int index = random.nextInt(allAnimals.size());
			Cell nextAttraction = allAnimals.remove(index);
			if (!nextAttraction.isUnderConstruction() && !nextAttraction.isInPreparation() && !nextAttraction.isBeingAdded()) {
				attractionsToVisit.add(nextAttraction);
				break;
			}
		}
	}

	@Override
	protected boolean walkToAttraction(Cell attraction) {
		boolean success = false;
		if (attraction != null) {
			Vertex myLocation = Vertex.make(x, 0, z);
			currentLocation = Board.currentBoard().pointAroundAttraction(attraction);
			// Points with a negative coordinate are rejected before any pathfinding.
			if (isValidPoint(currentLocation) && setPath(myLocation, currentLocation, Board.currentBoard().pathFinder())) {
				// The point is released in act once the visit time is over.
				Board.currentBoard().avatarOccupyPoint(currentLocation);
				// Destination coordinates divided by 120 are compared with x and z to choose
				// orientation 0 to 3. If none differ, the orientation is kept.
				if (path.points.size() == 1) { // only one point meaning I am already
												// next to destination
					// set orientation to look to destination
					if (destination.z / 120 > z) {
						avatarOrientation = 0;
					} else if (destination.x / 120 > x) {
						avatarOrientation = 1;
					} else if (destination.z / 120 < z) {
						avatarOrientation = 2;
					} else if (destination.x / 120 < x) {
						avatarOrientation = 3;
					}
				} else {
					// still on the way - go see it
					reachedDestination = false;
				}
				state = AvatarState.Walking;
				success = true;
			}
		}
		return success;
	}

	// Changes state and ready to walk or start doing something (like kneel or
	// ponder)
	@Override
	public boolean act() {
		// Returns true only when a Visiting, Ponder, Kneel or Walking step changes state.
		if (state == AvatarState.Fresh) {
			visitNextAttraction();
			if (state != AvatarState.Leaving) {
				hide = false;
				refreshView();
			}
		} else if (state == AvatarState.VisitingAttraction) {
			// The visit time counts from arrival, so it includes any time spent kneeling or
			// pondering.
			if (GameContext.instance().now() - timeAvatarReachedAttraction >= GameContext.instance().appConstants.timeAtAttraction) {
				Board.currentBoard().avatarLeavePoint(currentLocation);
				visitNextAttraction(); // either choose an attraction to visit or decide to leave
				return true;
			}
		} else if (state == AvatarState.Ponder) {
			if (GameContext.instance().now() - timeAvatarStartAction >= GameContext.instance().appConstants.timeForAvatarAction) {
				// hasKneel and hasPonder allow each pose at most once per attraction. They are
				// reset on arrival.
				if (!hasKneel && random.nextBoolean()) {
					state = AvatarState.Kneel;
					hasKneel = true;
					timeAvatarStartAction = GameContext.instance().now();
					return true;
				} else {
					state = AvatarState.VisitingAttraction;
					return true;
				}
			}
		} else if (state == AvatarState.Kneel) {
			if (GameContext.instance().now() - timeAvatarStartAction >= GameContext.instance().appConstants.timeForAvatarAction) {
				if (!hasPonder && random.nextBoolean()) {
					state = AvatarState.Ponder;
					hasPonder = true;
					timeAvatarStartAction = GameContext.instance().now();
					return true;
				} else {
					state = AvatarState.VisitingAttraction;
					return true;
				}
			}
		} else if (state == AvatarState.Walking) {
			if (reachedDestination) {
				// Turns before switching to Kneel or Ponder so the pose faces the cell.
				// destination is cleared only afterwards.
				turnToCell(destination); // before possible kneel
				destination = null;
				
				if (random.nextBoolean()) {
					state = AvatarState.Kneel;
				} else {
					state = AvatarState.Ponder;
				}
				hasKneel = false;
				hasPonder = false;
				timeAvatarStartAction = GameContext.instance().now();
				timeAvatarReachedAttraction = GameContext.instance().now();
				return true;
			}
		} else if (state == AvatarState.Leaving) {
			// If there is no path to the door, the avatar is removed at once instead of walking.
			if (!walkOut()) {
				leaveZoo(); // could not walk out
			} else {
				reachedDestination = false;
				stepProgress = 0.0f;
				state = AvatarState.WalkingOut;
			}
		} else if (state == AvatarState.WalkingOut) {
			// The door opens on arrival and its close is scheduled. The next act call sees
			// OnDoorToLeave and removes the avatar while the timer still closes the door.
			if (reachedDestination) {
				// open the door
				openDoorToEnter(false);
				state = AvatarState.OnDoorToLeave;
				setCloseDoorTimer(CLOSE_DOOR_DELAY);
			}
		} else if (state == AvatarState.OnDoorToLeave) {
			leaveZoo();
		}

		return false;
	}

	protected boolean walkOut() // walk out only if in state Leaving
	{
		boolean success = false;
		if (state == AvatarState.Leaving) {
			reachedDestination = false;
			hide = false;
			// find path to the door
			Vertex myLocation = Vertex.make(x, 0, z);
			Vertex target = Vertex.make(doorLocation.x, 0, doorLocation.z);
			stepProgress = 0.0f;
			if (setPath(myLocation, target, Board.currentBoard().pathFinder())) {
				state = AvatarState.WalkingOut;
				success = true;
			}
		}
		return success;
	}

	@Override
	protected void visitNextAttraction() {
		while (attractionsToVisit.size() > 0) {
			// Attractions that cannot be reached are discarded and the next one is tried.
			Cell nextAnimal = attractionsToVisit.remove(attractionsToVisit.size() - 1);
			destination = nextAnimal;
			if (walkToAttraction(destination)) {
				return; // our next state is walking
			}
		}
		destination = null;
		state = AvatarState.Leaving;
	}

	// call method after "delayInSec" seconds
	protected void setCloseDoorTimer(float delayInSec) {
		// The runnable reads doorLocation when it fires. leaveZoo never clears doorLocation, so
		// the close still works after the avatar is gone.
		GameLoopTimerSelector closeDoorTimerSelector = GameLoopTimerSelector.timerSelectorWithNoParams("Avatar.closeDoorTimer()",
				new Runnable() {
					@Override
					public void run() {
						closeDoor();
					}
				}, delayInSec, true);
		GameController.instance().addGameLoopTimerSelector(closeDoorTimerSelector);
	}

	// This method is to be called from timer since we know the avatar moves out
	// already
	protected void closeDoor() {
		WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		Wall wallx = wallFeature.wallx();
		Wall wallz = wallFeature.wallz();

		// check to see if wallx is for the "door" position
		Item item = Item.loadById(wallx.getDecorationItemId((int) doorLocation.x));

		if (item == null) { // If not then wallz is where the decor item is
			// set the image back to that of a wall
			Wall.RestaurantWallTile rwt = wallz.tiles().get((int) doorLocation.z);
			rwt.setOpenDoor(false);
			wallz.refreshView();
		} else {
			if (doorLocation.z == 0 && item.isDoor()) {
				// set the image back to a wall
				Wall.RestaurantWallTile rwt = wallx.tiles().get((int) doorLocation.x);
				rwt.setOpenDoor(false);
				wallx.refreshView();
			}
		}
	}

	@Override
	protected void openDoorToEnter(boolean enter) {

		WallFeature wallFeature = (WallFeature) Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		Wall wallx = wallFeature.wallx();
		Wall wallz = wallFeature.wallz();

		// check to see if wallx is for the "door" position
		Item item = Item.loadById(wallx.getDecorationItemId((int) doorLocation.x));

		if (item == null) { // If not then wallz is where the decor item is
			// set the avatar orientation
			avatarOrientation = enter ? 1 : 3;
			// set the image of the door
			Wall.RestaurantWallTile rwt = wallz.tiles().get((int) doorLocation.z);
			rwt.setOpenDoor(true);
			wallz.refreshView();
		} else {
			if (doorLocation.z == 0 && item.isDoor()) {
				// set the avatar orientation
				avatarOrientation = enter ? 0 : 2;
				// set the image of the door
				Wall.RestaurantWallTile rwt = wallx.tiles().get((int) doorLocation.x);
				rwt.setOpenDoor(true);
				wallx.refreshView();
			}
		}
	}

	/*** animation ***/

	// create dictionary of frame arrays for the different actions
	// (walk, stand, kneel, plus carrierwalk and ponder on high end devices)
	// Cache, set texturesDictionary
	@Override
	protected void createTexturesDictionary()
	{
		// create all frame arrays
		StormHashMap actionFrameDict = new StormHashMap();
		// These actions exist only on high-end devices. texturesActionKeyForCurrentState falls
		// back to walk and kneel otherwise, so both places must agree.
		if(GameContext.instance().isHighEndDevice() != 0)
	    {
	        actionFrameDict.put("carrierwalk", 6);
		    actionFrameDict.put("ponder", 3);
        }
        actionFrameDict.put("walk", 6);
		actionFrameDict.put("stand", 1);
		actionFrameDict.put("kneel", 4);

		texturesDictionary = new StormHashMap();

		for (String action : actionFrameDict.keySet()) {
			StormHashMap orientationsDict = new StormHashMap();
			for (String orientation : Item.ROTATION_STRINGS)
			{
				
				int framesCount = actionFrameDict.getInt(action);
				ArrayList<String> frames = new ArrayList<String>();

				for (int i = 0; i < framesCount; i++) {
					// "pig_carrierwalk_0_0000.s8i" etc or boy_walk_0_0000.s8i
					String apFrame = "%s_%s_%s_%04d.s8i";
					// Example: type "boy", action "kneel", orientation string R and i = 3 give
					// "boy_kneel_R_0003.s8i". Locale.ENGLISH keeps the digits ASCII.
					String frameName = String.format(Locale.ENGLISH, apFrame, avatarType, action, orientation, i);

					frames.add(frameName);
				}

				orientationsDict.put(orientation, frames);
			}

			texturesDictionary.put(action, orientationsDict);
		}
	}
	
	@Override
	protected String texturesActionKeyForCurrentState() {
		String animalActionKey;
	    switch (state) {
	        case Kneel:
	            animalActionKey = "kneel";
	            break;
	        case Ponder:
	            if(GameContext.instance().isHighEndDevice() != 0) {
                    animalActionKey = "ponder";
                }
                else{
                    animalActionKey = "kneel";
                }
	            break;
	        case Walking:
	            animalActionKey = "walk";
	            break;
	        case WalkingOut:
	            if(GameContext.instance().isHighEndDevice() != 0) {
                    animalActionKey = "carrierwalk";
                }
                else{
                    animalActionKey = "walk";
                }
	            break;
	        default:
	            animalActionKey = "stand";
	            break;
	    }
	    return animalActionKey;
	}
	

	/*** animation ***/

	public boolean walking() {
		return state == AvatarState.Walking || state == AvatarState.WalkingOut;
	}

	@Override
	public boolean isActive() {
		return state != AvatarState.Out;
	}

	@Override
	protected Vertex point() {
		return Vertex.make(x, 0, z);
	}

	@Override
	public boolean processActionAnimation() {
		return false;
	}

	@Override
	protected void leaveZoo()
	{
		// enterZoo rebuilds this list, so a reused avatar starts with a fresh set of attractions.
		attractionsToVisit = null;
		state = AvatarState.Out;
		hide = true;
		destination = null;
		setPathUsed(null);
		refreshView();
		clearAssociatedView();
	}
		
    // kill the avatar
    public void reset()
    {
        leaveZoo();
    }

	@Override
	public DriveStar driveStarInstanceForThisModel() {
		return new AvatarDriveStar(this);
	}

}
