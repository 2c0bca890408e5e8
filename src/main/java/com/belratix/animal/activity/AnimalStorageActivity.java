/*
 * Lists stored items in a row-first grid of AnimalStorageItemView cells and sends a picked item
 * back to the board. A constructable part only shows an explanatory message. Any other item goes
 * to the game page, which enters placement mode 9 for that item's id. The two unstore methods
 * differ only in their transition animations.
 */
package com.belratix.animal.activity;

import android.view.View;

import com.belratix.animal.view.AnimalStorageItemView;
import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ScrollView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.StorageActivityBase;

public class AnimalStorageActivity extends StorageActivityBase {

	@Override
	public float getItemWidth()
	{
		return AnimalStorageItemView.ITEM_WIDTH;
	}
	
	@Override
	public float getItemHeight()
	{
		return AnimalStorageItemView.ITEM_HEIGHT;
	}
	
	@Override
	public S8ScrollView.FillingOrder getScrollViewFillingOrder()
	{
		return S8ScrollView.FillingOrder.RowFirst;
	}
	
	@Override
	protected Class<? extends View> getDefaultItemViewClass() {
		return AnimalStorageItemView.class;
	}
	
	@Override
	public void itemSelected(int itemId, boolean firstPage){
		Item item = Item.loadById(itemId);
		
		if(item.isConstructablePart()){
			MessageDialogView.getViewWithSuccessMessage(this.getContext(), "This material is used to complete constructible items.").show();
		}else{
			// When the current board is foreign, gotoMyFarm is called before unstoreItem switches
			// pages and starts placement.
			if(GameContext.instance().isCurrentBoardForeign())
			{
				CallCenter.getGameActivity().gotoMyFarm(null);
			}
			
			unstoreItem(item);
		}
	}
	
	public void unstoreItem(Item item){
		// remove from storage view
		AppBase.jumpToPage("GameActivity", 0, R.anim.slide_in_to_right,AppBase.menuSlideInSound);
		// The item id is set before placement mode 9 starts, the same order the market uses for
		// mode 6.
		CallCenter.getGameActivity().setCurrentItemId(item.id);
		CallCenter.getGameActivity().placeItemInWorldWithGameMode(9);
	}
	
	public void unstoreItemFromMarket(Item item){
		// This repeats unstoreItem but uses the slide-down and slide-up animations.
		AppBase.jumpToPage("GameActivity", R.anim.slide_down, R.anim.slide_up,AppBase.menuSlideInSound);
		CallCenter.getGameActivity().setCurrentItemId(item.id);
		CallCenter.getGameActivity().placeItemInWorldWithGameMode(9);
	}
	
	@Override
	public void refresh(){
		super.refresh();
		
		// The back button is hidden when the back target is the game page and shown for any other
		// page.
		if(this.onBackPageName.equals("GameActivity"))
			this.hideBackButton();
		else
			this.showBackButton();
	}

}
