/*
 * Runs the animal game's market screen. It decides which items are listed, which view class draws
 * each item, the size of the grid, and what picking an item does. Picking an item hands its id to
 * the game activity, which then enters placement mode 6. Placement starts at the cell cached by
 * the selection helper when there is one. Tutorial state controls which overlays appear on refresh
 * and whether the cash store can open.
 */
package com.belratix.animal.activity;

import android.view.View;
import android.widget.ImageView;

import com.belratix.animal.model.AnimalItem;
import com.belratix.animal.view.AnimalItemView;
import com.belratix.animal.view.AnimalLockedItemView;
import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.controllers.InputHandling.SelectionHelper;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.CashStoreView;
import com.belratix.dolphin.view.CrateItemView;
import com.belratix.dolphin.view.MarketMasteryItemView;
import com.belratix.dolphin.view.MarketOfferItemView;

public class AnimalMarketActivity extends MarketActivityBase {
	
	@Override
	public void refreshForCategoryHelper(int category, int subcategory)
	{
		super.refreshForCategoryHelper(category, subcategory);
		
		// The base refresh runs first, then the limit-exceeded overlay is hidden whenever it
		// exists, so it is never left showing after a category change.
		if (limitExceededOverlay != null)
		{
			limitExceededOverlay.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void setToCropCategory()
	{
		// The subcategory is reset to 0, so the crop category always opens at its first
		// subcategory.
		currentCategory = AnimalItem.ITEM_CATEGORY_CROP;
		currentSubcategory = 0;
	}
		
	@Override
	public void refresh(){
		
		// Nothing refreshes until viewIsReady is set. The tutorial views are shown only when the
		// user is in the tutorial and category 3 is allowed.
		if(viewIsReady) {
			super.refresh();
			
			if (TutorialParser.instance().isUserInTutorial() && TutorialParser.instance().categoryAllowed(3))
			{
				if (tutorialSlotContractUnlocked != null) { tutorialSlotContractUnlocked.setVisibility(View.VISIBLE); }
				if (tutorialOverlay != null) { tutorialOverlay.setVisibility(View.VISIBLE); }
				if (tutorialTopLevelView != null) { tutorialTopLevelView.setVisibility(View.VISIBLE); }
			}
		}
	}
	
	@Override
	public void refreshItemView(View castedView) {
		// Views that are not AnimalItemView throw ClassCastException, which is swallowed, so only
		// animal views get their button state re-evaluated.
		try{
			AnimalItemView.class.cast(castedView).adaptButtonEnabledState();
		}catch(ClassCastException e){
		}
	}	
	
	@Override
	public void updateViewsForSelectedItemId(int id) {
		
		GameActivity gvc = CallCenter.getGameActivity();
		SelectionHelper actionHelper = SelectionHelper.instance();
		Cell cell = actionHelper.cachedCellForMarket;
		gvc.setCurrentItemId(id);
		
		// With no cached cell, placement starts without a target point. Otherwise it starts at the
		// cell's point, with an empty string as the third argument.
		if(cell == null){
			gvc.placeItemInWorldWithGameMode(6);
		}else{			
			gvc.placeItemInWorldWithGameMode(6, cell.getPoint(), "");
		}
	}
	
	@Override
	public boolean isItemVisible(Item item) {
		boolean result = super.isItemVisible(item);
		
		// An animal is hidden once the first board cell holding its id has reached the breeding
		// threshold. For example, with a threshold of 2, a cell holding 2 animals hides the item.
		// Cross-breed animals below that count are hidden too.
		if(item.isAnimal() && result)
		{
			Cell animalCell = GameContext.instance().board.firstCellWithItemId(item.id);

			if (animalCell != null && animalCell.numberOfAnimals() >= GameContext.instance().appConstants.breedingThreshold)
			{
				result = false;
			}else if (item.isCrossBreedAnimal())
			{
				result = false;
			}
		}
		
		// Items with rewardType 2 are hidden even when the base class and the animal checks would
		// show them.
		if (item.rewardType == 2)
		{
			result = false;
		}
		
		return result;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		tutorialSlot1Unlocked = (ImageView)findViewById(R.id.tutorial_slot1_unlocked);
	}
	
	@Override
	public Class<? extends View> getItemViewClass(Object object) {
		// The checks run top to bottom and the first match wins. An offer item (category 98) is
		// never shown as locked, and a level-locked animal gets the locked view instead of
		// AnimalItemView.
		Item item = (Item)object;
		UserInfo userInfo = GameContext.instance().userInfo;
		
		if (item.category == 98)
		{
			return MarketOfferItemView.class;
		}
		
		if (item.minLevel > userInfo.getLevel() && !item.isUnlocked())
		{
			return AnimalLockedItemView.class;
		}

		// A reward animal stays locked until one is on the board or in storage.
		if(item.isRewardAnimal() && 
				!BoardManager.instance().isItemOnBoard(item.id) && 
				!BoardManager.instance().hasStoredItemId(item.id))
		{
			return AnimalLockedItemView.class;
		}
		
		if (item.category == AnimalItem.ITEM_CATEGORY_ANIMAL)
		{
			return AnimalItemView.class;
		}
		
		if(item.rewardType == 5) {
			return CrateItemView.class;
		}
		
		// The mastery view needs both the minimum level and mastery on the item. Anything that
		// reaches past this check gets the default view.
		if (userInfo.getLevel() >= GameContext.instance().appConstants.minimumLevelForItemMastery &&
				item.hasItemMastery()) {
			
			return MarketMasteryItemView.class;
		}
		
		return getDefaultItemViewClass();
	}
	
	@Override
	public float getItemWidth()
	{
		// This evaluates to 126, which together with the spacing of 10 below adds up to 136.
		return 136-10;
	}
	
	@Override
	public float getItemHeight()
	{
		return 170;
	}
	
	@Override
	public float getHorizontalSpacing()
	{
		return 10;
	}
	
	@Override
	public float getContentPaddingLeft()
	{
		return 29;
	}
	
	@Override
	public float getContentPaddingTop()
	{
		return 4;
	}
	
	@Override
	public void goToCashStore(View sender)
	{
		// Unless unlocked mode is on, the store stays closed below level 3 and during the
		// tutorial. A cashStoreCategory of 0 blocks it in every mode. A new CashStoreView is built
		// each time it opens.
		if (!GameContext.instance().appConstants.unlockedMode && 
				(GameContext.instance().userInfo.getLevel() < 3 || TutorialParser.instance().isUserInTutorial()))
		{
			return;
		}

		if (GameContext.instance().appConstants.cashStoreCategory == 0)
		{
			return;
		}
		
		CashStoreView cashStoreView = new CashStoreView(getContext());
		cashStoreView.show();
	}
}
