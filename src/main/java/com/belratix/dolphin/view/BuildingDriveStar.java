package com.belratix.dolphin.view;

import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveModel;

/**
 * The view of an item that is built: a constructable waiting for its parts shows its item view's "constructableStage",
 * an item being built (or just added) the "buildStage" site (the item's own, else driveStarData's), then the item.
 */
public class BuildingDriveStar extends CropDriveStar {

    public BuildingDriveStar(DriveModel model) {
        super(model);
    }

    /** The look while under construction; EMPTY_MAP when the item has none. */
    public StormHashMap constructableStageView() {
        StormHashMap view = itemView().getDictionary("constructableStage");
        return view == null ? StormHashMap.EMPTY_MAP : view;
    }

    /** The look while being built (never null). */
    public StormHashMap buildStageView() {
        StormHashMap view = itemView().getDictionary("buildStage");
        if (view == null && GameContext.instance().driveStarData != null) {
            view = GameContext.instance().driveStarData.getDictionary("buildStage");
        }
        // Falls back to itemView() itself. stageTexture() detects that fallback by identity and
        // then lets the parent choose.
        return view == null ? itemView() : view;
    }

    @Override
    protected StormHashMap stageView() {
        Cell cell = cell();
        // The constructable stage is used only when the item defines one. Otherwise a cell under
        // construction falls through to the build stage or the normal stage.
        if (cell.isUnderConstruction() && !constructableStageView().isEmpty()) {
            return constructableStageView();
        }
        if (cell.isBeingBuilt() || cell.isBeingAdded()) {
            return buildStageView();
        }
        return super.stageView();
    }

    @Override
    protected String stageTexture() {
        StormHashMap view = stageView();
        // Identity comparison: a separate stage dictionary supplies its own "texture", or else the
        // first entry of "textures".
        if (view != itemView()) {
            return view.get("texture") != null ? view.getString("texture") : frame(view.getArray("textures"), 0);
        }
        return super.stageTexture();
    }
}
