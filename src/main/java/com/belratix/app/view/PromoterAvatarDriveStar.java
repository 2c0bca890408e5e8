/*
 * Gives the status offset for a promoter avatar: fixed x and z of -0.5, with height 2.3 by
 * default.
 */
package com.belratix.app.view;

import com.belratix.app.model.Avatar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.PromoterAvatarDriveStarBase;

public class PromoterAvatarDriveStar extends PromoterAvatarDriveStarBase
{	
	public PromoterAvatarDriveStar(Avatar model_) {
		super(model_);
	}
	
	@Override
	public Vertex statusOffset()
	{
		Avatar av = (Avatar)this.avatar;
		float y = 2.3f;
		
		
		// A null type keeps 2.3; a type such as "girl2" gives 1.5.
		if(av.avatarType != null && (av.avatarType.startsWith("boy") || av.avatarType.startsWith("girl")))
			y = 1.5f;
			
	
		return Vertex.make(-0.5f, y, -0.5f);
	}
}
