/*
 * Passes a drive model straight to the inherited confirm drive star, adding no behavior.
 */
package com.belratix.app.view;

import com.belratix.animal.view.AnimalConfirmDriveStar;
import com.belratix.dolphin.drive.DriveModel;

public class ConfirmDriveStar extends AnimalConfirmDriveStar {

  public ConfirmDriveStar(DriveModel model) {
    super(model);
  }

}
