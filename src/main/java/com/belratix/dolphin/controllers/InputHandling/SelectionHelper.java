/*
 * Routes taps on board cells, empty ground and avatars to the current selection handler, and turns
 * chosen actions into queued actions. A cell tap first passes the tutorial filter and is then
 * resolved to a grid point. Taps outside the board go to board expansion, the billboard ad or the
 * handler, or to the ground tile beside a wall in market mode. A repeat tap on the attached cell
 * goes through the handler's confirm step before the general tap is delivered. addToQueueAction
 * checks occupancy and then cost before handing the wrapper to ActionQueue.
 */
package com.belratix.dolphin.controllers.InputHandling;

import android.graphics.Point;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.model.WallFeatureManager;
import com.belratix.dolphin.promotion.model.PromotionAdBillboardModel;
import com.belratix.dolphin.utilities.DialogManager;

import java.lang.reflect.Method;

public class SelectionHelper {
	/**
	 * Created lazily by instance() and shared by every caller.
	 */
	private static SelectionHelper instance = null;
	
	/**
	 * Supplies the current selection handler. It must be set before any tap method runs, because
	 * each of them calls it without a null check.
	 */
	public SelectionManagerDelegate managerDelegate = null; // SelectionManagerDelegate
	/**
	 * Tap kept for marketReplayTouch. A phantom cell here is replayed as a tap on empty ground
	 * (null cell).
	 */
	public Cell cachedCellForMarket = null;
	/**
	 * Written and read only through the accessors, which wrap it with Vertex.make.
	 */
	protected Vertex cachedPointForMarket = null;
	// Note, when tapping cell vertices we use snap-to-grid coordinates so that
	// we always refer to the same vertex. 
	// This keeps the exact vertex of the last tap instead.
	protected Vertex lastExactPoint = null;
	
	
	public void tappedCell(Cell cell, CGPoint screenPoint){
		SelectionHandlerDelegate handler = managerDelegate.selectionHandler();
		if (handler == null) return;
		
		boolean usedConfirmModel = false;
		GameActivity gvc = CallCenter.getGameActivity();
		
		// Recorded before the tutorial check, so lastExactPoint also reflects taps that the
		// tutorial then rejects.
		setLastExactPoint(DriveEngine.currentScene.worldPointFromScreenPoint(screenPoint));
		
		Vertex point = null;
		// A tapped cell supplies its own point. Empty ground converts the screen point to world
		// space and snaps it to the grid.
		if (cell != null) {
			point = cell.getPoint();
		} else {
			point = DriveEngine.currentScene.worldPointFromScreenPoint(screenPoint);
			point.snapToGrid();
		}
		if (!TutorialParser.instance().clickAllowedForPoint(point))
			return;
				
		if (cell != null) {
			GameController.instance().playTapSoundIfNeeded(cell);
		}
		
		boolean hasAddedWallPoint = false;
		Vertex wallPoint = null;
		// Board size is divided by 120 to get grid bounds. For example, a width of 2400 gives 20
		// columns, so x = 20 or x = -1 counts as outside and takes this branch.
		if (cell == null && (point.x < 0 || point.z < 0 || point.x >= Board.currentBoard().width/120 || point.z >= Board.currentBoard().height/120)){
			ConfirmModel.instance().removeSuggestion();
			
			// Outside Market mode this tap is handled by the Billboard
			// or the OnBoardExpansion view
			if (!gvc.isMarketTabMode()) {
				PromotionAdBillboardModel adBillboard = PromotionAdBillboardModel.instance();
				
				// Expansion takes priority and returns at once, so the selection is left
				// untouched.
				if (OnBoardExpansion.instance().expandIfNeeded(screenPoint)) {
					return;
				}
				
				// Billboard promotion ad
				else if (adBillboard.wasTapped(new Point((int) screenPoint.x, (int) screenPoint.y))) {
					// Get the dialog and show it
					PromotionAdDialogView adDialog = adBillboard.popAd(CallCenter.getGameActivity());
					adDialog.show(adBillboard);
				}
				else {
					// getMethod finds only public methods. When the handler lacks
					// tappedOutsideBoardAtPoint, the exception is swallowed and the tap is
					// ignored.
					Class<?> handler_class = handler.getClass(); // must be a SelectionHandlerDelegate
					try {
						Method method = handler_class.getMethod("tappedOutsideBoardAtPoint", Vertex.class);
						if (method != null)
							method.invoke(handler, point);
					} catch (Exception e) {
					}
				}
				
				// An existing selection is kept while the confirm model is still attached to a
				// cell.
				if (ConfirmModel.instance().getAttachedCell() == null) {
					clearUserSelection();
				}

				return;
			} else {
				//Tapping a ground tile outside the walls game should expand to tile between wall and edge
				CGPoint cgPoint = new CGPoint(screenPoint);
				// An unchanged point means there is no ground between the wall and the edge, so
				// the tap only clears the selection.
				CGPoint trueWallPoint = WallFeatureManager.instance().pointForGroundNextToWall(cgPoint);
				if (trueWallPoint.x != cgPoint.x || trueWallPoint.y != cgPoint.y) {
					hasAddedWallPoint = true;
					wallPoint = DriveEngine.currentScene.worldPointFromScreenPoint(trueWallPoint);
					// The casts truncate toward zero, giving integer grid coordinates for the wall
					// tile.
					wallPoint.x = (int) wallPoint.x;
					wallPoint.z = (int) wallPoint.z;
				} else {
					if (ConfirmModel.instance().getAttachedCell() == null) {
						clearUserSelection(); //tapped outside of board
					}
					
					return;
				}
			}
		}
		Vertex placementPoint = point;
		if (hasAddedWallPoint) {
			placementPoint = wallPoint;
  		}  else if(cell == null) {
			// Empty-ground placement is snapped to the current item's own grid denominators. With
			// no current item, the plain grid snap made earlier stays.
			Item currentItem = Item.loadById(gvc.getCurrentItemId());
			if (currentItem != null) {
				// use only the currentItem, rather than cursor.item
				int itemXDenominator = currentItem.getXWorldPointDenominator();
				int itemZDenominator = currentItem.getZWorldPointDenominator();
				placementPoint.snapToGrid(itemXDenominator, itemZDenominator);
			}
			
		} 
			
        // A second tap on the attached cell goes to the handler's confirm step. A false answer
        // ends the tap here, and true marks the tap as confirmed for the handler.
        if (cell != null && cell == ConfirmModel.instance().getAttachedCell()) {
            boolean shouldConfirm = handler.confirmTappedCell(cell, point, placementPoint);
            if (shouldConfirm) {
            	usedConfirmModel = true;
            } else {
            	return;
            }
        }
		
        ConfirmModel.instance().removeSuggestion();
        
  		if (TutorialParser.instance().isUserInTutorial()) {
			// still need to call tapThatDidNotConfirm so the tutorial parser sees the tap
  			TutorialParser.instance().tapThatDidNotConfirm(placementPoint);
  			if (cell != null) {
  				// With suggestedMode 5, tappedOnCell is not reported, though tapThatDidNotConfirm
  				// still is.
  				if (ConfirmModel.instance().suggestedMode != 5) {
  					TutorialParser.instance().tappedOnCell(cell);
  				}
  			} else {
  				TutorialParser.instance().tappedOnEmptyLand(placementPoint);
  			}
  		}
        
  		// The handler gets both the tapped point and the placement point, which differ for wall
  		// ground or item-snapped empty land.
  		handler.tappedCell(cell, point, placementPoint, usedConfirmModel);

        // The market tabs collapse after a tap only when the tutorial allows it.
        if (CallCenter.getGameActivity().marketTabVisible()) {
        	if (TutorialParser.instance().canMinimizeMarket()) {
        		CallCenter.getGameActivity().minimizeMarketTabs();
        	}
        }
	}
	
