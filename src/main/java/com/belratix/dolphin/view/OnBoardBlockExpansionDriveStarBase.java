/*
 * Adds construction-site billboards to the expansion view; they exist only while the model says
 * construction should show. On each refresh the view either calls updateConstructionBillboards or
 * frees the site. updateConstructionBillboards is empty here, and subclasses fill it through
 * addConstructionBillboard. The site's billboards join ray tests and the billboard list after the
 * base's own, and dealloc frees them before the base.
 */
package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.OnBoardExpansion;

import java.util.Vector;

/** The expansion arrows plus, while a bought block is being built, the construction site's billboards. */
public class OnBoardBlockExpansionDriveStarBase extends OnBoardExpansionDriveStar {
    /** The site's billboards; null while there is no site. */
    protected Vector<BillboardPrimitive> constructionBillboards;

    public OnBoardBlockExpansionDriveStarBase(DriveModel model) {
        super(model);
    }

    /**
     * Creates the list with the first billboard. Each billboard goes on layer 100 with the given
     * position, offset, texture and flip.
     */
    public void addConstructionBillboard(Vertex pos, Vertex offset, String texture, boolean horizontalFlip) {
        if (constructionBillboards == null) {
            constructionBillboards = new Vector<BillboardPrimitive>();
        }
        BillboardPrimitive billboard = new BillboardPrimitive(this);
        billboard.setLayer(100);
        billboard.setPosition(pos);
        billboard.setOffset(offset);
        billboard.setTextureFile(texture);
        billboard.horizontalFlip = horizontalFlip;
        constructionBillboards.add(billboard);
    }

    /** Lays out the site (subclasses place their billboards). */
    public void updateConstructionBillboards() {
    }

    public void removeConstructionBillboards() {
        if (constructionBillboards != null) {
            for (BillboardPrimitive billboard : constructionBillboards) {
                billboard.dealloc();
            }
            // Null again, which the ray test and billboard list read as no site; a second call
            // does nothing.
            constructionBillboards = null;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // The model is cast to OnBoardExpansion, so this view needs a model of that type.
        if (((OnBoardExpansion) model).shouldShowConstruction()) {
            updateConstructionBillboards();
        } else {
            removeConstructionBillboards();
        }
    }

    @Override
    public boolean intersectsWithRay(Line ray, Vertex intersection) {
        // The base is tested first. Site billboards are tried only when it misses, and the first
        // hit returns true.
        if (super.intersectsWithRay(ray, intersection)) {
            return true;
        }
        if (constructionBillboards != null) {
            for (BillboardPrimitive billboard : constructionBillboards) {
                if (billboard.intersectsWithRay(ray, intersection)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int billboardList(BillboardPrimitive[] out) {
        int count = super.billboardList(out);
        // Site billboards are added after the base's entries: addShown gets count as its start
        // position, and its result is the new total.
        return constructionBillboards == null ? count
                : FarmDriveStar.addShown(constructionBillboards.toArray(new BillboardPrimitive[0]), out, count);
    }

    @Override
    public void dealloc() {
        // Frees the site before the base deallocates.
        removeConstructionBillboards();
        super.dealloc();
    }
}
