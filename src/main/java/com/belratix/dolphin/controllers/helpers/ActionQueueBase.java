/*
 * Runs a FIFO queue of player actions, each with a delay, as a model whose view shows the progress
 * of the action at the head. enqueueWrapper marks the target cell as queued, creating a phantom
 * cell when the board has none, and starts the timer when the queue goes from empty to one entry.
 * On each frame, handleFrame performs the head action once its delay has passed. It then unmarks
 * the action's cell, prunes actions the user can no longer afford, and restarts the timer for the
 * next head. startTime is shared by handleFrame, currentProgress and removeActions, and always
 * measures the current head.
 */
package com.belratix.dolphin.controllers.helpers;

import android.util.Log;

import com.belratix.app.controllers.helpers.ActionQueue;
import com.belratix.app.controllers.helpers.ActionTransitions;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.ProgressDriveStar;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.ProfileInfo;
import com.belratix.dolphin.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ActionQueueBase extends DriveModel {
	private static ArrayList<ActionWrapper> wrappersToDelete;
	/**
	 * Created lazily as the ActionQueue subclass and shared through instance().
	 */
	private static ActionQueue instance = null;
	
	/**
	 * A concurrent queue, so iterating it in isQueued or removeActions does not throw if it
	 * changes meanwhile.
	 */
	private Queue<ActionWrapper> queue;
	/**
	 * Time in milliseconds at which the current head began waiting; 0 until the first enqueue.
	 */
	private long startTime;
	
	public ActionQueueBase() {	
		initialize();
	}

	private void initialize() {
		this.queue = new ConcurrentLinkedQueue<ActionWrapper>();
		this.startTime = 0;
	}
	
	public static ActionQueue instance() {
		if (instance == null) {
			instance = new ActionQueue();
		}
		return instance;
	}
	
	/**
	 * Empty locations, cells holding item 2 and factory cells map to the current item. Other cells
	 * map to 2 when the board manager allows updating them to 2, and otherwise keep their own
	 * item.
	 */
	public int getQueuedItemId(Vertex location) {
		int itemId = 2;
		Cell cell = Board.currentBoard().getCell(location);
		if (cell != null) {
			if (cell.itemId == 2 || cell.getItem().isFactory()) {
				itemId = CallCenter.getGameActivity().getCurrentItemId();
			} else {
				if (BoardManager.instance().canUpdateCell(cell, 2)) {
					itemId = 2;
				} else {
					itemId = cell.itemId;
				}
			}
		} else {
			itemId = CallCenter.getGameActivity().getCurrentItemId();
		}
		return itemId;
	}
	
	public int getPotentialItemId(ActionWrapper wrapper) {
		int potentialItemId = -1; // used as a "don't care" value: 
		/*
		Determines whether another wrapper with a given target point would
		conflict with this one:
		For action 8, return 2 if there is no cell at that location.
		For actions 7, 23 and 10, return the wrapper's item ID.
		Otherwise, return -1.
		*/
		if (wrapper.action == 8) {
			Cell cell = Board.currentBoard().getCell(wrapper.targetPoint);
			if (cell == null) {
				potentialItemId = 2;
			}
		} else if (wrapper.action == 7 || wrapper.action == 23 || wrapper.action == 10) {
			potentialItemId = wrapper.itemId;
		}
		return potentialItemId;
	}	
	
	protected void setQueued(boolean queued, ActionWrapper wrapper) {
		// Looked up in both branches: used to mark the cell when queuing, and compared against
		// when unqueuing.
		Cell cell = Board.currentBoard().targetCellAtPoint(wrapper.targetPoint, wrapper.itemId);
		
		if (queued) {
			if (cell != null) {
				cell.setQueued(true);
				wrapper.cell = cell;
			} else {
				// With no board cell, a phantom is built from the potential item id. Both 2 and
				// the -1 "don't care" case fall back to item 2, so an action 7 wrapper for item 40
				// gets a phantom of item 40.
				int itemId = getPotentialItemId(wrapper);
				if (itemId == 2) {
					wrapper.cell = new Cell(wrapper.targetPoint, 2);
				} else if (itemId != -1) {
					wrapper.cell = new Cell(wrapper.targetPoint, itemId);
				} else {
					wrapper.cell = new Cell(wrapper.targetPoint, 2);
				}
				wrapper.cell.phantom = true;
				wrapper.cell.setQueued(true);
			}
		} else {
			wrapper.cell.setQueued(false);
			// A phantom exists only for the queue, so its view is released as soon as it is
			// unqueued.
			if (wrapper.cell.phantom) {
				wrapper.cell.associatedView().dealloc();
			}
			// The reference is dropped unless it is the real board cell at the target.
			if (wrapper.cell != null && cell != wrapper.cell) {
				wrapper.cell = null;
			}
		}
	}
	
	public void enqueueWrapper(ActionWrapper wrapper) {
		// One action per snapped point: a second tap on a queued point, or action 0, is ignored.
		if (isQueued(wrapper.targetPoint) ||  wrapper.action == 0) return;
		if (TutorialParser.instance().isUserInTutorial()) {
			TutorialParser.instance().wrapperEnqueued(wrapper);
		}

		setQueued(true, wrapper);
		queue.add(wrapper);
		// Only a queue going from empty to one entry starts the timer, so adding behind a running
		// head never resets its countdown.
		if (queue.size() == 1) { // that means we just started...
			ActionTransitions.playActionSound(wrapper);
			startTime = System.currentTimeMillis();
		}
	}
	
	public float timeForWrapperCore(ActionWrapper wrapper) {
		// Default delay is 0.8 s. For example, action 13 waits 1.5 s, and action 10 runs on the
		// next frame.
		float time = 0.8f;
		
		switch (wrapper.action) {
			case 3:
			{
				Item item = Item.loadById(wrapper.itemId);
				if (AppBase.FARM_STORY()) {
					if (item.isTree() || item.isAnimal()) {
						time = 1.5f;
					}
				} else if (AppBase.CITY_STORY() || AppBase.RESTAURANT_STORY() || AppBase.NIGHTCLUB_STORY() || AppBase.FARM_STORY() || AppBase.RPG_STORY()) {
					if (item.category == -2) {
						time = 1.5f;
					}
				} else if (AppBase.ZOO_STORY() || AppBase.ANIMAL_STORY()) {
					if (item.isCrop()) {
						time = 1.5f;
					}
				} else if (AppBase.TREASURE_STORY()) {
				}
				break;
			}
			case 7:
			case 23:
			{
				Item item = Item.loadById(wrapper.itemId);
				if (item != null && item.isConstructable()) {
					time = 0.0f;
				} else if (item != null && item.preparationStages != null && item.preparationStages.size() > 0) {
					// keep the default time
				} else if (AppBase.FARM_STORY()) {
					time = 0.0f;
				} else if (AppBase.CITY_STORY()) {
					time = item != null && item.showsConstruction() ? 2.5f : 0.0f;
				} else {
					time = 0.0f;
				}
				break;
			}
			case 10:
				time = 0.0f;
				break;
			case 13:
				time = 1.5f;
				break;
			case 17:
				time = 1.5f;
				break;
		}
		
		return time;
	}
	
	public float timeForWrapper(ActionWrapper wrapper) {
		// A positive explicit time on the wrapper overrides the per-action default.
		return (wrapper.time > 0) ? wrapper.time : timeForWrapperCore(wrapper);
	}
	
	public void handleFrame() {
		try {
			// see if we should perform the actions we have in the queue...
			ActionWrapper current = queue.peek();
			
			double timeSinceAction = (System.currentTimeMillis() - this.startTime)/1000.0;
			if (current != null && timeSinceAction >= timeForWrapper(current)) {
				ActionTransitions.performAction(current);
				setQueued(false, current);
				// Removed only if still at the head, so a head that changed during performAction
				// is not dropped.
				if (queue.peek() == current) queue.remove();
				updateQueue();
				current = queue.peek();
				if (current != null) { 
					ActionTransitions.playActionSound(current);
					// The timer restarts only when a next action exists.
					this.startTime = System.currentTimeMillis();
				}
			}
			// The progress view is refreshed every frame, whether or not an action fired.
			associatedView().refresh();
		} catch (Exception e) {
			// Errors are logged and swallowed, so one bad action does not stop later frames.
			Log.e("Storm8", "Got an exception in handleFrame: " + e.toString(), e);
		}
	}

	/**
	 * Drains the queue without waiting. Invalid actions are skipped, but every cell is still
	 * unqueued.
	 */
	public void instantlyCompleteQueue() {
		while(!queue.isEmpty()) {
			ActionWrapper wrapper = queue.poll();
			if (ActionTransitions.isValidAction(wrapper)) {
				ActionTransitions.performAction(wrapper);
			}
			setQueued(false, wrapper);
		}		
	}
	
	public boolean isQueued(Vertex point) {
		for (ActionWrapper next : queue) {
			Vertex wrapperPoint = next.targetPoint;
			// Each stored target point is snapped before comparison, so the caller's point must
			// already be grid-snapped to match.
			wrapperPoint.snapToGrid();

			if (wrapperPoint.equals(point)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs after each performed action, because spending cash or favor can make later actions
	 * unaffordable.
	 */
	protected void updateQueue() {
		// Remove invalid queued actions
		GameContext gameContext = GameContext.instance();
		UserInfo userInfo = gameContext.userInfo;
		ProfileInfo foreignUser = gameContext.foreignProfileInfo;
		
		Iterator<ActionWrapper> next = queue.iterator();
		while (next.hasNext()) {
			ActionWrapper wrapper = next.next();
			if (wrapper.action == 12) {
				// Don't water if other user has no water
				if (foreignUser == null || foreignUser.water <= 0) {
					next.remove();
					setQueued(false, wrapper);
				}
			} else {
				Item item = Item.loadById(wrapper.itemId);
				if (item != null) {
					int numberInStorage = BoardManager.instance().numberOfItemsInStorage(item.id);
					// Only items with none in storage are checked. Falling short on either cash or
					// favor removes the action and unqueues its cell.
					if (numberInStorage <= 0) {
						if (userInfo.cash < item.getCostForAction(wrapper.action) || userInfo.favorAmount < item.getFavorCostForAction(wrapper.action)) {
							// Remove the item from the queue
							next.remove();
							setQueued(false, wrapper);
						}
					}
				}
			}
		}
		
	}

	
	
	//Const Bar
	public float currentProgress() {
		// Returns the elapsed fraction of the head's delay, capped at 1. For example, 0.4 s into a
		// 0.8 s action gives 0.5. An empty queue or a zero-time head returns -1.
		ActionWrapper current = queue.peek();
		if (current != null) {
			float totalTime = timeForWrapper(current);
			if (totalTime > 0) {
				double timeSinceAction = (System.currentTimeMillis() - this.startTime)/1000.0;
				double progress = timeSinceAction/totalTime;
				if (progress > 1.0) { progress = 1.0; }
				
				return (float) progress;
			}
		}
		return -1;
	}
	
	public ActionWrapper getCurrentWrapper(){
		return queue.peek();
	}
	
	public DriveStar driveStarInstanceForThisModel() {
		return new ProgressDriveStar(this);
	}

	/**
	 * Removes every queued action of one type. If the head is among them, the timer restarts so
	 * the new head times from now.
	 */
	public synchronized void removeActions(int action) {
		if (wrappersToDelete == null) {
			wrappersToDelete = new ArrayList<ActionWrapper>();
		}
		
		// True only during the first loop pass, meaning the head wrapper.
		boolean isCurrent = true;
		for (ActionWrapper next : this.queue) {
			if (next.action == action) {
				setQueued(false, next);
				wrappersToDelete.add(next);
				if (isCurrent) {
					this.startTime = System.currentTimeMillis();
				}
			}
			isCurrent = false;
		}
		// Removal happens after the loop using a shared static list, which is cleared for the next
		// call.
		this.queue.removeAll(wrappersToDelete);
		wrappersToDelete.clear();
	}
}
