/*
 * Keeps one progress-bar billboard in step with the model, which refresh casts to ActionQueueBase:
 * the queue's current progress and current wrapper decide whether the bar shows, where it sits and
 * how full it is. The bar is made once, by init from the constructor, before any refresh.
 */
package com.belratix.dolphin.view;

import com.belratix.dolphin.controllers.helpers.ActionQueueBase;
import com.belratix.dolphin.controllers.helpers.ActionWrapper;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Vertex;

/** The view of the action queue: a progress bar over the cell of the action being done, hidden when none is. */
public class ProgressDriveStarBase extends DriveStar {
    protected BillboardPrimitive billboard;

    public ProgressDriveStarBase(DriveModel model) {
        super(model);
        init();
    }

    /** Makes the bar. */
    public void init() {
        billboard = new ProgressBarBillboardPrimitive(this, 1, 0.25f);
        billboard.setLayer(1000);
    }

    @Override
    public void refresh() {
        ActionQueueBase queue = (ActionQueueBase) model;
        float progress = queue.currentProgress();
        ActionWrapper current = queue.getCurrentWrapper();
        // A negative progress or a missing wrapper or target point hides the bar, so inside the
        // block below current and its targetPoint are never null.
        billboard.setHidden(progress < 0 || current == null || current.targetPoint == null);
        if (!billboard.isHidden()) {
            setPosition(current.targetPoint);
            // The star moves to the target first, and the billboard then takes the star's updated
            // position field.
            billboard.setPosition(position);
            billboard.setOffset(Vertex.make(0.5f, 1.5f, 0.5f));
            // The field is typed BillboardPrimitive, so the fill is set only when it holds a
            // progress bar.
            if (billboard instanceof ProgressBarBillboardPrimitive) {
                ((ProgressBarBillboardPrimitive) billboard).setProgress(progress);
            }
        }
    }

    @Override
    public BillboardPrimitive[] billboardList() {
        return new BillboardPrimitive[] { billboard };
    }

    @Override
    public int billboardList(BillboardPrimitive[] out) {
        // Delegates to FarmDriveStar.addShown with the one-billboard list and start index 0,
        // returning its result.
        return FarmDriveStar.addShown(billboardList(), out, 0);
    }
}
