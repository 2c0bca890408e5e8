/*
 * Draws a footprint billboard under the item the cursor carries. Each refresh creates the
 * footprint on first use, hides it when no cell is attached, and otherwise moves the star to that
 * cell. It then sizes the footprint to the item and picks its texture from the cursor's validity
 * and warning checks.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.Cell;
import com.belratix.app.model.Item;
import com.belratix.dolphin.controllers.InputHandling.CursorBase;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

/** The view of the cursor: a footprint under the item being placed, green where it fits, red where not, amber on a warning. */
public class CursorDriveStar extends DriveStar {
    private BillboardPrimitive footprint;

    public CursorDriveStar(DriveModel model) {
        super(model);
    }

    @Override
    public void refresh() {
        CursorBase cursor = (CursorBase) model;
        Cell cell = cursor.getAttachedCell();
        if (footprint == null) {
            footprint = new BillboardPrimitive(this);
            footprint.setLayer(1);
        }
        footprint.setHidden(cell == null);
        if (cell == null) {
            return;
        }
        Item item = cell.getItem();
        setPosition(cell.getPoint());
        footprint.setPosition(position);
        // Item sizes are in server points, so dividing by SERVER_POINTS_PER_CELL gives the size in
        // cells.
        footprint.width = item.width / Vertex.SERVER_POINTS_PER_CELL;
        footprint.height = item.height / Vertex.SERVER_POINTS_PER_CELL;
        // The offset is half the width and half the height, which puts the footprint's centre over
        // the item's area measured from the cell point.
        footprint.setOffset(Vertex.make(footprint.width / 2, 0, footprint.height / 2));
        // An invalid spot takes precedence over a warning, so a spot that is both shows the
        // invalid texture.
        footprint.setTextureFile(!cursor.cursorValidAtCurrentPoint() ? "cursor_invalid.s8i" : cursor.cursorWarningAtCurrentPoint() ? "cursor_warning.s8i" : "cursor_valid.s8i");
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        return new BillboardPrimitive[] { footprint };
    }

    @Override
    public int billboardList(BillboardPrimitive[] out) {
        // Returns one billboard when the footprint exists and is shown, and none otherwise.
        return FarmDriveStar.addShown(billboardList(), out, 0);
    }
}
