/*
 * Maps an input mode number to the file name of the texture shown when confirming an action. Modes
 * 1 and 15, and mode 7, choose their texture by whether the attached category is the crop
 * category. Modes 6 and 23 choose by whether the user holds stored copies of the item in the
 * attached cell. Mode 0 and any unlisted mode give "empty". getListOfConfirmTextures builds a
 * fixed list of names.
 */
package com.belratix.animal.view;

import com.belratix.animal.model.AnimalItem;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.view.ConfirmDriveStarBase;

public class AnimalConfirmDriveStar extends ConfirmDriveStarBase {
	public AnimalConfirmDriveStar(DriveModel model ) {
		super(model);
	}
	
	/**
	 * A new array is built on each call, so a caller may change it without affecting later calls.
	 */
	public static String[] getListOfConfirmTextures() {	
		String[] array = { "confirmActionClear.s8i",
						   "confirmModePlow.s8i",
						   "confirmModeHarvest.s8i",
						   "confirmActionMarket.s8i",
						   "confirmActionDelete.s8i",
						   "confirmModePlant.s8i",
						   "confirmActionPlaceDecoration.s8i",
						   "confirmActionBuyAnimal.s8i",
						   "confirmModeWater.s8i",
						   "confirmActionMarket.s8i",
						   "confirmActionPrepare.s8i" }; 
		return array;
	}
	
	public String textureForMode(int mode) {
		String textureName = "empty";
		switch(mode) {
			case 1:
			case 15: {
				// The crop category shows the shop texture; any other category shows the
				// buy-animal texture.
				if (this.getAttachedCategory() == AnimalItem.ITEM_CATEGORY_CROP) {
					textureName = "confirmActionshop.s8i";
				}
				else {
					textureName = "confirmActionBuyAnimal.s8i";					
				}
				break;
			}
			case 7: {
				if (this.getAttachedCategory() == AnimalItem.ITEM_CATEGORY_CROP) {
					textureName = "confirmActionClear.s8i";
				}
				else {
					textureName = "confirmModePlow.s8i";					
				}
				break;
			}
			case 2: {
				textureName = "confirmModePlant.s8i";
				break;
			}
			case 3: {
				textureName = "confirmModeHarvest.s8i";
				break;
			}
			
			case 4: {
				textureName = "confirmModePlow.s8i";					
				break;
			}
			case 8: {
				textureName = "confirmActionDelete.s8i";
				break;
			}
			case 9: {
				textureName = "confirmActionPlaceDecoration.s8i";
				break;
			}
				
			case 5: {
				textureName = "confirmActionBuyAnimal.s8i";
				break;
			}
				
			case 12: {
				textureName = "confirmModeWater.s8i";
				break;
			}
				
			case 0: {
				textureName = "empty";
				break;
			}
				
			case 6:
			case 23: {
				// Stored items are keyed by the unrotated item id as a string. A missing entry, a
				// count of 0 or less, or no attached cell gives the plant texture; for example a
				// count of 2 gives place-decoration.
				Cell cell = Cursor.instance().getAttachedCell();
				if (cell != null) {
					UserItem userItem = (UserItem) GameContext.instance().storedItems().get(String.valueOf(cell.getItem().getUnrotatedItemId()));
					if(userItem == null || userItem.count <= 0) {
						textureName = "confirmModePlant.s8i";
					} else {
						textureName = "confirmActionPlaceDecoration.s8i";
					}					
				}
				else {
					textureName = "confirmModePlant.s8i";						
				}
				break;
			}
				
			case 17: {
				textureName = "confirmModeFeed.s8i"; 
				break;
			}
			default: {
				textureName = "empty";
			}
		}
		
		return textureName;
	}

}
