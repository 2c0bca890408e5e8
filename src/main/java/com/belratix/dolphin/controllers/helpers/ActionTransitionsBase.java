/*
 * Static helpers that translate between input-handler modes and numeric actions, and decide
 * whether an action can be applied at a board point. Validation takes an ActionWrapper holding an
 * action, target point and item id, and looks up the target cell on the current board. It then
 * asks either the selection handler delegate of the SelectionHelper singleton, or BoardManager and
 * the wall feature manager, about placement. Sound playback and execution go to the same manager
 * delegate. Each call looks up the delegate again, so nothing is cached here.
 */
package com.belratix.dolphin.controllers.helpers;

import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHandlerDelegate;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.WallFeature;
import com.belratix.dolphin.model.WallFeatureManager;

public class ActionTransitionsBase {
	// Maps an input handler mode to its action; unknown modes map to 0.
	public static int getActionForMode(final int mode)
	{
		// The two maps are not inverses: mode 5 gives action 6 and mode 8 gives action 9, yet
		// getModeForAction returns 0 for actions 6 and 9.
		int action = 0;
		
		switch (mode) {
			case 1:
				action = 1;
				break;
			case 2:
				action = 2;
				break;
			case 3:
				action = 3;
				break;
			case 5:
				action = 6;
				break;
			case 6:
				action = 7;
				break;
			case 7:
				action = 8;
				break;
			case 8:
				action = 9;
				break;
			case 9:
				action = 10;
				break;
			case 11:
				action = 11;
				break;
			case 12:
				action = 12;
				break;
			case 16:
				action = 5;
				break;
			case 17:
				action = 16;
				break;
			case 18:
				action = 19;
				break;
			case 19:
				action = 20;
				break;
			case 20:
				action = 21;
				break;
			case 23:
				action = 23;
				break;
			default:
				break;
		}
		
		return action;
	}

	// Maps an action back to its input handler mode; unknown actions map to 0.
	public static int getModeForAction(final int action)
	{
		// Some pairs do round-trip, for example action 5 gives mode 16, and getActionForMode(16)
		// gives action 5 again.
		int mode = 0;
		
		switch (action) {
			case 1:
				mode = 1;
				break;
			case 2:
				mode = 2;
				break;
			case 3:
				mode = 3;
				break;
			case 5:
				mode = 16;
				break;
			case 7:
				mode = 6;
				break;
			case 8:
				mode = 7;
				break;
			case 10:
				mode = 9;
				break;
			case 11:
				mode = 11;
				break;
			case 12:
				mode = 12;
				break;
			case 16:
				mode = 17;
				break;
			case 19:
				mode = 18;
				break;
			case 20:
				mode = 19;
				break;
			case 21:
				mode = 20;
				break;
			case 23:
				mode = 23;
				break;
			default:
				break;
		}
		
		return mode;
	}
	
	public static boolean isActionValidOnCell(int action, Cell cell)
	{
		SelectionHandlerDelegate selectionDelegate = SelectionHelper.instance().managerDelegate.selectionHandler();
		
		// With no selection handler installed, every action counts as invalid rather than failing.
		if(selectionDelegate == null)
			return false;
		
		return selectionDelegate.isActionValidOnCell(action, cell);
	}

	public static int suggestedModeAtPoint(Vertex point, int fallbackMode)
	{
		ActionQueueBase actionQueue = ActionQueue.instance();
		
		// A queued point blocks suggestions, giving 0, unless the wrapper currently being
		// processed carries action 6; in that case the delegate is asked as if nothing were
		// queued.
		if (actionQueue.isQueued(point) && actionQueue.getCurrentWrapper().action != 6)
			{
			return 0;
			}
		else
			{
			SelectionHandlerDelegate selectionDelegate = SelectionHelper.instance().managerDelegate.selectionHandler();
			
			if(selectionDelegate != null)
				{
				return selectionDelegate.suggestedModeAtPoint(point, fallbackMode);
				}
			}
		
		// Also reached when no selection handler is set, so fallbackMode is only ever applied by
		// the delegate, never returned here.
		return 0;
	}
	
	
	public static int actionAtPoint(Vertex point, int mode)
	{
		int action = getActionForMode(mode);

		// The wrapper carries the item id currently held by the game activity, so the validity
		// check depends on which item is selected.
		ActionWrapper wrapper = ActionWrapper.wrapperWithAction(action, point, CallCenter.getGameActivity().getCurrentItemId());

		if (!ActionTransitions.isValidAction(wrapper))
		{
			// When either AppBase flag is on, a failed check still returns the mapped action; for
			// example mode 16 yields action 5 regardless.
			if (!AppBase.ZOO_STORY() && !AppBase.ANIMAL_STORY())
			{
				action = 0;
			}
		}

		return action;
	}
	
