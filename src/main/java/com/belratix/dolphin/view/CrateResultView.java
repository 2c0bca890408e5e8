/*
 * Dialog showing what a crate opened into: the item's name and thumbnail, a description, and a
 * badge for the crate's rarity. The buy button closes the dialog and buys the same crate again;
 * the close button only closes it. getView builds the view and fills it from the result map
 * through init.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class CrateResultView extends DialogView {

	/**
	 * titleLabel and openedCrateImageView are not looked up in the constructor, so init fills them
	 * only if they are non-null.
	 */
	protected TextView titleLabel;
	protected S8ImageView openedCrateImageView;
	protected TextView descriptionLabel;
	protected S8ImageView itemImageView;
	protected TextView nameLabel;
	protected ImageView crateImageView;

	protected int crateId;

	public CrateResultView(Context context) {
		super(context);

		LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
		inflater.inflate(getLayout(),this,true);

		crateImageView = (ImageView)findViewById(R.id.crate_image_view);
		descriptionLabel = (TextView) findViewById(R.id.description_label);
		itemImageView = (S8ImageView) findViewById(R.id.item_image_view);
		nameLabel = (TextView) findViewById(R.id.name_label);

		findViewById(R.id.buy_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				acceptAgainPressed();
			}
		});

		((ImageView)findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	protected int getLayout() {
		return R.layout.crate_result_view;
	}

	protected void acceptAgainPressed() {
		dismiss();		
		MarketActivity.buyCrate(this.crateId);
	}

	public static CrateResultView getView(Context context, StormHashMap obj) {
		CrateResultView crv = new CrateResultView(context);
		crv.init(obj);
		return crv;
	}

	public void init(StormHashMap result) {
		if (this.openedCrateImageView != null) {
			String url = ImageUtilExtensions.itemImageUrlWithFileName(result.getString("crateImageUrl"));
			this.openedCrateImageView.setImageUrl(url);
		}

		if (this.titleLabel != null) {
			this.titleLabel.setText(result.getString("titleText"));
		}
		this.descriptionLabel.setText(result.getString("descriptionText"));

		Item item = Item.loadById(result.getInt("itemId"));

		if (item != null) {
			nameLabel.setText(item.name);
			// Picks the largest size from 14 down at which the name fits 100 dp. At density 2 the
			// limit is 200 px. A name measuring 120 at size 14 gives 240 and does not fit; at 11
			// it gives about 94 × 2 = 189 and fits. The search stops at 6 whatever the width, so 5
			// and 4 are never used.
			float scale = this.getResources().getDisplayMetrics().density;
			Paint paint = new Paint();
			float pageWidth = 100 * scale;
			for (int textSize = 14; textSize >= 4; textSize -= 1) {
				paint.setTextSize(textSize); 
				float textWidth = paint.measureText(item.name) * scale;
				if (textWidth <= pageWidth || textSize <= 6) {
					this.nameLabel.setTextSize(textSize);
					break;
				}
			}

			this.itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));
		}

		// Read here for acceptAgainPressed, which buys the same crate again.
		this.crateId = result.getInt("crateId");

		int rarity = result.getInt("rarity");
		
		// Rarities 2 to 4 have their own badge; any other value uses badge 1.
		switch(rarity) {
		case 2:
			this.crateImageView.setImageResource(R.drawable.crate_rarity_badge_2);
			break;
		case 3:
			this.crateImageView.setImageResource(R.drawable.crate_rarity_badge_3);
			break;
		case 4:
			this.crateImageView.setImageResource(R.drawable.crate_rarity_badge_4);
			break;
		default:
			this.crateImageView.setImageResource(R.drawable.crate_rarity_badge_1);
			break;		
		}
	}
}
