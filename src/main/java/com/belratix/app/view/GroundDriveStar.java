/*
 * Wraps the generic drive star for a drive model, passing it unchanged to the parent.
 */
package com.belratix.app.view;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

public class GroundDriveStar extends DriveStar {

  public GroundDriveStar(DriveModel model) {
    super(model);
  }
}
