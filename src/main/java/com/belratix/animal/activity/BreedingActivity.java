/*
 * Shows the breeding slots as a paged grid of BreedingSlotView cells, two rows per page. There is
 * one more cell than the allowed slots, and cell index i is set up as slot i + 1. While the screen
 * is resumed, a game-loop timer calls refresh; pausing removes it. Choosing a slot either queues a
 * collect action on the board and closes the screen, or opens a BreedingActionsView overlay.
 * During the tutorial the close button is hidden and only the first cell is enabled.
 */
package com.belratix.animal.activity;

import android.view.View;
import android.widget.Button;

import com.belratix.animal.model.UserSlot;
import com.belratix.animal.view.BreedingActionsView;
import com.belratix.animal.view.BreedingSlotView;
import com.belratix.app.R;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.S8ScrollView;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.drive.DriveEngine;

import java.util.ArrayList;

public class BreedingActivity extends StorageActivity {
	protected Button closeButton;
	
	public int animalToBreed;
	    
	@Override
	public void onCreate(){
		super.onCreate();
		
		this.initialize();
		
		this.refresh();
	}

	@Override
	public int getNumberOfItems() {
		// The grid always has one cell more than breedingSlotsAllowed(). For example, 2 free slots
		// plus 1 purchased slot gives 4 cells.
		int numberOfSlots = 1;
		
		return numberOfSlots + breedingSlotsAllowed();
	}
	
