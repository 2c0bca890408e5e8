package com.belratix.dolphin.view;

import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveStar;

/** A floating reward pile waiting to be collected: its type, amount, and whether the server already counts it. */
public class RewardBillboardPrimitive extends BillboardPrimitive {
    public InteractiveReward.RewardType rewardType;
    /**
     * The amount of rewardType this pile gives when it is collected.
     */
    public int value;
    /** Set once a sync has sent the change events that earned it: the server's totals include it already. */
    public boolean sentToServer;
    /** When it was shown (ms); it collects itself after InteractiveReward.rewardShowingPeriod(). */
    long shownAt = System.currentTimeMillis();

    /**
     * shownAt is stamped here, so the showing period counts from construction, not from the first
     * frame drawn.
     */
    public RewardBillboardPrimitive(DriveStar owner) {
        super(owner);
    }
}