	/**
	 * Unlike tappedCell, the tutorial filter runs before the exact point is recorded, so a
	 * rejected avatar tap leaves lastExactPoint unchanged.
	 */
	public void tappedAvatar(AvatarBase avatar, CGPoint screenPoint) {
		SelectionHandlerDelegate handler = managerDelegate.selectionHandler();
		if (handler == null) return;
		if (!TutorialParser.instance().clickAllowedForScreenPoint(screenPoint))
			return;
		
		setLastExactPoint(DriveEngine.currentScene.worldPointFromScreenPoint(screenPoint));
		
		handler.tappedAvatar(avatar);
	}
	
	public void cancelMarketReplay() {
		this.cachedCellForMarket = null;
	}
	
	/**
	 * Replays the cached tap at most once. The cache is cleared before the handler runs, and the
	 * replay skips the tutorial and confirm steps.
	 */
	public void marketReplayTouch() {
		if (this.cachedCellForMarket != null) {
			Cell cell = (this.cachedCellForMarket.phantom) ? null : this.cachedCellForMarket;
			this.cachedCellForMarket = null;
			SelectionHandlerDelegate handler = managerDelegate.selectionHandler();
			if (handler != null) {
				handler.tappedCell(cell,  getCachedPointForMarket(), getCachedPointForMarket(), false);
			}
		}
	}
	
