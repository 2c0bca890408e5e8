/*
 * Renders one stored item as a fixed-size cell. The constructor inflates the layout and looks up
 * the child views, several of which may be missing and stay null. setup takes a UserItem, loads
 * its Item, and fills the name, quantity, gift tag, thumbnail, build marker and energy label, then
 * shrinks the name font to fit. A tap passes the item id to StorageActivity when that activity is
 * current.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.StorageActivity;
import com.belratix.app.model.Item;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class StorageItemView extends RelativeLayout implements Setupable {
	
	/**
	 * Sizes are in density-independent units and are multiplied by display density: at density 2
	 * the cell is 280 by 240 pixels.
	 */
	public static final float ITEM_WIDTH = 140.0f;
	public static final float ITEM_HEIGHT = 120.0f;

	protected S8ImageButton itemButton;
	protected S8ImageView itemImageView;
	protected S8AutoResizeTextView itemNameLabel;
	protected View giftTagView;
	protected TextView giftTagLabel;
	protected TextView quantityLabel;
	protected ImageView buildImageView;
	protected TextView energyLabel;
	
	protected Item item;
	
	/**
	 * The constructor calls this, so a subclass can override it to inflate a different layout.
	 */
	public int getLayout() {
		return ResourceHelper.getLayout("storage_item_view");
	}
	
	public StorageItemView(Context context) {
		super(context);
		
		LayoutInflater layoutInflater = S8LayoutInflater.getInflater(getContext());        
		
		layoutInflater.inflate(getLayout(), this, true);
		
        float density = getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(ITEM_WIDTH*density), (int)(ITEM_HEIGHT*density));
        setLayoutParams(layoutParams);
        
     
		itemButton = (S8ImageButton)this.findViewById(R.id.item_button);
		itemButton.setOnClickListener(new OnClickListener() { public void onClick(View sender) { itemButtonClicked(sender); } } );

		itemImageView = (S8ImageView)this.findViewById(ResourceHelper.getId("item_image_view"));
		
		itemNameLabel = (S8AutoResizeTextView)this.findViewById(ResourceHelper.getId("item_name_label"));
		
		giftTagView = this.findViewById(ResourceHelper.getId("gift_tag_view"));
		
		giftTagLabel = (TextView)this.findViewById(ResourceHelper.getId("gift_tag_label"));
		
		quantityLabel = (TextView)this.findViewById(ResourceHelper.getId("quantity_label"));

		buildImageView = (ImageView)this.findViewById(ResourceHelper.getId("build_image_view"));
		
		energyLabel = null;
		
		// The energy_label id is read from R.id by reflection. If the field does not exist, the
		// exception is caught and energyLabel stays null, and setup then skips it.
		try {
			int id = R.id.class.getField("energy_label").getInt(null);
			energyLabel = (TextView)this.findViewById(id);
		}
		catch (Exception e) {
			// the energy label id is not defined in every build; leave it null
		}
	}
	
	public void setup(Object value) {
		
		// Anything other than a UserItem is ignored, and the cell keeps its previous content.
		if (!(value instanceof UserItem)) return;
		
		UserItem userItem = (UserItem)value;
		
		// If the item id is not found, nothing is updated and item becomes null, so a later tap
		// does nothing.
		item = Item.loadById(userItem.itemId);
		
		if (item != null) {
	        itemNameLabel.setText(item.name);
	        
	        if (giftTagLabel != null) {
	        	giftTagLabel.setText(userItem.giftName);
	        }
	        
	        quantityLabel.setText("x" + userItem.count);
	        
	        // The gift tag shows only for a non-empty gift name. INVISIBLE keeps its space in the
	        // layout.
	        giftTagView.setVisibility(userItem.giftName != null && userItem.giftName.length() != 0 ? View.VISIBLE : View.INVISIBLE);
	        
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
	        
			if (energyLabel != null) {
	        	// The label shows only for energy refills with non-zero energy; an energy of 25
	        	// displays "+25 Energy".
	        	if (item.isEnergyRefill() && item.energy != 0) {
					int energy = item.energy;
					energyLabel.setVisibility(View.VISIBLE);
					energyLabel.setText("+" + energy + " Energy");
				}
				else {
					energyLabel.setVisibility(View.INVISIBLE);
				}				
			}
			
        	float density = getResources().getDisplayMetrics().density;
        	float maxWidth = 120.0f;
            int minFontSize = 4;
            int maxFontSize = 14;
        	Paint paint = new Paint();
        	int fontSize;
        	// Tries sizes from 14 down to 5, measuring the name and scaling the width by density,
        	// and stops at the first width of 120 or less. At density 2, a name measuring 70 at
        	// size 14 gives 140 and fails, while 60 at size 12 gives 120 and fits. If no size
        	// fits, the loop ends at 4.
        	for (fontSize = maxFontSize; fontSize > minFontSize; fontSize--) {
        		paint.setTextSize(fontSize);
        		float width = paint.measureText(item.name);
        		width *= density;
        		if (width <= maxWidth) {
        			break;
        		}
        	}
        	// The single-argument setTextSize treats the number as scaled pixels.
        	itemNameLabel.setTextSize(fontSize);
		}
	}
	
	protected void itemButtonClicked(View sender) {
		
		// Does nothing unless the current activity is a StorageActivity and an item was loaded.
		if (item != null && AppBase.instance().currentActivity() instanceof StorageActivity)
			((StorageActivity)AppBase.instance().currentActivity()).itemSelected(item.id);
		
	}
	
}
