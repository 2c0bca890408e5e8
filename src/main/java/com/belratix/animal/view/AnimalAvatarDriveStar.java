/*
 * Supplies animal-avatar drawing rules to the base drive star: how often state refreshes, which
 * states freeze on their final frame, and a cached billboard sized by story mode and by whether
 * the avatar type starts with "boy" or "girl".
 */
package com.belratix.animal.view;

import com.belratix.animal.model.AnimalAvatar;
import com.belratix.app.model.Avatar;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.AvatarDriveStarBase;
import com.belratix.dolphin.view.FarmBillboardPrimitive;

public class AnimalAvatarDriveStar extends AvatarDriveStarBase {

	public AnimalAvatarDriveStar(AnimalAvatar avatar) {
		super(avatar);
	}
	
	public int stateRefreshModulo() {
		return ((Avatar)this.avatar).state == AnimalAvatar.AvatarState.TakingPicture ? 30 : 4;
	}
	
	@Override
	public boolean holdLastFrame() {
		// TakingPicture, Kneel and Ponder hold their last frame; every other state returns false.
		if (((Avatar)this.avatar).state == AnimalAvatar.AvatarState.TakingPicture || ((Avatar)this.avatar).state == AnimalAvatar.AvatarState.Kneel || ((Avatar)this.avatar).state == AnimalAvatar.AvatarState.Ponder) {
			return true;
		}
		else {
			return false;			
		}
	}
	
	@Override 
	public FarmBillboardPrimitive avatarBillboard() {
		// Built once on first call and cached, so later avatar type changes don't resize it.
		if (this.avatarBillboard == null) {
			this.avatarBillboard = new FarmBillboardPrimitive(this);
			this.avatarBillboard.setModelIsAvatar();
			if (AppBase.ZOO2_STORY()) {
				this.avatarBillboard.width = 0.66f;

				// Boy or girl types get a square billboard; other types are twice as tall and
				// shifted by a negative diagonal offset.
				if (((AnimalAvatar)this.avatar).avatarType.startsWith("boy") || ((AnimalAvatar)this.avatar).avatarType.startsWith("girl")) {
					this.avatarBillboard.height = 0.66f;									
				}
				else {
					this.avatarBillboard.height = 1.33f;
					this.avatarBillboard.setOffset(Vertex.make(-0.5f, 0, -0.5f));
				}
			}
			else {
				if (((AnimalAvatar)this.avatar).avatarType.startsWith("boy") || ((AnimalAvatar)this.avatar).avatarType.startsWith("girl")) {
					this.avatarBillboard.width = 1.0f;				
					this.avatarBillboard.height = 1.0f;									
				}
				else {
					this.avatarBillboard.width = 1.0f;				
					this.avatarBillboard.height = 2.0f;				
					this.avatarBillboard.setOffset(Vertex.make(-1.1f, 0, -1.1f));
				}
			}
			// Priority and layer are set the same in every branch.
			this.avatarBillboard.priority = 20;
			this.avatarBillboard.layer = 100;
		}
		return this.avatarBillboard;
	}
	
}