	public void initialize(){
		this.closeButton = (Button)this.findViewById(R.id.close_button);
		this.closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismissed(v);
			}
		});
		
		// The page count is the item count divided by items per page, rounded up. For example, 5
		// items at 4 per page give 2 pages. A saved page past the last page falls back to 0.
		this.currentPage = this.pageControl.getCurrentPage();
		
		int numberOfItems = this.getNumberOfItems();		
		// One null placeholder per item makes the list's size match the item count.
		this.currentItemViewList = new ArrayList<View>();
		for(int i = 0; i < numberOfItems; i++){
			this.currentItemViewList.add(null);
		}
		
		this.pageControl.setNumberOfPages((int)Math.ceil((double)numberOfItems / (double)this.itemsPerPage()));
		if(this.currentPage >= this.pageControl.getNumberOfPages())
		{
			this.currentPage = 0;
		}
		this.pageControl.setCurrentPage(this.currentPage);
		this.scrollView.setAdapter(this, this.pageControl.getCurrentPage(), 0);
		this.scrollView.scrollToPage(this.currentPage, false);	
	}

	public static int breedingSlotsAllowed()
	{
		return GameContext.instance().userInfo.slotsUnlocked + // purchased slots
				GameContext.instance().appConstants.numberOfFreeBreedingSlots;
	}
	
	@Override
	public void refresh(){
		
		// Manage views that have already been created.
		int numberOfItems = this.getNumberOfItems();	
		// refresh recomputes the page count each time it is called, including from the timer, but
		// unlike initialize it does not reset an out-of-range page.
		this.pageControl.setNumberOfPages((int)Math.ceil((float)numberOfItems / (float)this.itemsPerPage()));
		this.currentPage = this.pageControl.getCurrentPage();
		
		this.scrollView.updateViews(true);
		this.scrollView.scrollToPage(this.currentPage, false);
		
		if(TutorialParser.instance().isMarketInSingleItemMode() && !TutorialParser.instance().onlyCategory()){
			this.tutorialArrow.setVisibility(View.VISIBLE);
			TutorialParser.flashArrow(this.tutorialArrow, 11.0f);
		}else{
			this.tutorialArrow.setVisibility(View.INVISIBLE);
		}
		
		// The close button is disabled and hidden during the tutorial, and restored once the
		// tutorial ends.
		if (TutorialParser.instance().isUserInTutorial())
		{
			this.closeButton.setEnabled(false);
			this.closeButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			this.closeButton.setEnabled(true);
			this.closeButton.setVisibility(View.VISIBLE);
		}
	}	

	@Override
	public void setupCategories(int categoryId)
	{
	}
	
	@Override
	public void populateCurrentItemList(int category, int subcategory) { }
	
	@Override
	public float getContentPaddingLeft()
	{
		return 32;
	}
	
	@Override
	public int getLayout()
	{
		return R.layout.breeding_activity;
	}
	
	@Override
	public float getHorizontalSpacing(){
		return 2;
	}
	
	@Override
	public float getItemWidth()
	{
		return BreedingSlotView.VIEW_WIDTH;
	}
	
	@Override
	public float getItemHeight()
	{
		return BreedingSlotView.VIEW_HEIGHT;
	}
	
	@Override
	public S8ScrollView.FillingOrder getScrollViewFillingOrder(){
		return S8ScrollView.FillingOrder.RowFirst;
	}	
	
	@Override
	public int rowsPerPage()
	{
		return 2;
	}
	
	@Override
	public Class<? extends View> getItemViewClass(int position)
	{
		return BreedingSlotView.class;
	}
	
	@Override
	public void setupView(int cellIndex, View animatedView) {
		
		BreedingSlotView slotItemView;	
				
		if (animatedView instanceof BreedingSlotView)
		{
			slotItemView = (BreedingSlotView)animatedView;
			// Cell indexes start at 0 and slot numbers start at 1, so cell 0 shows slot 1.
			slotItemView.setup(cellIndex + 1);
			slotItemView.refresh();
			
			boolean userInTutorial = TutorialParser.instance().isUserInTutorial();
			
			// Every cell is enabled, except that cells after the first are disabled during the
			// tutorial.
			if (cellIndex == 0 || !userInTutorial)
			{
				slotItemView.enabled(true);
			}
			else
			{
				slotItemView.enabled(!userInTutorial);
			}
		}	
	}
	
	@Override
	public void dismissed(View sender){
		super.dismissed(sender);
		
		this.animalToBreed = 0;
	}
	
	public int firstEmptyBreedingSlot(){
		/*
		 * There are two sets of slots.
		 * There are slots that are activated (and available) for
		 * all users to use as well as purchased slots.
		 * If the slots are empty, then it is okay to 
		 * put an animal there. 
		 * 
		 * Returns -1 if there are no empty slots.
		 */
		int purchasedSlots = breedingSlotsAllowed();
		
		StormHashMap userSlots = GameContext.instance().userSlots;
		
		// Slots are numbered from 1.
		for(int counter = 1; counter <= purchasedSlots; counter++){	
			// Only slots 1 to breedingSlotsAllowed() are checked, never the grid's extra last slot
			// number. With no slot map the first slot is free, and with zero allowed slots the
			// loop is skipped and -1 is returned.
			if (userSlots == null) {
				return counter;
			}
			
			// Slot keys are decimal strings, for example "2" for slot 2.
			UserSlot userSlot = (UserSlot)userSlots.get(Integer.toString(counter));
			
			if (userSlot == null)
			{
				return counter;
			}
		}
		
		return -1;
	}

	public void collectBreedAnimalIfReady(UserSlot selectedSlot)
	{
		// For a ready slot whose animal cell is found, action 18 is queued with parameters like
		// "3,NO" for slot 3. The camera is then focused on that cell and the screen closes. If no
		// cell is found, nothing happens.
		if(selectedSlot.readyToCollect())
		{
			Cell animalCell = BoardManager.instance().canCollectAnimal(selectedSlot.slot);

			if (animalCell != null)
			{
				String params = String.valueOf(selectedSlot.slot) + ",NO";

				SelectionHelper.instance().addToQueueAction(18, animalCell.getPoint(), animalCell.itemId, params);
				
				DriveEngine.currentScene.focusCameraOnPoint(animalCell.getCenter());
				
				this.dismissed(null);
			}
		}
		else
		{
			if (TutorialParser.instance().isUserInTutorial())
			{
				TutorialParser.instance().clearMessage();
			}
			
			BreedingActionsView bav = new BreedingActionsView(this.getContext());
			bav.initWithUserSlot(selectedSlot);
			ViewUtil.showOverlay(bav);
		}
	}
	
	private GameLoopTimerSelector timerSelector;
	private String timerName()
	{
		// Adding hashCode makes the name unique to this instance, so onPause removes only this
		// screen's timer.
		return "BreedingActivity.refresh." + this.hashCode();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The null check stops a second timer being added if onResume runs again without onPause.
		if (this.timerSelector == null)
		{
			this.timerSelector = new GameLoopTimerSelector(this.timerName(), new Runnable()
			{
				public void run()
				{
					BreedingActivity.this.refresh();
				}
			}, 1.0, 1.0, true);
			GameController.instance().addGameLoopTimerSelector(this.timerSelector, true);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if (this.timerSelector != null)
		{
			// The timer is removed by name and the field cleared, so the next onResume creates a
			// new one.
			GameController.instance().removeGameLoopTimerSelector(this.timerName());
			this.timerSelector = null;
		}
	}
}
