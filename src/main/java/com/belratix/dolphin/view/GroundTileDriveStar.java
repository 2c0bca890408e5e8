package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.DriveModel;

/** The view of a floor tile on the board: the ground model with the tile's texture, wherever the tile lies. */
public class GroundTileDriveStar extends GroundAndWallDriveStar {

    public GroundTileDriveStar(DriveModel model) {
        super(model);
    }

    @Override
    public void refresh() {
        updatePosition();
        updateModelPrimitive();
        super.refresh();
    }
}
