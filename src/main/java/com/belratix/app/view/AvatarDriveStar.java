/*
 * Binds the avatar drive star view to the app's Avatar model, adding no behavior.
 */
package com.belratix.app.view;

import com.belratix.animal.view.AnimalAvatarDriveStar;
import com.belratix.app.model.Avatar;

public class AvatarDriveStar extends AnimalAvatarDriveStar {
	
	public AvatarDriveStar(Avatar model) {
		super(model);
	}

}
