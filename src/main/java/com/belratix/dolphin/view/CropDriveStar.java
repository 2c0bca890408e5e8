package com.belratix.dolphin.view;

import com.belratix.app.model.Cell;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.DriveModel;

/** The view of a growing item: its texture follows the cell's growth frame, withered when the item died. */
public class CropDriveStar extends FarmDriveStar {

    public CropDriveStar(DriveModel model) {
        super(model);
    }

    /** The view (offset, size) the item shows in its cell's present state. */
    protected StormHashMap stageView() {
        return itemView();
    }

    /** The texture the item shows in its cell's present state. */
    protected String stageTexture() {
        Cell cell = cell();
        StormHashMap view = itemView();
        if (cell.isDead() && view.get("witheredTexture") != null) {
            return view.getString("witheredTexture");
        }
        return frame(view.getArray("textures"), cell.frameId());
    }

    @Override
    public void refresh() {
        if (cell() == null) {
            super.refresh();
            return;
        }
        updateStatus();
        updateWaterState();
        updateColor();
        String texture = stageTexture();
        billboard().setupWithView(stageView(), false);
        billboard().setTextureFile(texture);
        super.refresh();
    }
}
