/*
 * Builds the progress bar display for a drive model: init creates a 1.0 by 0.25 billboard on layer
 * 1000, then the static setup stacks four textured layers over it.
 */
package com.belratix.app.view;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.view.ProgressBarBillboardPrimitive;
import com.belratix.dolphin.view.ProgressDriveStarBase;

public class ProgressDriveStar extends ProgressDriveStarBase {
    public static void setupProgressBar( ProgressBarBillboardPrimitive progressBar)
    {
    	progressBar.setProgressLayerMargins(0.115f, 0.2f, 0.115f, 0.2f);
    	progressBar.addLayerWithTexture("progressbar_background_hq.s8i", false, 0,0);
    	// Only the fill layer passes true and a nonzero value, 0.3; background, shine and frame
    	// all pass false and zeros.
    	progressBar.addLayerWithTexture("progressbar_fill_with_lines_hq.s8i",true,0.3f, 0);
    	progressBar.addLayerWithTexture("progressbar_shine_hq.s8i", false, 0,0);
    	progressBar.addLayerWithTexture("progressbar_frame_hq.s8i", false, 0,0);
    }
    
    public ProgressDriveStar(DriveModel model) {
    	super(model);
    }
    
    @Override
    public void init()
    {
    	billboard = new ProgressBarBillboardPrimitive(this, 1.0f, 0.25f);
    	billboard.setLayer(1000);
    	// The setup method takes a ProgressBarBillboardPrimitive, so the inherited billboard field
    	// is cast back to that type.
    	setupProgressBar((ProgressBarBillboardPrimitive)billboard);
    	billboard.constantSize = true;
    }
}
