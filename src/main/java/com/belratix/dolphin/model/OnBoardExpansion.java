/*
 * Decides whether the home board can be expanded and handles taps on the expansion marker in the
 * 3D scene. nextExpansion scans the items for the smallest size reward beyond the board's allowed
 * size. shouldShowArrow adds tutorial, screen and activity-mode checks to that result.
 * expandIfNeeded casts a camera ray from the tap onto the associated view and opens the purchase
 * dialog through expand. One shared instance is created lazily, as the block-expansion subclass
 * when the config flag is set.
 */
package com.belratix.dolphin.model;

import android.graphics.Point;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.ConfigManager;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.OnBoardExpansionDialogView;
import com.belratix.dolphin.view.OnBoardExpansionDriveStar;

public class OnBoardExpansion extends DriveModel {

	/**
	 * Set only by instance() and never reset in this class, so the config flag is read once.
	 */
	private static OnBoardExpansion instance; 
	
	public static OnBoardExpansion instance() {
		if (instance == null) {
			if (ConfigManager.instance().boolValue("USE_BLOCK_EXPANSION")) {
				instance = new OnBoardBlockExpansion();				
			} else {
				instance = new OnBoardExpansion();
			}
		}
		return instance;
	}

    /**
     * Returns {cash item id, gems item id}, or null when there is no cash option or the gems
     * item's minimum level is above the user's level. Only items with rewardType 1 count, and
     * their reward values are read as width and height. A candidate replaces the best so far only
     * when neither dimension is larger: with a best of 30x30, an item of 25x35 is skipped while
     * 25x30 becomes the new best.
     */
    public int[] nextExpansion() {
        int expansionItemId = 0;
        int expansionItemIdForGems = 0;
        int smallestWidth = Integer.MAX_VALUE;
        int smallestHeight = Integer.MAX_VALUE;
        for (Item item : GameContext.instance().items.values()) {
            if (item.rewardType == 1) {
                int width = item.rewardValue;
                int height = item.rewardValue2;

                // Only sizes beyond the board's current allowed width or height count as
                // expansions.
                if (width > BoardManager.instance().allowedWidth() || height > BoardManager.instance().allowedHeight()) {
                    if ((width <= smallestWidth) && (height <= smallestHeight)) {
                        if (item.cost > 0) {
                            // expansion for cash
                            expansionItemId = item.id;
                        } else {
                            // expansion for free and gems
                            expansionItemIdForGems = item.id;
                        }
                        // The size bound is shared by cash and gems items, so a later smaller item
                        // of one kind can leave the other kind's id at a larger size.
                        smallestWidth = width;
                        smallestHeight = height;
                    }
                }
            }
        }

        Item item = Item.loadById(expansionItemIdForGems);

        if (expansionItemId != 0 && item.minLevel <= GameContext.instance().userInfo.getLevel()) {
            return new int[] {expansionItemId, expansionItemIdForGems};
        }

        return null; 
    }

    /**
     * Each call reruns the nextExpansion item scan as one of its conditions. The arrow is also
     * suppressed in game activity modes 10, 8, 6, 23 and 9.
     */
    public boolean shouldShowArrow() {
         GameActivity activity = CallCenter.getGameActivity();         
         return !TutorialParser.instance().isUserInTutorial() && AppBase.HAS_ON_BOARD_EXPANSION() &&
                 GameContext.instance().isCurrentBoardHome() && nextExpansion() != null && !activity.isMarketTabMode()
                && (!(AppBase.instance().currentActivity() instanceof ScreenShotActivity))
                && activity.mode != 10 && activity.mode != 8
                && activity.mode != 6 && activity.mode != 23
                && activity.mode != 9;
    }
    
    @Override
    public DriveStar driveStarInstanceForThisModel() {
    	return new OnBoardExpansionDriveStar(this);
	}
    
    /**
     * Returning false here leaves expand() as the only tap outcome in this class.
     */
    public boolean shouldShowConstruction() {
    	// see OnBoardBlockExpansion
    	return false;
    }

    // touch handling
    public boolean expandIfNeeded(CGPoint tappedScreenPoint) {
    	boolean handled = false;

    	// Reset to 0 on every tap, even when the tap is not handled.
    	ViewUtil.dontShowDialogsUntil = 0;
        if (shouldShowArrow() || shouldShowConstruction()) {

            float expansionScale = 1.0f;

            // With the scale fixed at 1, this only truncates the tap coordinates to whole numbers
            // for the camera ray.
            Point screenPoint = new Point((int) (tappedScreenPoint.x * expansionScale), (int) (tappedScreenPoint.y * expansionScale));

            Line ray = DriveEngine.currentScene.getCameraRay(screenPoint);
            Vertex boxIntersectionPoint = Vertex.make();

            if (associatedView().intersectsWithRay(ray, boxIntersectionPoint)) {
                // The arrow check runs again, so the expansion dialog wins over the completion
                // dialog when both apply.
                if (shouldShowArrow()) {
            		// show expansion dialog
                	handled = expand();                	
            	} else {
            		// show completion dialog
            		handled = complete();
            	}
            }
        }
        return handled;
    }
    
	public void reset() {
		// do nothing		
	}
	
	public void refresh() {
		// nothing to do
	}
	
	public boolean complete() {
		return false;		
	}

    /**
     * Returns false without any dialog when nextExpansion finds no option.
     */
    public boolean expand() {
        int expansionData[] = nextExpansion();
        if (expansionData != null && expansionData.length >= 2) {
            int expansionItemId = expansionData[0];
            int expansionItemIdForGems = expansionData[1];

            OnBoardExpansionDialogView dialogView = OnBoardExpansionDialogView.viewWithExpansion(CallCenter.getGameActivity(), expansionItemId, expansionItemIdForGems);
            dialogView.show();
            return true;
        }
        return false;
    }
    
}
