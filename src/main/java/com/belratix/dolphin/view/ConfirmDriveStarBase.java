package com.belratix.dolphin.view;

import com.belratix.app.model.Cell;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

/** The view of the confirm model: a button over the cell an action is suggested for, showing that action. */
public class ConfirmDriveStarBase extends DriveStar {
    private BillboardPrimitive button;

    public ConfirmDriveStarBase(DriveModel model) {
        super(model);
    }

    /** The category of the item on the suggested cell; 0 when there is none. */
    public int getAttachedCategory() {
        Cell cell = ConfirmModel.instance().getAttachedCell();
        return cell == null || cell.getItem() == null ? 0 : cell.getItem().category;
    }

    /** The button's texture for a game mode; "empty" shows none. */
    public String textureForMode(int mode) {
        // Returns "empty" for every mode here. Override this to give each suggested mode its own
        // texture.
        return "empty";
    }

    @Override
    public void refresh() {
        ConfirmModel confirm = ConfirmModel.instance();
        Cell cell = confirm.getAttachedCell();
        // The button is created on the first refresh and then kept. With no suggested cell it is
        // hidden, not dropped.
        if (button == null) {
            button = new BillboardPrimitive(this);
            button.setLayer(1000);
        }
        button.setHidden(cell == null);
        if (cell != null) {
            setPosition(cell.getPoint());
            button.setPosition(position);
            // Lifts the button one unit in y above the item's offset, or above the cell itself
            // when the cell has no item.
            button.setOffset(cell.getItem() == null ? Vertex.make(0, 1, 0) : cell.getItem().getOffset().add(Vertex.make(0, 1, 0)));
            button.setTextureFile(textureForMode(confirm.suggestedMode));
        }
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        // Holds null before the first refresh. addShown() skips nulls.
        return new BillboardPrimitive[] { button };
    }

    @Override
    public int billboardList(BillboardPrimitive[] out) {
        return FarmDriveStar.addShown(billboardList(), out, 0);
    }
}
