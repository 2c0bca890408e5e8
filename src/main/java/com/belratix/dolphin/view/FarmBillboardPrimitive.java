package com.belratix.dolphin.view;

import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

/** A billboard of a board cell or avatar, laid out from an item view (offsetX/offsetZ/width/height). */
public class FarmBillboardPrimitive extends BillboardPrimitive {
    /** Avatars are depth-sorted by their feet rather than by the cell they stand on. */
    protected boolean modelIsAvatar;
    private Vertex originalOffset;

    public FarmBillboardPrimitive(DriveStar owner) {
        super(owner);
    }

    public void setModelIsAvatar() {
        modelIsAvatar = true;
    }

    /** The offset as first configured (animations move the billboard around it). */
    public Vertex originalOffset() {
        return Vertex.make(originalOffset != null ? originalOffset : offset);
    }

    @Override
    public void setOffset(Vertex v) {
        if (originalOffset == null) {
            originalOffset = Vertex.make(v);
        }
        super.setOffset(v);
    }

    /** Takes offset and size from the view; a halo sits just behind the item it outlines. */
    public void setupWithView(StormHashMap view, boolean isHalo) {
        if (view == null) {
            return;
        }
        originalOffset = Vertex.make(view.getFloat("offsetX"), 0, view.getFloat("offsetZ"));
        super.setOffset(originalOffset);
        width = view.getFloat("width");
        height = view.getFloat("height");
        if (isHalo) {
            priority = -1;
        }
    }
}
