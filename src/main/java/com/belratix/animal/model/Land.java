/*
 * Land model that supplies a background-scene star and flags its associated view dirty before
 * every refresh.
 */
package com.belratix.animal.model;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.view.BackgroundSceneDriveStar;

public class Land extends DriveModel {

	public DriveStar driveStarInstanceForThisModel() {
		// Each call builds a new star bound to this model.
		return new BackgroundSceneDriveStar(this);
	}

	public void refreshView() {
		associatedViewDirty = true;
		super.refreshView();
	}
}
