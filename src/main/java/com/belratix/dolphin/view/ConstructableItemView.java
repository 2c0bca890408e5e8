/*
 * Builds a compound LinearLayout that inflates its own children and exposes the part image,
 * labels, buttons and completion image as public fields for callers to fill. Both constructors
 * share init.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;

public class ConstructableItemView extends LinearLayout {
	
	/**
	 * Each view field is set once in init and stays null in edit mode.
	 */
	public S8ImageView partImageView; 
	public TextView partLabel;
	public TextView quantityLabel;
	public Button askFriendsButton;
	public Button buyOneButton;
	public ImageView completedImageView;
	
	public ConstructableItemView(Context context) {
		super(context);
		init();
	}
	
	public ConstructableItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		// The layout editor gets only a placeholder background image.
		if(isInEditMode()) {
			ImageView fakeView = new ImageView(getContext());
			fakeView.setImageResource(R.drawable.constructable_backgr);
			addView(fakeView);
		}
		else {
			// Attaching to this view lets the lookups below find the children; each cast fails if
			// an id maps to another type.
			S8LayoutInflater.getInflater(getContext()).inflate(R.layout.constructable_item_view, this, true);
			
			partImageView = (S8ImageView) findViewById(R.id.part_image_view);
			partLabel = (TextView) findViewById(R.id.part_label);
			quantityLabel = (TextView) findViewById(R.id.quantity_label);
			askFriendsButton = (Button) findViewById(R.id.ask_friends_button);
			buyOneButton = (Button) findViewById(R.id.buy_one_button);
			completedImageView = (ImageView) findViewById(R.id.completed_image_view);
		}
	}
}
