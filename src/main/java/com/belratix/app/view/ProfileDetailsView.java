/*
 * Hands the context and profile id unchanged to the inherited animal profile details view.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.animal.view.AnimalProfileDetailsView;

public class ProfileDetailsView extends AnimalProfileDetailsView{
	
	public ProfileDetailsView(Context context, String profileId) {
		super(context, profileId);
	}

}
