/*
 * A board avatar that carries a promotion ad. It walks in through a restaurant door, wanders to
 * random points, shows the ad's dialog when tapped, and then walks back out to the door. act
 * handles the fresh, leaving and out states itself and passes other states to Avatar. Closing the
 * dialog calls dialogDidClose, which sets the leaving state that act turns into walkOut. The door
 * used to enter is kept in doorLocation and opened or closed on the wall tiles, with doorIsOpen
 * tracking it. Story flags pick behaviour per game, and several steps reach optional classes,
 * fields and methods by reflection.
 */
package com.belratix.dolphin.model;

import android.view.View;

import com.belratix.animal.model.AnimalAvatar.AvatarState;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.PromoterAvatarDriveStar;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class PromoterAvatar extends Avatar implements DialogView.Delegate {

    /**
     * Cache for kLeavingState(); stays null until a lookup succeeds.
     */
    private static AvatarState kLeavingState_;

    public PromotionAdAvatar ad;
    private PromotionAdDialogView currentlyShowingDialog;
    private boolean doorIsOpen;

    // Note: this may point to a wall tile that's empty.
    private Vertex doorLocation;
    private boolean justEntered;


    /**
     * Resolves the AvatarState constant named "Dead" in RPG stories and "Leaving" otherwise, by
     * reflection on public fields. On any failure it returns null and leaves the cache empty, so
     * the next call tries again.
     */
    static public AvatarState kLeavingState() {
        AvatarState state = null;
        if (kLeavingState_ == null) {

            // the state constant is looked up by name
            String stateName = "";

            if (AppBase.RPG_STORY()) {
                stateName = "Dead";
            } else {
                stateName = "Leaving";
            }

            Field field;
            try {
                field = AvatarState.class.getField(stateName);
                state = (AvatarState) field.get(null);
            } catch (Exception e) {
                return state;
            }

            kLeavingState_ = state;
        }

        return kLeavingState_;
    }

	/**
	 * Starts hidden and marked as arrived, so in the Fresh state the first act() picks a
	 * destination right away.
	 */
	public PromoterAvatar() {
		super();

		this.setHide(true);

        this.reachedDestination = true;
	}

	/**
	 * Unlike the no-argument form, this does not hide the avatar or set reachedDestination.
	 */
	public PromoterAvatar(PromotionAdAvatar ad) {
		super();

        this.ad = ad;
        this.currentlyShowingDialog = null;
	}

    /**
     * In RPG stories the look comes from the ad's avatar id, and stays unchanged when no ad is
     * attached.
     */
    @Override
    public void randomizeType() {
        if (AppBase.RPG_STORY()) {
            if (ad != null) {
                itemId = ad.avatarId;
            }
        } else {
            super.randomizeType();
        }
    }

    /**
     * Drops the ad and dismisses any dialog still on screen.
     */
    @Override
    public void dealloc() {
        ad = null;

        if (this.currentlyShowingDialog != null) {
            this.currentlyShowingDialog.dismiss();
            this.currentlyShowingDialog = null;
        }
	}

    @Override
    public boolean walking() {
    	return true;
    }

    public boolean active() {
    	return true;
    }

    @Override
    public boolean isTappable() {
    	return true;
    }

    /**
     * In the fashion story, the tap is ignored while the order selection handler singleton has
     * both a harvest cell and an order slot view set. The class and its fields are reached by
     * reflection, and any failure lets the tap go through.
     */
    @Override
    public void tapped() {
        if (AppBase.FASHION_STORY()) {
            try {
                Class cls = Class.forName("com.belratix.app.controllers.helpers.FashionOrderSelectionHandler");
                Method getter = cls.getMethod("instance");
                Object obj = getter.invoke(null);

                Field harvestCellField = cls.getField("harvestCell");
                Object harvestCell = harvestCellField.get(obj);

                Field orderSlotViewField = cls.getField("currentOrderSlotView");
                Object orderSlotView = orderSlotViewField.get(obj);

                if (harvestCell != null && orderSlotView != null) {
                    return;
                }
            } catch (Exception e) {
            }
        }

    	//
    	// raise a promotion dialog view
    	//
    	if (ad != null && ad.dialog != null) {
    		// Resets the shared dialog delay to 0 before showing, as expandIfNeeded does.
    		ViewUtil.dontShowDialogsUntil = 0;

            currentlyShowingDialog = new PromotionAdDialogView(CallCenter.getGameActivity(), ad.dialog);
            // This avatar is the delegate, so closing the dialog calls dialogDidClose and starts
            // the walk out.
            currentlyShowingDialog.show(this);

			// Clearing the ad makes later taps skip the dialog.
			ad = null;
		}

		// The first queued avatar ad is removed on every tap, even when no dialog was shown.
		List<?> list = GameContext.instance().ads.getDictionary("avatar").getArray("ads");
		if (list.size() > 0) {
			list.remove(0);
		}
    }

	public void goAway() {
		reset();
		setHide(true);
		refreshView();
		clearAssociatedView();
	}

    /**
     * Returns false without moving for the fresh, leaving and out states. Leaving starts walkOut,
     * which switches to WalkingOut, and out closes a door left open. Fresh with a reached
     * destination closes the entry door once, then picks a new wander target, which sets
     * reachedDestination back to false. All other states use Avatar.act.
     */
    @Override
    public boolean act() {
    	if (state == AvatarState.Fresh || state == kLeavingState() || state == AvatarState.Out) {
    		if (state == kLeavingState()) {
    			walkOut();
    		} else if (state == AvatarState.Out) {
    			if (doorIsOpen) {
    				closeDoor();
    			}
            } else if (reachedDestination) {
				if (justEntered) {
					justEntered = false;
					closeDoor();
				}
				reachedDestination = true;
                stepProgress = 0.0f;
                pickNewPromotionDestination();
            }

    		return false;
    	}

    	return super.act();
    }

	/**
	 * Hiding closes an open door first, so no door stays open for an invisible avatar.
	 */
	@Override
	public void setHide(boolean hide) {
    	if (hide && doorIsOpen) {
    		closeDoor();
    	}
		super.setHide(hide);
	}

    /**
     * Returns true only when a wall feature exists, the avatar is fresh and a usable door is
     * found. In that case the avatar is placed on the door, and the door is opened with the
     * entering orientation. justEntered then lets act close the door after the first arrival. The
     * Zoo2 and RPG branches show the avatar but leave the result false.
     */
    public boolean enter() {
        boolean result = false;

        if (Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE) != null) {
        	if (state == AvatarState.Fresh) {
                Board board = associatedBoard();
				WallFeature wallFeature = (WallFeature)board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);

				Wall.RestaurantDoor door = wallFeature.findARandomUsableDoor();
		        if (door != null) {
                    doorLocation = wallFeature.locationForDoor(door);
                    this.x = doorLocation.x;
                    this.z = doorLocation.z;

                    openDoorToEnter(true);
                    randomizeType();
                    setHide(false);
                    this.justEntered = true;
                    refreshView();

                    result = true;
		        } else {
		        	// Can't find a path to a door.
		        	setHide(true);
		        }
    		}
        //
        // for Zoo2 the promoters act like normal guests
        //
        } else if (AppBase.ZOO2_STORY()) {
            // Walking needs a path finder and a non-empty public allRoads collection on the board,
            // both read by reflection; any exception counts as no path.
            boolean havePathFinder = true;

            GameContext context = GameContext.instance();
            Board currentBoard = context.currentBoard();
            if (currentBoard.pathFinder() == null) {
                havePathFinder = false;
            } else {
                try {
                    Field f = currentBoard.getClass().getField("allRoads");
                    Object o = f.get(currentBoard);

                    if (o == null) {
                        havePathFinder = false;
                    } else {
                        Class cls = o.getClass();
                        Method m = cls.getMethod("size");
                        Object retObj = m.invoke(o);
                        int n = ((Integer)retObj).intValue();
                        if (n <= 0) {
                            havePathFinder = false;
                        }
                    }
                } catch (Exception e) {
                    // any exceptions, then mark havePathFinder as `false`
                    havePathFinder = false;
                }
            }

            if (!havePathFinder) {
                // This guest has no path to walk on, just let them walk out.
                setHide(true);
                state = AvatarState.Out;
                refreshView();
                clearAssociatedView();
            } else {
                try {
                    // Runs an enterZoo method if this object's class exposes one; a missing method
                    // is ignored.
                    Method m = this.getClass().getMethod("enterZoo");
                    m.invoke(this);
                } catch (Exception e) {}

                setHide(false);
                refreshView();
            }
        } else if (AppBase.RPG_STORY()) {
            // RPG avatars take their look from the ad and a position from a randomizePosition
            // method when the class provides one, then walk.
            randomizeType();

            try {
                Method m = this.getClass().getMethod("randomizePosition");
                m.invoke(this);
            } catch (Exception e) {}

            action = "Walk";
            setHide(false);
            refreshView();
        }

        return result;
    }

	/**
	 * Acts only in the leaving state and then returns true; in other states it returns false and
	 * changes nothing. Without a wall feature or a recorded door, the avatar vanishes at once as
	 * Out; otherwise it heads for the door and switches to WalkingOut.
	 */
	@Override
	public boolean walkOut() {
		boolean walking = true;
		if (state == kLeavingState()) {
            
            if (Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE) == null || this.doorLocation == null) {
                setHide(true);
                state = AvatarState.Out;

                refreshView();
                clearAssociatedView();
                return true;
            }

            setHide(false);
            
            this.reachedDestination = false;
            Vertex current = Vertex.make(this.x, 0.0f, this.z);
            Vertex target = this.doorLocation;
            this.stepProgress = 0.0f;

            boolean pathSet = this.setPath(current, target, associatedBoard().pathFinder());

            // If the avatar already stands on the door, it counts as arrived, and the door opens
            // with the leaving orientation without being closed. A failed path is likewise marked
            // as arrived.
            if (this.doorLocation.x == this.x && this.doorLocation.z == this.z) { 
				this.reachedDestination = true;
                this.openDoorToEnter(false); // open but do not close.
            } else if (!pathSet) {
                this.reachedDestination = true;
            }
            
            state = AvatarState.WalkingOut;
        } else {
            walking = false;
        }
        
        return walking;
    }

	/**
	 * Uses the x wall when the avatar is at z 0 on a tile decorated with a door, and otherwise the
	 * z wall indexed by z. open=true gives orientation 0 on the x wall or 1 on the z wall, and
	 * false gives 2 or 3. The tile is marked open either way, and doorIsOpen is set even when no
	 * tile is found.
	 */
	@Override
	public void openDoorToEnter(boolean open) {
        WallFeature wallFeature = (WallFeature)Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        if (wallFeature != null) {
            Wall wallx = wallFeature.wallx();
			Wall wallz = wallFeature.wallz();
			
			Item wallItem = null;
			if (wallx != null) {
				wallItem = Item.loadById(wallx.getDecorationItemId((int)this.x));
			}
			
			if (this.z == 0.0f && wallItem != null && wallItem.isDoor()) {
                this.avatarOrientation = (open) ? 0 : 2;
                if (wallx.getWallTile((int)this.x) != null) {
                    wallx.getWallTile((int)this.x).setOpenDoor(true);
                    wallx.refreshView();
                }
            } else {
                this.avatarOrientation = (open) ? 1 : 3;
                if (wallz.getWallTile((int)this.z) != null) {
                    wallz.getWallTile((int)this.z).setOpenDoor(true);
                    wallz.refreshView();
                }
            }

            this.doorIsOpen = true;
        }
	}

	@Override
	public String texturesActionKeyForCurrentState() {
	    return "walk";
	}

	/**
	 * Works from doorLocation rather than the current position, so it shuts the entry door even
	 * after the avatar has moved. The x wall is chosen whenever that x holds a door item, without
	 * the z check that openDoorToEnter makes.
	 */
	@Override
	public void closeDoor() {
        // close door
        WallFeature wallFeature = (WallFeature)Board.currentBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        if (wallFeature != null) {
            Wall wallx = wallFeature.wallx();
			Wall wallz = wallFeature.wallz();
			
			Item wallItem = Item.loadById(wallx.getDecorationItemId((int)this.doorLocation.x));
			if (wallItem != null && wallItem.isDoor()) {
                if (wallx.getWallTile((int)this.doorLocation.x) != null) {
                    wallx.getWallTile((int)this.doorLocation.x).setOpenDoor(false);
                    wallx.refreshView();
                }
            } else {
                if (wallz.getWallTile((int)this.doorLocation.z) != null) {
                    wallz.getWallTile((int)this.doorLocation.z).setOpenDoor(false);
                    wallz.refreshView();
                }
            }
            this.doorIsOpen = false;
        }
	}

	/**
	 * Closing the promotion dialog sends the avatar into the leaving state, which act turns into
	 * walkOut.
	 */
	@Override
	public void dialogDidClose(View sender) {
		state = kLeavingState();

        currentlyShowingDialog = null;
	}

    @Override
    public boolean isPromoter() {
        return true;
    }

    private PathFinder pathFinder() {
        GameContext context = GameContext.instance();
        Board currentBoard = context.currentBoard();
        return currentBoard.pathFinder();
    }

    /**
     * Tries random points within board width/120 by height/120, for example 0 to 10 on a 1200-wide
     * board. cutOff is decremented before each try, so at most 99 paths are attempted, and then
     * the loop stops with whatever path setPath left.
     */
    private void pickNewPromotionDestination() {
        int cutOff = 100;

        Board board = GameContext.instance().currentBoard();
		float x_size = board.width / 120;
		float z_size = board.height / 120;

        Vertex current = null;
        Vertex target = null;
        float x = 0.0f;
        float z = 0.0f;

        while (true) {
            x = (float)(Math.random() * x_size);
            z = (float)(Math.random() * z_size);

            current = Vertex.make(this.x, 0.0f, this.z);
            target = Vertex.make(x, 0.0f, z);
            
            if ((--cutOff) == 0) {
                break;
            }
            
            if (this.setPath(current, target, pathFinder())) {
                break;
            }
        }

		// Drops the final path point, so the avatar stops one point short of the chosen target.
		if (this.path.points != null && this.path.points.size() >= 1) {
        	this.path.points.remove(this.path.points.size() - 1);
		}

        reachedDestination = false;
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new PromoterAvatarDriveStar(this);
    }

	
}
