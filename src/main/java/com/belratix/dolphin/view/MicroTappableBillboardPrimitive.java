package com.belratix.dolphin.view;

import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;

/** A random bonus lying on the board; rewardIndex points into GameContext.microTappableRewardInfo. */
public class MicroTappableBillboardPrimitive extends BillboardPrimitive {
    public int rewardIndex;

    public MicroTappableBillboardPrimitive(DriveStar owner) {
        super(owner);
    }
}
