/*
 * Message dialog describing a crate, whose main button closes it and buys that crate through
 * MarketActivity.buyCrate. init reads the crate id from the result map and puts the crate item's
 * name into the message.
 */
package com.belratix.dolphin.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.model.Item;
import com.belratix.base.StormHashMap;
import com.belratix.base.view.MessageDialogView;

import java.util.Locale;

public class CrateInfoView extends MessageDialogView {

	/**
	 * Stays 0 until init runs; getView always calls init right after construction.
	 */
	protected int crateId = 0;

	public CrateInfoView(Context context) {
		super(context);
	}

	@Override	
	protected int getLayout() {return R.layout.crate_info_view;} 
	
	@Override
	public void mainButtonClicked() {
		this.dismiss();
		MarketActivity.buyCrate(this.crateId);
	}
	
	public static CrateInfoView getView(Context context, StormHashMap dict) {
		CrateInfoView civ = new CrateInfoView(context);
		civ.init(dict);
		return civ;
	}
	
	@Override
	public void init(StormHashMap result) {
		this.crateId = result.getInt("crateId");
		
		// Used when Item.loadById finds no item for the id.
		String crateName = "Discovery Chest";
		Item item = Item.loadById(this.crateId);
		if (item != null) {
			crateName = item.name;
		}
		
		// Locale.ENGLISH keeps the formatting the same whatever the device locale.
		descriptionLabel.setText(String.format(Locale.ENGLISH, getResources().getString(R.string.crate_info_view_message), crateName));
	}	
}