	/**
	 * Modes 6, 23 and 9 use the current item id as the cursor; every other mode uses 2.
	 */
	public int getSuggestedCursorId() {
		int suggestedCursorId = 0;
		
		GameActivity gvc = CallCenter.getGameActivity();
		
		if (gvc.mode == 6 || gvc.mode == 23 || gvc.mode == 9){
			suggestedCursorId = gvc.getCurrentItemId();
		} else {
			suggestedCursorId = 2;
		}
		return suggestedCursorId;
	}
	
	/**
	 * Builds a wrapper, copies the rotation from the attached cell's view, checks that the target
	 * can take the item, and then checks cost before enqueueing.
	 */
	public void addToQueueAction(int action, Vertex targetPoint, int itemId, String info, float time) {
		ActionQueue queue = ActionQueue.instance();
		ActionWrapper wrapper = new ActionWrapper(action, targetPoint, itemId, info, time);
		
		Cell confirmedCell = ConfirmModel.instance().getAttachedCell();
		
		
		// With no attached cell, or a view that lacks the rotation method, the exception is
		// swallowed and the wrapper keeps its default rotation.
		try {
			Class<?> iGroundAndWallDriveStar = Class.forName("com.belratix.dolphin.view.GroundAndWallDriveStar");
			if (iGroundAndWallDriveStar.isInstance(confirmedCell.associatedView())) {
				Method m = iGroundAndWallDriveStar.getMethod("getItemOrientation");
				Integer rotation = (Integer) m.invoke(confirmedCell.associatedView());
				wrapper.itemRotation = rotation.intValue();
			}
		} catch (Exception e) {
		}
		
		Board board = Board.currentBoard();
		
		// -1 means the action needs no occupancy check, so the first clause accepts it at once.
		int potentialItemId = queue.getPotentialItemId(wrapper);
		Item item = Item.loadById(itemId);
		
		WallFeature wallFeature = (WallFeature)board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
		//Last case is to allow ground stories of wall games to correctly queue up ground/wall tiles
		boolean canAddAction = potentialItemId == -1 || 
						BoardManager.instance().canOccupyCell(wrapper.getTargetPoint(), potentialItemId, null) ||
						(AppBase.HAS_WALLS_AND_GROUND() && item != null && 
						 ((item.isGroundTile() && board.isOnBoard(wrapper.getTargetPoint(), item)) || 
						  ((item.isWallTile() || item.isWallDecoration()) && wallFeature != null && 
						  wallFeature.isValidWallPoint(wrapper.getTargetPoint()))));
		
		if (canAddAction) {
			UserInfo userInfo = GameContext.instance().userInfo;
			int numberInStorage = BoardManager.instance().numberOfItemsInStorage(itemId);
			// Items already in storage bypass both cost checks. Cash is tested before favor, so at
			// most one dialog appears.
			if (item != null && userInfo.cash < item.getCostForAction(action) && numberInStorage == 0) {
				DialogManager.instance().showDialog(CallCenter.getGameActivity(), "dialogInsufficientCash");
			} else if (item != null && userInfo.favorAmount < item.getFavorCostForAction(action) && numberInStorage == 0) {
				DialogManager.instance().showDialog(CallCenter.getGameActivity(), "dialogInsufficientFP");
			} else {
				queue.enqueueWrapper(wrapper);
			}
		}
	}

	/**
	 * A time of 0 makes the queue fall back to its computed duration.
	 */
	public void addToQueueAction(int action, Vertex targetPoint, int itemId, String info) {
		addToQueueAction(action, targetPoint, itemId, info, 0);
	}
	
	public void addToQueueAction(int action, Vertex targetPoint, int itemId) {
		addToQueueAction(action, targetPoint, itemId, "");
	}

	/**
	 * Lazy creation on first call; later calls return the same object.
	 */
	public static SelectionHelper instance() {
		if (instance == null) {
			instance = new SelectionHelper();
		}
		
		return instance;
	}
	
	public void setCachedPointForMarket(Vertex point) {
		this.cachedPointForMarket = Vertex.make(point);
	}
	
	public Vertex getCachedPointForMarket() {
		return Vertex.make(this.cachedPointForMarket);
	}
	
	/**
	 * Clears the suggestion, the cursor's attached cell and the controller's selected cell
	 * together, so no part keeps a stale selection.
	 */
	public void clearUserSelection() {
    	ConfirmModel.instance().removeSuggestion();
    	Cursor.instance().setAttachedCell(null);
    	GameController.instance().setSelectedCell(null);
    }
	
	protected void setLastExactPoint(Vertex p) {
		this.lastExactPoint = p;
	}
	
	public Vertex lastExactPoint() { return this.lastExactPoint; }
}
