/*
 * Fills a storage grid cell for an animal item with its name, gift tag, the count of that animal
 * on the user's board, thumbnail, build marker and energy bonus. Only UserItem inputs are handled;
 * unknown or non-animal items fall back to the base storage cell setup.
 */
package com.belratix.animal.view;

import android.content.Context;
import android.view.View;

import com.belratix.animal.model.UserAnimal;
import com.belratix.app.R;
import com.belratix.app.model.Item;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.StorageItemView;

public class AnimalStorageItemView extends StorageItemView {

	static public final float ITEM_WIDTH = 125f;
	static public final float ITEM_HEIGHT = 115f;
	
	public AnimalStorageItemView(Context context) {
		super(context);
	}
	
	@Override
	public int getLayout() {
		return R.layout.animal_storage_item_view;
	}
	
	@Override
	public void setup(Object instance) {
		
		// Any other kind of instance leaves the cell untouched.
		if(instance instanceof UserItem){
			UserItem userItem = (UserItem)instance;
			item = Item.loadById(userItem.itemId);
			
			if(item != null && item.isAnimal()){
				// Setup Item Name
				itemNameLabel.setText(item.name);

				// Setup the gift name if applicable
				if (giftTagLabel != null) {
					giftTagLabel.setText(userItem.giftName);
				}
				
				// The count comes from the user's board animals under the item's unrotated id, not
				// from the storage entry; three animals show as x3.
				int numAnimals = UserAnimal.loadByIdUserBoard(item.getUnrotatedItemId()).count;
				quantityLabel.setText("x" + numAnimals);
				
				// A null or empty gift name hides the tag but keeps its space, since INVISIBLE
				// rather than GONE is used.
				if(userItem.giftName == null || userItem.giftName.length() == 0){
					giftTagView.setVisibility(View.INVISIBLE);
				} else{
					giftTagView.setVisibility(View.VISIBLE);					
				}
				
				// Set the image
				itemButton.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
				if (itemImageView != null) {
					itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
				}
				
				if (buildImageView != null) {
					buildImageView.setVisibility(View.INVISIBLE);
					if (item.isConstructablePart()) {
						buildImageView.setVisibility(View.VISIBLE);
					}
				}
				
				// Shown only for refill items with nonzero energy, so energy 5 reads +5 Energy; it
				// is hidden first so a cell set up earlier does not keep an old value.
				if (energyLabel != null) {
					energyLabel.setVisibility(View.INVISIBLE);
					if (item.isEnergyRefill()) {
						if (item.energy != 0) {
							int energyValue = item.energy;
							energyLabel.setVisibility(View.VISIBLE);
							energyLabel.setText("+" + energyValue + " Energy");
						}
					}
				}
				
				
			}else{
				super.setup(instance);
			}
		}
	}
}