	public static Cell getTargetCellForWrapper(ActionWrapper wrapper)
	{
		// Can return null when no cell sits at the point, and the branches of isValidAction depend
		// on that null.
		return Board.currentBoard().targetCellAtPoint(wrapper.targetPoint, wrapper.itemId);
	}
	
	public static boolean isValidAction(ActionWrapper wrapper)
	{
		boolean valid = false;
		Cell cell = getTargetCellForWrapper(wrapper);
		
			// For actions 7 and 8, an existing cell is judged by the delegate unless the item is a
			// ground tile, wall tile or wall decoration, which are checked against the board even
			// over a cell. With no cell and no loaded item the result stays false.
			if (wrapper.action == 8 || wrapper.action == 7) 
			{
				Item item = Item.loadById(wrapper.itemId);//item can be null if you don't have the item in inventory to store

				// If tapping on current item on board.
				if (cell != null && (item == null || (!item.isGroundTile() && !item.isWallTile() && !item.isWallDecoration()))) 
				{
					valid = isActionValidOnCell(wrapper.action, cell);
				} else if (item != null) {
					Board board = Board.currentBoard();
					Vertex position = wrapper.targetPoint;

					// Ground Tiles
					if (item.isGroundTile()) {
						// Ground tiles only need to lie on the board
						valid = board.isOnBoard(position, item);
					} else if (item.isWallTile() || item.isWallDecoration()) {
						// The wall type is derived from the wrapper's rotation; all three
						// conditions must hold, and the null check guards the cast feature before
						// it is used.
						int wallType = BoardManager.instance().wallTypeForItemRotation(
								wrapper.itemRotation);

						WallFeature wallFeature = (WallFeature) board
								.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);

						valid = (wallFeature != null)
								&& wallFeature.isValidWallPoint(position)
								&& WallFeatureManager.instance().canPlaceOnWall(position,
										wrapper.itemId, wallType);
					} else {
						valid = BoardManager.instance().canAddCell(wrapper.targetPoint,
								wrapper.itemId);
					}
				}
			} 
			else if (wrapper.action == 10) 
			{
				// Action 10 is only valid on an empty point; an occupied point leaves it false.
				if (cell == null)
				{
					valid = BoardManager.instance().canUnstore(wrapper.targetPoint, wrapper.itemId);
				}
			} 
			else if (wrapper.action == 23) 
			{
				if (cell != null) 
				{
					valid = isActionValidOnCell(wrapper.action, cell);
				} 
				else 
				{
					// Action 23 on an empty point asks whether the item could occupy it, passing
					// null as the third argument.
					valid = BoardManager.instance().canOccupyCell(wrapper.targetPoint, wrapper.itemId, null);
				}
			} 
			else 
			{
				// Any other action needs an existing cell and is judged by the delegate.
				if (cell != null) 
				{
					valid = isActionValidOnCell(wrapper.action, cell);
				}
			}
	
		return valid;
	}
	
	public static void playActionSound(ActionWrapper wrapper)
	{
		// Sound and execution both go straight to the manager delegate held by SelectionHelper.
		SelectionHelper.instance().managerDelegate.playActionSound(wrapper);
	}
  
	public static void performAction(ActionWrapper wrapper)
	{
		SelectionHelper.instance().managerDelegate.performAction(wrapper);
	}
}
