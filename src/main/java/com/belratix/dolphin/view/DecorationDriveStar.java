package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.DriveModel;

/** The view of a road or river tile: the texture of its neighbour mask (the cell's frame), flat under the items. */
public class DecorationDriveStar extends CropDriveStar {

    public DecorationDriveStar(DriveModel model) {
        super(model);
        billboard().setLayer(2);
    }
}
