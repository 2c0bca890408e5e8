package com.belratix.dolphin.view;

import com.belratix.app.model.GameContext;
import com.belratix.dolphin.drive.DriveModel;

/** The view of an item that is prepared in stages: while in preparation it shows its stage's preparation texture. */
public class MultiPhaseItemDriveStar extends BuildingDriveStar {

    public MultiPhaseItemDriveStar(DriveModel model) {
        super(model);
    }

    /** Shows the "preparing" icon (driveStarData "statusPrepare") while the cell is in preparation. */
    public boolean checkIsInPreparation() {
        // Shows no icon when the cell is not in preparation.
        if (!cell().isInPreparation()) {
            return false;
        }
        showStatusIcon(GameContext.instance().driveStarData.getDictionary("statusPrepare"));
        return true;
    }

    @Override
    protected String stageTexture() {
        // Only the item's own stage swaps to the preparation textures, picked by the cell's frame
        // id; other stage views, or a cell not in preparation, keep the parent's texture.
        if (cell().isInPreparation() && stageView() == itemView()) {
            return frame(itemView().getArray("preparationTextures"), cell().frameId());
        }
        return super.stageTexture();
    }
}
